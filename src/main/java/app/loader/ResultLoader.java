/*
 * AsyncTaskLoader base that caches the last LoadResult, hands it back at once when loading
 * restarts, and clears it on reset.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Helper class for creating loaders.
 */
public abstract class ResultLoader<D> extends AsyncTaskLoader {
  public LoadResult result;

  public ResultLoader(Context context) {
    super(context);
    hashCode();
  }

  @Override
  public final void deliverResult(Object data) {
    LoadResult result = (LoadResult) data;
    isReset();
    // Results arriving after a reset are dropped, so a finished background load cannot refill a
    // cleared cache.
    if (!isReset()) {
      this.result = result;
      super.deliverResult(result);
    }
  }

  @Override
  public final void onStartLoading() {
    if (this.result != null) {
      isReset();
      if (!isReset()) {
        this.result = this.result;
        super.deliverResult(this.result);
      }
    }
    // A new load runs only when content changed since the last start or nothing is cached yet;
    // otherwise only the cached result is delivered.
    if (takeContentChanged() || this.result == null) {
      forceLoad();
    }
  }

  @Override
  public final void onStopLoading() {
    cancelLoad();
  }

  @Override
  public final void onReset() {
    onStopLoading();
    this.result = null;
    super.onReset();
  }

  @Override
  public final void finalize() throws Throwable {
    hashCode();
    super.finalize();
  }
}
