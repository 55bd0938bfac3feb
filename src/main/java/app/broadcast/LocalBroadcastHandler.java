/*
 * Runs on a Looper and serves one of two owners chosen by kind. With kind 0 the target is a
 * LocalBroadcastManager, and message 1 drains its pending broadcast batches to their receivers.
 * With any other kind the target is a CodecWrapper, and messages 1 to 4 queue plain or secure
 * input buffers, open its condition variable, or set codec parameters. Codec failures are not
 * thrown on this thread but stored in the wrapper's pendingException, and the requests taken from
 * messages 1 and 2 are handed to CodecWrapper.recycleRequest after use.
 */
package app.broadcast;

import app.common.BroadcastBatch;
import app.media.CodecBufferRequest;
import app.media.CodecWrapper;

import android.content.Intent;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class LocalBroadcastHandler extends Handler {

    /**
     * Holds a LocalBroadcastManager when kind is 0 and a CodecWrapper otherwise; handleMessage
     * casts it by kind, so a mismatched pair fails with ClassCastException.
     */
    public final Object target;
    public final int kind;

    public LocalBroadcastHandler(Object target, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Messages other than 1 get the default Handler behaviour. For message 1 the pending list is
     * copied and cleared under the manager's mutex, and receivers are called only after the lock
     * is released, so a receiver can queue new broadcasts without blocking. The outer loop repeats
     * until a copy comes back empty, so broadcasts queued during delivery go out in the same pass.
     */
    private void deliverPendingBroadcasts(Message msg) {
        if (msg.what != 1) {
            super.handleMessage(msg);
            return;
        }
        LocalBroadcastManager localBroadcastManager = (LocalBroadcastManager)this.target;

        while (true) {
            int size;
            BroadcastBatch[] queue;
            synchronized (localBroadcastManager.mutex) {
                size = localBroadcastManager.pendingBroadcasts.size();
                if (size <= 0) {
                    return;
                }

                queue = new BroadcastBatch[size];
                localBroadcastManager.pendingBroadcasts.toArray(queue);
                localBroadcastManager.pendingBroadcasts.clear();
            }
            for (int i = 0; i < size; ++i) {
                BroadcastBatch batch = queue[i];
                int receiverCount = ((ArrayList) batch.receivers).size();
                for (int j = 0; j < receiverCount; ++j) {
                    ReceiverRecord record = (ReceiverRecord) ((ArrayList) batch.receivers).get(j);
                    record.receiver.onReceive(localBroadcastManager.context, (Intent)batch.intent);
                }
            }
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (this.kind) {
            case 0: {
                deliverPendingBroadcasts(msg);
                return;
            }
        }

        // Any other kind handles codec input requests
        CodecWrapper codecWrapper = (CodecWrapper)this.target;

        // Stays null for messages 3, 4 and unknown codes, so only buffer requests are recycled at
        // the end.
        CodecBufferRequest request =  null;
        switch (msg.what) {
            case 1: {
                request = (CodecBufferRequest)msg.obj;
                int index = request.index;
                int size = request.size;
                long presentationTimeUs = request.presentationTimeUs;
                int flags = request.flags;
                try {
                    codecWrapper.codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
                } catch (RuntimeException runtimeException) {
                    AtomicReference atomicReference = codecWrapper.pendingException;
                    // Only the first error is kept
                    do {
                        // compareAndSet stores this exception only while the slot is empty;
                        // afterwards the reference is non-null either way, so the loop ends after
                        // one pass.
                        if (atomicReference.compareAndSet(null, runtimeException)) continue;
                    } while (atomicReference.get() == null);
                }
                break;
            }
            case 2: {
                request = (CodecBufferRequest)msg.obj;
                int index = request.index;
                MediaCodec.CryptoInfo cryptoInfo = request.cryptoInfo;
                long presentationTimeUs = request.presentationTimeUs;
                int flags = request.flags;
                try {
                    // Secure queueing is serialized on the class-wide codecLock, while plain
                    // queueing under message 1 takes no lock.
                    synchronized (CodecWrapper.codecLock) {
                        codecWrapper.codec.queueSecureInputBuffer(index, 0, cryptoInfo, presentationTimeUs, flags);
                    }
                } catch (RuntimeException runtimeException) {
                    AtomicReference atomicReference = codecWrapper.pendingException;
                    do {
                        if (atomicReference.compareAndSet(null, runtimeException)) continue;
                    } while (atomicReference.get() == null);
                }
                break;
            }
            case 3: {
                // The Looper handles messages in order, so opening the condition here tells a
                // waiting thread that every message posted before this one has been handled.
                codecWrapper.conditionVariable.open();
                break;
            }
            case 4: {
                Bundle bundle = (Bundle)msg.obj;
                try {
                    codecWrapper.codec.setParameters(bundle);
                } catch (RuntimeException runtimeException) {
                    AtomicReference atomicReference = codecWrapper.pendingException;
                    do {
                        if (atomicReference.compareAndSet(null, runtimeException)) continue;
                    } while (atomicReference.get() == null);
                }
                break;
            }
            default: {
                // An unknown code is stored like a codec failure rather than thrown, with the code
                // as its message; for example, what 7 yields an IllegalStateException with message
                // 7.
                IllegalStateException illegalStateException = new IllegalStateException(String.valueOf(msg.what));
                AtomicReference atomicReference = codecWrapper.pendingException;
                do {
                    if (atomicReference.compareAndSet(null, illegalStateException)) continue;
                } while (atomicReference.get() == null);
            }
        }
        // Runs after both success and a caught failure, so a request is recycled even when the
        // codec rejected it.
        if (request != null) {
            CodecWrapper.recycleRequest(request);
        }
    }
}
