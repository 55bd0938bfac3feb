/*
 * LoaderManager whose methods all do nothing: every lookup, init or restart returns null, destroy
 * and dump have no effect, and the given callbacks are never called.
 */
package app.sync;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public final class NoOpLoaderManager extends LoaderManager {
    @Override
    public final void destroyLoader(int loaderId) {
    }

    @Override
    public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public final Loader getLoader(int loaderId) {
        return null;
    }

    @Override
    public final Loader initLoader(int loaderId, Bundle args, LoaderManager.LoaderCallbacks callback) {
        return null;
    }

    @Override
    public final Loader restartLoader(int loaderId, Bundle args, LoaderManager.LoaderCallbacks callback) {
        return null;
    }
}
