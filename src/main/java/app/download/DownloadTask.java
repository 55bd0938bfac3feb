package app.download;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.config.ScreenConfig;
import app.ui.CallbackDispatcher;
import app.ui.ContentLoader;
import app.ui.CopyingInputStream;
import app.ui.FileUtil;
import file.cache.CacheStore;
import prefs.PrefsStore;
import app.auth.ViewUtil;
import app.net.CacheResponse;
import app.io.WrappedInputStream;
import com.ralrorel.app.AppConfig;
import app.model.ArticleListResult;
import app.model.NewsApiResponse;
import app.model.NewsResponse;
import app.model.PageSize;

/** Generic long-running download task (article list, etc.) with optional caching. */
public abstract class DownloadTask extends CallbackDispatcher {
	public String baseName;

	// Current revision and URL used throughout the parsing session.
	public String url;
	public String revision;
	public final boolean cacheEnabled = true;
	public boolean loadFailed = false;
	public boolean cacheOnly = false;
	public boolean keepOnError = true;
	public String errorMessage;
	
	// If enabled the input stream is wrapped in a WrappedInputStream before parsing.
	public boolean wrapStream = true;
	
	public boolean offline = false;
	
	// Flag to distinguish compressed XMLs
	public boolean compressed = false;
	
	public boolean bundled =false;
	
	// FLAG IMPORTANTE: Indica che l'XML di richiesta HTTP deve essere parsato per verificare
	// la presenza dell'attributo STATUS code = NG o WARNING. Piu' avanti sara' usato per alterare il comportamento
	// del metodo run.
	public boolean checkStatus = false;
	
	// Impostato quando lo status e' NG o WARNING: in tal caso la risposta non viene salvata in cache.
	public boolean statusError = false;
	
	public DownloadTask(String baseName, String url) {
		this.baseName = baseName;
		this.url = url;
	}

	public static final CacheStore cacheStore = CacheStore.instance;

	public ParsedResultHandler xmlHandler;
	
