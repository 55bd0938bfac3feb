package app.download;

/**
 * リクエスト（NewsResponseHandlerで解析）
 * 
 */
public final class NewsApiRequest extends RequestBase {
	
    /**
     * constructor
     * @param url URL
     * @param param リクエストパラメータ
     */
	public NewsApiRequest(String url, String param) {
		super(url, param);
		NewsResponseHandler x = new NewsResponseHandler();
        handler = x;
        response = x.response;
	}
	
    /**
     * constructor
     * @param name 名前
     * @param url URL
     * @param param リクエストパラメータ
     */
    public NewsApiRequest(String name, String url, String param) {
        super(url, param);
        NewsResponseHandler x = new NewsResponseHandler();
        handler = x;
        response = x.response;
        this.name = name;
    }
	
}
