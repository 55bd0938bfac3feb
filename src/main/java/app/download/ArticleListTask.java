package app.download;

import app.config.ScreenConfig;

/** Downloads the article list (position of articles) for one page. */
public final class ArticleListTask extends DownloadTask {
	public ArticleListTask(String name, String url) {
		super(name, url);
		boolean usePrevious = (url.contains("S02") && ScreenConfig.currentLanguage.equals("S01"));
		ArticlesXmlHandler handler = new ArticlesXmlHandler(usePrevious);
		xmlHandler = handler;
		result = handler.root;
	}
}
