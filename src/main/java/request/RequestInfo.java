package request;

public final class RequestInfo {
    public String date;

    public RequestInfo() {
    }

    public RequestInfo(int kind) {
    }
}
