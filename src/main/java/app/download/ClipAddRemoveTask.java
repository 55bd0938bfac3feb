/*
 * Sends one clip request and parses its XML reply through a ResponseHandler in mode 0. The
 * constructor used decides the request. The one-argument form sends a session request with
 * sessionParam and token. The two-argument form posts groupId, mode and token. Callers set those
 * public fields between construction and run. A socket timeout leaves run unchecked, while any
 * other failure only sets loadFailed.
 */
package app.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import app.model.ClipRegisterResponse;
import app.ui.ContentLoader;

//クリップ登録処理
public final class ClipAddRemoveTask extends DownloadTask
{
	public boolean flag = false;
	/**
	 * sessionParam has no initializer, so it stays null unless a caller sets it; the other strings
	 * start empty.
	 */
	public String sessionParam, token = "", groupId = "", mode = "", url2 = "";
	
    public ClipAddRemoveTask(final String name) {
		super("", name);
        this.url2 = "";
        this.token = "";
        this.groupId = "";
        this.mode = "";
        this.flag = false;
        final ResponseHandler xmlHandler = new ResponseHandler(0);
        this.xmlHandler = xmlHandler;
        this.result = (ClipRegisterResponse)xmlHandler.getResult();
        this.url2 = name;
    }
    
    public ClipAddRemoveTask(final String name, final int n) {
		super("", name);
        this.url2 = "";
        this.token = "";
        this.groupId = "";
        this.mode = "";
        this.flag = false;
        final ResponseHandler xmlHandler = new ResponseHandler(0);
        this.xmlHandler = xmlHandler;
        this.result = (ClipRegisterResponse)xmlHandler.getResult();
        this.url2 = name;
        // Only the choice of this overload matters; the int value is never read.
        this.flag = true;
    }
    
    @Override
	public void run() {
        // A cancelled task skips the request and leaves loadFailed untouched.
        if (!cancelled.get()) {
            InputStream inputStream = null;
            try {
                if (this.flag) {
                    inputStream = ContentLoader.postDownload(this.url2, this.groupId, this.mode, this.token);
                }
                else {
                	inputStream = ContentLoader.requestSessionStream(this.url2, this.sessionParam, this.token);
                }
                
                //XMLを解析する
                this.parseXml(inputStream);

            }
            //応答なし
            catch (SocketTimeoutException ex) {
                // The original SocketTimeoutException reaches the caller unwrapped, even though
                // run declares no checked exceptions.
                throw sneakyThrow(ex);
            }
            //応答エラー
            catch (Exception ex2) {
                // Request, parse and I/O errors all land here, and the failure flag takes whatever
                // keepOnError holds.
                loadFailed = keepOnError;
            }
            finally {
                // The stream is null when the request itself threw, so close is only tried on an
                // opened stream; a failing close is printed and swallowed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException ex3) {
                        ex3.printStackTrace();
                    }
                }
            }
        }
    }

    //検査例外を宣言なしでそのまま投げ直す
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(ex), so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }
}
