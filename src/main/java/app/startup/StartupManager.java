/*
 * Runs a component class's one-time initialization under a global lock and records the result per
 * class. initializeComponent builds the class through its no-argument constructor, walks its
 * dependency list depth-first, then sets up the WorkScheduler and stores the scheduler in the
 * initialized map under that class. The caller's set holds classes still being initialized, so
 * reaching one of them again is reported as a cycle.
 */
package app.startup;

import app.download.XmlDownloadTask;

import android.content.Context;
import android.os.Trace;

import androidx.work.WorkManagerInitializer;

import app.auth.ViewUtil;
import app.db.CompatUtil;
import app.init.InitializationException;
import app.work.WorkConfiguration;
import app.work.WorkLogger;
import app.work.impl.WorkScheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class StartupManager {

  /**
   * Static, so initialization is serialized across the whole process, not per manager.
   */
  public static final Object lock;
  public static volatile StartupManager instance;

  public final Context context;
  public final HashSet inProgress;
  public final HashMap initialized;

  static {
    lock = new Object();
  }

  public StartupManager(Context context) {
    this.context = context.getApplicationContext();
    this.inProgress = new HashSet();
    this.initialized = new HashMap();
  }

  public final void initializeComponent(Class onUpgrade, HashSet pendingWrites) {
    synchronized (lock) {
      boolean p = ViewUtil.isTraceEnabled();
      try {
        if (p) {
          Trace.beginSection(onUpgrade.getSimpleName());
        }
        // A class already in the caller's set is mid-initialization higher up the recursion, and
        // this case falls through to the cycle error below.
        if (!pendingWrites.contains(onUpgrade)) {
          if (!initialized.containsKey(onUpgrade)) {
            pendingWrites.add(onUpgrade);
            try {
              // Any failure here, including a missing no-arg constructor or a failed cast, is
              // wrapped in InitializationException; the class then stays in the caller's set, so
              // reusing that set reports a cycle for it.
              XmlDownloadTask component = (XmlDownloadTask) onUpgrade.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
              ((WorkManagerInitializer) component).getClass();

              List<Class> descriptors = Collections.emptyList();

              if (!descriptors.isEmpty()) {
                for (Class dependency : descriptors) {
                  if (!initialized.containsKey(dependency)) {
                    initializeComponent(dependency, pendingWrites);
                  }
                }
              }
              Context appContext = context;
              WorkLogger initializer = WorkLogger.get();
              Throwable[] throwables = new Throwable[0];
              int value = WorkManagerInitializer.a;
              initializer.debug(throwables);
              CompatUtil compat = new CompatUtil(19, false);
              WorkScheduler.initialize(appContext, new WorkConfiguration(compat));
              WorkScheduler scheduler = WorkScheduler.getInstance(appContext);
              // Removing the class before recording it keeps the set limited to classes still in
              // progress; a later call for this class returns early at the containsKey check.
              pendingWrites.remove(onUpgrade);
              initialized.put(onUpgrade, scheduler);
              return;
            } catch (Throwable error) {
              throw new InitializationException(error);
            }
          } else {
            initialized.get(onUpgrade);
            return;
          }
        }
        String message = "Cannot initialize " + onUpgrade.getName() + ". Cycle detected.";
        throw new IllegalStateException(message);
      } finally {
        Trace.endSection();
      }
    }
  }
}
