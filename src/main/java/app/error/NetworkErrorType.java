package app.error;

/**
 * 通信エラーの種類
 */
public enum NetworkErrorType {
    DEFAULT,
    NO_CONNECTION,
    TIMEOUT,
    CODE_3XX,
    CODE_401,
    CODE_4XX,
    CODE_5XX
}
