package app.common;

/**
 * One broadcast waiting in LocalBroadcastManager's queue: the intent and the receiver records that
 * matched it, delivered together by LocalBroadcastHandler. The int picks the role in the merged
 * original; 17 is this one, the only role the app builds.
 */
public final class BroadcastBatch {
    public final Object intent;
    public final Object receivers;

    public BroadcastBatch(int kind, Object intent, Object receivers) {
        this.intent = intent;
        this.receivers = receivers;
    }
}
