package request;

public final class RequestInfo {

    public RequestInfo() {
    }

    public RequestInfo(int kind) {
    }
}
