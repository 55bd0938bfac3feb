package messages;

/** Holds the object that posted a message, read back as target by the one that handles it. */
public final class MessageHolder {
    public final Object target;

    public MessageHolder(Object target) {
        this.target = target;
    }
}
