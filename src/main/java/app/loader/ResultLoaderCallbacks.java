/*
 * Adapts the platform LoaderCallbacks for LoadResult into four simpler hooks. Subclasses create
 * and reset ResultLoader instances, and each finished load goes to exactly one of onComplete with its
 * data or onError with its error.
 */
package app.loader;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

public abstract class ResultLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<LoadResult> {

    private static final String LOG_TAG = "p";

    /**
     * ローダーを作成する
     *
     * @param loaderId	ローダーID
     * @param bundle	引数
     * @return ローダー
     */
    @Override
    public Loader<LoadResult> onCreateLoader(int loaderId, Bundle bundle) {
        return onCreate(loaderId, bundle);
    }

    /**
     * ローダーのロードが終了する
     *
     * @param loader	ローダー
     * @param loadResult	結果
     */
    @Override
    public void onLoadFinished(Loader<LoadResult> loader, LoadResult loadResult) {
        // loadResult must not be null; a result without an error reaches onComplete even if its
        // data is null.
        if (!loadResult.hasError()) {
            onComplete((D) loadResult.data);
        } else {
            onError(loadResult.error);
        }
    }

    /**
     * ローダをリセットする
     *
     * @param loader ローダ
     */
    @Override
    public void onLoaderReset(Loader<LoadResult> loader) {
        // The cast requires every loader reset here to be a ResultLoader, which holds for loaders that
        // onCreate made.
        onReset((ResultLoader) loader);
    }

    /**
     * ローダーを作成する
     * @param loaderId	ローダーID
     * @param args	引数
     * @return ローダー
     */
    public abstract ResultLoader<D> onCreate(int loaderId, Bundle args);

    /**
     * ローダーをリセットする
     * @param loader ローダー
     */
    public abstract void onReset(ResultLoader<D> loader);

    /**
     * 正常にロードが完了する
     * @param result 結果
     */
    public abstract void onComplete(D result);

    /**
     * エラーが発生する
     * @param error エラー
     */
    public abstract void onError(Exception error);

}
