/*
 * Base for download tasks that deliver one result or one exception to registered DownloadListener
 * objects. Adding, removing and cancelling lock the listener list. Each delivery first copies that
 * list into snapshot under the lock, then calls listeners from the copy outside it, so a listener
 * may add or remove listeners during its callback. run is left to subclasses.
 */
package app.ui;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CallbackDispatcher
  implements DownloadTask
{
  public final AtomicBoolean cancelled = new AtomicBoolean(false);
  public final ArrayList listeners = new ArrayList();
  public final ArrayList snapshot = new ArrayList();
  public Object result = null;
  
  public final void copyListeners()
  {
    synchronized (this.listeners)
    {
      this.snapshot.clear();
      int i = 0;
      while (i < this.listeners.size())
      {
        this.snapshot.add((DownloadListener)this.listeners.get(i));
        i += 1;
      }
    }
  }
  
  public final void addListener(DownloadListener listener)
  {
    synchronized (this.listeners)
    {
      this.listeners.add(listener);
      return;
    }
  }
  
  public final void cancel()
  {
    // The flag is set before both lists are cleared, so later deliveries find no listeners.
    this.cancelled.set(true);
    synchronized (this.listeners)
    {
      this.listeners.clear();
      this.snapshot.clear();
    }
  }
  
  public void execute()
    throws Exception
  {
    copyListeners();
    int i = 0;
    // If a listener throws, execute stops there and the snapshot is left uncleared.
    while (i < this.snapshot.size())
    {
      ((DownloadListener)this.snapshot.get(i)).onHavingData(this.result);
      i += 1;
    }
    this.snapshot.clear();
  }
  
  public void onException(Exception exception)
  {
    copyListeners();
    int i = 0;
    while (i < this.snapshot.size())
    {
      ((DownloadListener)this.snapshot.get(i)).onException(exception);
      i += 1;
    }
    this.snapshot.clear();
  }
  
  public final void removeListener(DownloadListener listener)
  {
    synchronized (this.listeners)
    {
      this.listeners.remove(listener);
      return;
    }
  }
}
