/*
 * Field holder combining a RequestInfo, a ResultPair and a list of children.
 */
package app.model;

import request.RequestInfo;
import result.ResultPair;

import java.util.ArrayList;

public final class NewsResponse {
    public RequestInfo matrix;
    public ResultPair bounds;
    public ArrayList children;
}
