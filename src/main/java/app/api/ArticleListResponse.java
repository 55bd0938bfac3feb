package app.api;

import result.ResultPair;

/** The parsed clip list answer: the head's status fields and the response part. */
public final class ArticleListResponse {
    public ResultPair header;
    public ResultPair response;
}
