/*
 * Carries a load's outcome: data on success or an LoadError error, with hasError testing only
 * the error.
 */
package app.loader;

import api.LoadError;

/**
 * ロード内で発生したデータまたはエラーを保持する
 */
public final class LoadResult<D> {

    /**
     * ロードしたデータ
     */
    public D data;

    /**
     * エラー
     */
    public LoadError error;

    /**
     * エラーがあるかどうかを返す
     * @return エラーがあるかどうか
     */
    public boolean hasError() {
        return error != null;
    }

}