	public final void downloadAndCache(String revision, String baseName, String url) {
		CacheResponse response = null;

		InputStream stream = null;

		ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
		InputStream streamResult = null;

		try {
			response = ContentLoader.DEFAULT.openPage(url);
			if (response == null) {
				loadFailed = true;
				return;
			}

			int read = 0;
			byte[] bytes = new byte[1024];
            while ((read = ((FilterInputStream) response.stream).read(bytes)) > -1) {
                stream2.write(bytes, 0, read);
            }
            stream2.flush();
			stream = new ByteArrayInputStream(stream2.toByteArray());
            streamResult = new ByteArrayInputStream(stream2.toByteArray());
			parseXml(stream);
			PrefsStore.saveMapping(revision, baseName);
			// The "&mode=a" variant of a URL shares the cache file of the plain URL.
			String cacheName = PrefsStore.resolvePath(baseName,
					url.contains("&mode=a") ? url.substring(0, url.lastIndexOf("&mode=a")) : url);
			if (compressed) {
				cacheName = cacheName+"c";
			}
			// Responses with an NG or WARNING status are not written to the cache.
			if(!statusError){
				File file = new File(ViewUtil.defaultText + "/" + cacheName);
				if(file.exists()){
					file.delete();
				}
				CacheStore.shouldCache(2, url);
				boolean resume = CacheStore.isCacheable(3, url);
				// Expected size, or -1 when the response length is unknown
				long len = -1;
                int code = response.length;
				if (code != -1) len = 8 + code;
                CacheStore.recordSize(baseName, url, response);
				AppConfig.logSize(len, baseName);
				FileOutputStream out = CacheStore.openOutputStream(cacheName,len, response.lastModified, resume);
				// Parses the data again while copying it into the cache file
				CopyingInputStream cis = new CopyingInputStream(streamResult, out);
				parseXml(cis);
			}
            loadFailed = false;
		} catch (Exception e) {
			loadFailed = keepOnError;
			errorMessage = e.getMessage();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if(streamResult != null){
				try {
					streamResult.close();
				}catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			try {
				stream2.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (response != null && response.stream != null) {
				try {
					((FilterInputStream) response.stream).close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public final void parseXml(InputStream instream) throws Exception {
		if (cancelled.get()) {
            return;
        }

		InputSource is = null;
		XMLReader xr = null;
		
		if (instream != null) {
			try {
				if(!wrapStream){
					is = new InputSource(instream);
				}else{
					WrappedInputStream wrappedstream = new WrappedInputStream(instream, 0);
					is = new InputSource(wrappedstream);
				}
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true); // as on Android, whose parser reports local names
				SAXParser sp = spf.newSAXParser();
				xr = sp.getXMLReader();
				xr.setContentHandler(xmlHandler);
				xr.parse(is);
				result = xmlHandler.getResult();

				if (!TextUtils.isEmpty(ScreenConfig.currentLanguage) && ScreenConfig.currentLanguage.equals("S01") && ScreenConfig.isSyncing  && result instanceof ArticleListResult) {
					ArticleListResult articlesList = (ArticleListResult) xmlHandler.getResult();
					//enumerazione prima lista per eseguire il merge logico.
					boolean isHeader = false;
					for (int ip = 0 ; ip < ScreenConfig.listeners.size() && !isHeader; ip++) {
						String listenerName = (String) ScreenConfig.listeners.get(ip);
						// La prima pagina con questo nome prende i valori dello stile primario;
						// la pagina originale viene salvata in secondaryStyle.
						for(int jp = 0; jp < articlesList.pages.size(); jp++) {
							PageSize currPage = (PageSize) articlesList.pages.get(jp);
							if (currPage.id.equals(listenerName)) {
								PageSize original = new PageSize();
								original.url = currPage.url;
								original.locale = currPage.locale;
								original.title = currPage.title;
								original.token = currPage.token;
								original.email = currPage.email;
								original.enabled = currPage.enabled;
								original.timeout = currPage.timeout;
								original.id = currPage.id;
								original.xmlLocation = currPage.xmlLocation;
								original.pageNumber = currPage.pageNumber;
								original.thumbnailUrl = currPage.thumbnailUrl;
								original.menId = currPage.menId;
								original.selected = currPage.selected;
								ScreenConfig.secondaryStyle = original;
								currPage.id = ScreenConfig.primaryStyle.id;
								currPage.xmlLocation = ScreenConfig.primaryStyle.xmlLocation;
								currPage.pageNumber = ScreenConfig.primaryStyle.pageNumber;
								currPage.thumbnailUrl = ScreenConfig.primaryStyle.thumbnailUrl;
								isHeader = true;
								break;
							}
						}
					}
					result = articlesList;
				}
				if (bundled || compressed) {
					NewsApiResponse res = (NewsApiResponse) result;
					if (((String) res.start.first).equalsIgnoreCase("NG") || ((String) res.start.first).equalsIgnoreCase("WARNING") ) {
						statusError = true;
					}
				} else if (checkStatus) {
					NewsResponse res = (NewsResponse) result;
					if (((String) res.head.first).equalsIgnoreCase("NG") || ((String) res.head.first).equalsIgnoreCase("WARNING")) {
						statusError = true;
					}
				}
			} catch (Exception e) {
				// Cancellation of cache creation
				CacheStore.releaseFileSize(baseName, url);
				throw new Exception("xml_parse_exception");
			} finally {
				if (is != null && is.getByteStream() != null) {
					is.getByteStream().close();
				}
			}
		} else {
			throw new Exception("xml_parse_exception_input_source_is_null");
		}

	}

	@Override
	public void run() {
		if (cancelled.get()) {
            return;
        }
		InputStream instream = null;
		
		if (bundled || checkStatus || compressed) {
			String revisionFinal = this.revision; 
			String baseNameFinal = this.baseName;
			String urlFinal = this.url;
			InputStream streamCacheFinal;

			try {
				CacheStore.shouldCache(2, urlFinal);
				boolean resume = CacheStore.isCacheable(3, urlFinal);
				PrefsStore.saveMapping(revisionFinal, baseNameFinal);

				// The "&mode=a" variant of a URL shares the cache file of the plain URL.
				String cacheName = PrefsStore.resolvePath(baseNameFinal,
						urlFinal.contains("&mode=a") ? urlFinal.substring(0, urlFinal.lastIndexOf("&mode=a")) : urlFinal);
				if (compressed) {
					cacheName = cacheName+"c";
				}
				if (keepOnError) {
					if (!cacheOnly) {
						// Use the cached file when it can be read, otherwise delete it and download it again
						if (FileUtil.existsPath(cacheName)) {
							streamCacheFinal = CacheStore.openStream(cacheName, resume);
							if (streamCacheFinal != null) {
								loadFailed = false;
								try {
									parseXml(streamCacheFinal);
									return;
								} catch (Exception e) {
									// Unreadable cache file: delete it and download again below
								} finally {
									try {
										streamCacheFinal.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
						FileUtil.deleteFile(cacheName);
						
						// Remove the root last-modified entry to force a new download
						if (urlFinal.contains(baseNameFinal.concat(".xml"))) {
							PrefsStore.putString("root_last_modified".concat(baseNameFinal), null);
						}
						loadFailed = false;
						downloadAndCache(
								revisionFinal,
								baseNameFinal,
								urlFinal);
					} else {
						streamCacheFinal = CacheStore.openStream(cacheName, resume);
						if (streamCacheFinal != null) {
							loadFailed = true;
						} else {
							loadFailed = false;
						}
						try {
							parseXml(streamCacheFinal);
						} catch (Exception e) {
							loadFailed = keepOnError;
							errorMessage = e.getMessage();
						} finally {
							if (streamCacheFinal != null) {
								try {
									streamCacheFinal.close();
								} catch (IOException e) {
								    e.printStackTrace();
								}
							}
						}
					}
				} else {
					downloadAndCache(revisionFinal, baseNameFinal, urlFinal);
				}
				return;

			} catch (Exception e) {
				loadFailed = keepOnError;
				errorMessage = e.getMessage();
			} finally {
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			return;
		} else {
			try {
				if (keepOnError) {
					if (!cacheOnly) {
						instream = cacheStore.openWithFallback(2, 3, baseName, url, cacheEnabled);
						if (instream instanceof CopyingInputStream) {
							loadFailed = false;
						} else {
							loadFailed = true;
						}
					} else {
						// Read only from the cache.
						instream = cacheStore.openCached(baseName, url);
						if (instream != null) {
							loadFailed = true;
						} else {
							loadFailed = false;
						}
					}
					parseXml(instream);
				} else {
					if(url.contains(ScreenConfig.deviceId + ".xml")) {
						PrefsStore.putString("root_last_modified"+ScreenConfig.deviceId, null);
					}
					CacheResponse response = ContentLoader.DEFAULT.openPage(url);
					if (response != null) {						
						if (!offline && !compressed) {
							// The "&mode=a" variant of a URL shares the cache name of the plain URL.
							String cacheUrl;
							if (url.contains("&mode=a")) {
								cacheUrl = url.substring(0, url.lastIndexOf("&mode=a"));
							}
							else {
								cacheUrl = url;
							}
							PrefsStore.resolvePath(baseName, cacheUrl);
						}
						instream = (FilterInputStream) response.stream;
						parseXml(instream);
						loadFailed = false;
					} else {
						loadFailed = true;
					}
				}
			} catch (Exception e) {
				loadFailed = keepOnError;
				errorMessage = e.getMessage();
				return;
			} finally {
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			return;
		}
	}
}
