/*
 * Field holder combining a RequestInfo, a ResultPair and a list of children; the article list
 * answer keeps its head (status, code, messages), request_info and men_list.
 */
package app.model;

import request.RequestInfo;
import result.ResultPair;

import java.util.ArrayList;

public final class NewsResponse {
    public RequestInfo matrix;
    public ResultPair bounds;
    public ArrayList children;
    public ResultPair head;
    public RequestInfo requestInfo;
    public ArrayList<MenEntry> menList;
}
