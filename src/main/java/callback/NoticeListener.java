package callback;

// Told by the viewer how far the download of an edition has come.
public interface NoticeListener {
    void noticeProgressDownloadCb(String mediaId, String editionId, int progress, int size);
}
