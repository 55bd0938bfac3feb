/*
 * A LoaderManager that does nothing: destroyLoader and dump are empty, and getLoader, initLoader
 * and restartLoader all return null without invoking the given callbacks, so any caller must cope
 * with a null loader and will never receive load results through it.
 */
package com.ralrorel.app.activity;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

class EmptyLoaderManager
  extends LoaderManager
{
  public EmptyLoaderManager() {}
  
  @Override
  public void destroyLoader(int loaderId) {}
  
  @Override
  public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {}
  
  @Override
  public <D> Loader<D> getLoader(int loaderId)
  {
    return null;
  }
  
  @Override
  public <D> Loader<D> initLoader(int loaderId, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks)
  {
    return null;
  }
  
  @Override
  public <D> Loader<D> restartLoader(int loaderId, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks)
  {
    return null;
  }
}
