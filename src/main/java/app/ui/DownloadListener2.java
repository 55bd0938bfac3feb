package app.ui;

public abstract interface DownloadListener2
{
  public abstract void onException(Exception exception);
  
  public abstract void onHavingData(Object data)
    throws Exception;
}
