/*
 * Binder that gives a bound client direct access to the DownloadWorker passed to its constructor.
 */
package app.sync;

import android.os.Binder;

import com.ralrorel.app.service.DownloadWorker;

/**
 * <pre>
 * タスクへのインタフェース
 * </pre>
 *
 */
public final class DownloadBinder extends Binder {

	public final DownloadWorker	worker;

	public DownloadBinder( final DownloadWorker worker) {
		super();
		this.worker = worker;
	}

}
