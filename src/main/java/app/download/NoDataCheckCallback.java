/*
 * Listener that only checks for a missing result: with type 0, a null result goes to onException,
 * which does nothing. Other types and non-null data are ignored.
 */
package app.download;

import app.ui.DownloadListener;

public final class NoDataCheckCallback implements DownloadListener {
    public final int type;

    public NoDataCheckCallback(int type) {
        this.type = type;
    }

    private final void ignoreException(Exception e) {}

    private final void ignoreError(Exception e) {}

    private final void ignoreFailure(Exception e) {}

    private final void ignoreData(Object o) {}

    private final void ignoreResult(Object o) {}

    @Override
    public final void onException(Exception e) {
        int type = this.type;
    }

    @Override
    public final void onHavingData(Object o) {
        switch (type) {
            case 0:
                if (o == null) {
                    onException(new Exception("jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION"));
                }
                return;
            default:
                return;
        }
    }
}
