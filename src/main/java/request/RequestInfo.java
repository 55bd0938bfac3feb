package request;

public final class RequestInfo {
    // the date of the request_info element of a response (yyyyMMdd)
    public String date;

    public RequestInfo() {
    }

    public RequestInfo(int kind) {
    }
}
