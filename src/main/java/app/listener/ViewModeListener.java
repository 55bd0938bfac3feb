package app.listener;

// the viewer's error notices (an error code for a magazine)
public interface ViewModeListener {
    void noticeErrorCb(String functionName, String magazineId, String errorCode);
}
