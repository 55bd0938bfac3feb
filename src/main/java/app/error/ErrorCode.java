package app.error;

/**
 * 解析エラーの種類
 */
public enum ErrorCode {
    DEFAULT,
    XML_PARSING_FAIL,
    DATA_RESULT_NG,
    URL_ANALYSIS_FAIL
}
