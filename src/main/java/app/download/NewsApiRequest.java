package app.download;

/**
 * リクエスト（NewsResponseHandlerで解析）
 * 
 */
public final class NewsApiRequest extends DownloadTask {
	public boolean createImage = false;
	
    /**
     * constructor
     * @param url URL
     * @param param リクエストパラメータ
     */
	public NewsApiRequest(String url, String param) {
		super(url, param);
		NewsResponseHandler x = new NewsResponseHandler();
        xmlHandler = x;
        result = x.response;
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
        xmlHandler = x;
        result = x.response;
        this.revision = name;
    }
	
}
