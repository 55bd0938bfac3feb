/*
 * Runs a single request on its own worker thread and blocks the caller until it finishes or a
 * timeout passes, and another thread can cancel it. perform starts the worker under lock. The
 * worker stores its outcome through the static setters into shared fields, then releases a
 * one-shot latch, and the caller turns those fields into a return value or an exception. cancel
 * and perform share lock, running, cancelled and the two thread references, so cancel can
 * interrupt both the waiting caller and the worker. Once cancelled, the client stays cancelled and
 * every later perform returns null.
 */
package io.repro.android.request;

import io.repro.android.Logger;
import io.repro.android.network.response.HttpResponse;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Runs a request on a worker thread and waits for it with a timeout.
public class HttpClient {

  public HttpResponse perform(final Request request, long timeoutInMillis) throws IOException {
    // The worker counts this down exactly once, in its finally block, whether execute returned or
    // threw.
    final CountDownLatch latch = new CountDownLatch(1);
    synchronized (lock) {
      // This check runs under lock, so a cancel cannot slip in between it and recording the
      // threads; a cancelled client never starts a worker.
      if (isCancelled()) {
        return null;
      }

      ioException = null;
      stateException = null;
      throwable = null;
      response = null;

      workerThread = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            HttpClient.setResponse(HttpClient.this, request.execute());
          } catch(IOException e) {
            HttpClient.setIOException(HttpClient.this, e);
          } catch(IllegalStateException e) {
            HttpClient.setIllegalState(HttpClient.this, e);
          } catch(Throwable e) {
            // we use this to be catch-all, but we don't expect this to happen
            HttpClient.setThrowable(HttpClient.this, e);
          } finally {
            latch.countDown();
          }
        }
      }, "io.repro.android.message.data.ResponsiveURLRequest");
      workerThread.start();

      // Recorded so that cancel can interrupt the caller while it blocks in await below.
      this.requestThread = Thread.currentThread();
      this.running = true;
    }

    boolean completed = false;
    try {
      try {
        // await returns false when the timeout passes first. A timeout of 0 or less returns at
        // once, so unless the worker has already finished, the call ends in TimeoutException2.
        // After a true result, the latch also makes the worker's field writes visible on this
        // thread.
        completed = latch.await(timeoutInMillis, TimeUnit.MILLISECONDS);
      } catch(InterruptedException e) {
        // On interruption completed stays false, which later gives null if cancel caused it and a
        // timeout exception otherwise.
        Logger.logVerboseWithError("Latch waiting for performRequestSynced has been interrupted", e);
      }
    } finally {
      synchronized (lock) {
        // clear the interrupted flag of the calling thread
        Thread.interrupted();

        // Cleared before the lock is released, so a later cancel no longer interrupts this thread
        // after perform has returned.
        this.running = false;
        this.requestThread = null;
        // Only a timeout interrupts the worker here; after a cancel, interruptThreads has already
        // interrupted it.
        if (!isCancelled() && !completed) {
          try {
            workerThread.interrupt();
          } catch(SecurityException e) {
            Logger.logVerboseWithError("security exception caught during interrupt", e);
          }
        }

        workerThread = null;
      }
    }

    if (isCancelled()) {
      return null;
    }

    if (!completed) {
      throw new TimeoutException2("performRequestSynced has exceeded the timeout");
    }

    // Outcomes are checked in a fixed order: IOException, then IllegalStateException, then any
    // other Throwable wrapped in an IOException that keeps only its message, and finally the
    // response.
    if (ioException != null) {
      throw ioException;
    }

    if (stateException != null) {
      throw stateException;
    }

    if (throwable != null) {
      throw new IOException("converted unexpected exception to IOException: " + throwable.getMessage());
    }

    return response;

  }

  /**
   * Called from the worker thread; each setter stores one outcome field and returns the value
   * unchanged.
   */
  public static HttpResponse setResponse(HttpClient client, HttpResponse response) {
    client.response = response;
    return response;
  }

  public static IOException setIOException(HttpClient client, IOException ioException) {
    client.ioException = ioException;
    return ioException;
  }

  public static IllegalStateException setIllegalState(HttpClient client, IllegalStateException stateException) {
    client.stateException = stateException;
    return stateException;
  }

  public static Throwable setThrowable(HttpClient client, Throwable throwable) {
    client.throwable = throwable;
    return throwable;
  }

  /**
   * Can be called from any thread, before or during perform, and the flag is never reset.
   * interruptThreads takes the same lock again, which Java allows because monitors are reentrant.
   */
  public void cancel() {
    synchronized (lock) {
      cancelled = true;
      interruptThreads();
    }
  }

  private void interruptThreads() {
    synchronized (lock) {
      // Outside an active perform there is nothing to interrupt; the cancelled flag alone makes
      // the next perform return null.
      if (!running) {
        return;
      }

      try {
        Thread requestThread = this.requestThread;
        if (requestThread != null) {
          requestThread.interrupt();
        }
        if (workerThread != null) {
          workerThread.interrupt();
        }
      } catch(SecurityException e) {
        Logger.logVerboseWithError("security exception caught during interrupt", e);
      }
    }
  }

  public boolean isCancelled() {
    synchronized (lock) {
      return cancelled;
    }
  }

  private final Object lock = new Object();

  private boolean cancelled = false;



  private boolean running = false;
  private Thread workerThread;
  private Thread requestThread;
  private IOException ioException = null;
  private IllegalStateException stateException = null;
  private Throwable throwable = null;
  private HttpResponse response = null;


  /**
   * Extends IOException, so callers that catch IOException also receive timeouts.
   */
  public static class TimeoutException2 extends IOException
  {
    public TimeoutException2(String s)
    {
      super(s);
    }
  }
}
