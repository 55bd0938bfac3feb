package listeners;

/** Told whether the edition on the server has a newer revision than the one shown. */
public interface RevisionListener {
    void noticeRevision(boolean changed);
}
