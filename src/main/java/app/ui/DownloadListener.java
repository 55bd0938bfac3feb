/*
 * Callback for a download that receives either the data or the exception.
 */
package app.ui;

public abstract interface DownloadListener
{
  public abstract void onException(Exception exception);
  
  public abstract void onHavingData(Object data)
    throws Exception;
}
