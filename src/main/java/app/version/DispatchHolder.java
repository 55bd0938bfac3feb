/*
 * Builds one object that serves many unrelated callback and listener roles. The role is chosen by
 * the constructor and by `kind`, and `target` holds the object that role works on. Most interface
 * methods cast `target` to the single type they expect, so calling a method that belongs to
 * another role throws ClassCastException. The class also holds three other jobs: routing auth
 * tasks into parcels sent to a remote service, creating and checking a fixed set of work tables in
 * SQLite, and running a coroutine job on an executor while the caller waits or suspends for its
 * result.
 */
package app.version;

import level.LevelProvider;

import authmodel.AuthUser;
import authmodel.ClientInfo;
import authmodel.ResultInfo;

import store.RequestBase;
import store.RequestContext;
import store.RequestJob;

import authtask.LinkTask;
import authtask.PhoneTask;
import authtask.ProfileTask;
import authtask.ReauthTask;
import authtask.ResultCallback;
import authtask.ServiceCallback;
import authtask.ServiceHolder;
import authtask.ServiceImpl;
import authtask.SignInTask;
import authtask.SignUpTask;
import authtask.UserTask;

import authuser.FirebaseAuthHolder;

import function.SuspendFunction;

import app.util2.CookieUtils;

import app.database.HostChecker;

import schema.Column;
import schema.ForeignKey;
import schema.Index;
import schema.TableInfo;

import coroutine.BlockingCoroutine;
import coroutine.CancellableContinuation;
import coroutine.CancellableContinuationImpl;
import coroutine.CompletedExceptionally;
import coroutine.CoroutineDebug;
import coroutine.CoroutineState;
import coroutine.DisposableHandle;
import coroutine.DisposeHandler;
import coroutine.IncompleteState;
import coroutine.ResumeCallback;

import sqlite.SqliteBinder;

import permission.UriPermissionStore;

import instanceid.InstanceStore;
import instanceid.TaskHolder;

import json.JsonWriter;
import json.WriterOptions;

import app.clip.view.ZoomModel;

import download.SchemeParser;
import download.StreamSource;

import assets.AssetStore;

import events.ResultListener;

import analytics.AnalyticsSource;
import analytics.AnalyticsSourceImpl;

import imageload.ImageLoadListener;

import imagefail.ImageLoadFailReason;

import callback.ValueCallback;

import compat.HandlerCompat;

import app.common.BroadcastBatch;

import app.util.SubtitleLog;

import nullness.NullChecks;

import support.ActionMenuHost;
import date.DateUtil;

import frame.ThumbnailHolder2;

import context.CoroutineContext;

import lambda.ContinuationWrapper;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.RelativeLayout;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.firebase_auth.zzb;
import com.google.android.gms.internal.firebase_auth.zzci;
import com.google.android.gms.internal.firebase_auth.zzco;
import com.google.android.gms.internal.firebase_auth.zzd;
import com.google.android.gms.internal.firebase_auth.zzdi;
import com.google.android.gms.internal.firebase_auth.zzdk;
import com.google.android.gms.internal.firebase_auth.zzdm;
import com.google.android.gms.internal.firebase_auth.zzft;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import jp.belralin.dxviewer.views.StatusProvider;

/**
 * One class implements all of these interfaces, so any instance can be handed to any of them. Only
 * the methods that match how the instance was built will work, because each one casts `target` to
 * its own type.
 */
public final class DispatchHolder implements LevelProvider, StreamSource, RemoteCall, ResultListener, Continuation, ImageLoadListener, OnCompleteListener, MenuBuilder.Callback, ValueCallback, StatusProvider {
   /**
    * Declared volatile, so a thread that reads it sees the latest reference stored by any other
    * thread, without locking.
    */
   public static volatile DispatchHolder INSTANCE;
   /**
    * Picks the branch in `accept`, `onComplete` and the int constructor. The values used in this
    * class are 2 (UUID constructor), 5 to 10 (auth tasks in `accept`), 18 (overlay constructor),
    * 19 and 28 (in `onComplete`), and 23 and 24 (int constructor). Any kind that no branch names
    * falls into the `default` branch of each switch.
    */
   public final int kind;
   /**
    * Set once in the constructor and never reassigned. Its runtime type has to match the role the
    * caller gives this instance.
    */
   public final Object target;

   /**
    * The caller must pair `kind` with a target of the matching type. Nothing is checked here, so a
    * wrong pair only fails later, at the cast in whichever method is called.
    */
   public DispatchHolder(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final int getLevel() {
      // A constant 1 that does not depend on `kind` or `target`.
      return 1;
   }

   @Override
   public final void accept(Object client, Object result) {
      ServiceCallback serviceClient = (ServiceCallback)client;
      TaskCompletionSource source = (TaskCompletionSource)result;
      switch(this.kind) {
      case 5: {
         PhoneTask task = (PhoneTask)this.target;
         // The completer is assigned before any parcel is sent, so it is already in place by the
         // time the callback can report back.
         task.completer = new BroadcastBatch(4, task, source);
         boolean useService = task.useService;
         ResultCallback callback = task.callback;
         zzci payload = task.payload;
         // The service layout writes only the payload's string from `zza()`. The other layout
         // writes the whole `zzci` payload object.
         if(useService) {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            String value = payload.zza();
            Parcel parcel = service.zza();
            parcel.writeString(value);
            zzd.zza(parcel, callback);
            service.zza(1, parcel);
         } else {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            Parcel parcel = service.zza();
            zzd.zza(parcel, payload);
            zzd.zza(parcel, callback);
            service.zza(101, parcel);
         }
         return;
      }
      case 6: {
         SignInTask task = (SignInTask)this.target;
         task.completer = new BroadcastBatch(4, task, source);
         boolean useService = task.useService;
         ResultCallback callback = task.callback;
         zzft payload = task.payload;
         if(useService) {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            // The token is read fresh from the client's token source at send time, so each call
            // carries whatever token the client holds at that moment.
            String token = ((FirebaseAuthHolder)task.client).tokenSource.zzh();
            Parcel parcel = service.zza();
            parcel.writeString(token);
            zzd.zza(parcel, payload);
            zzd.zza(parcel, callback);
            service.zza(12, parcel);
         } else {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            String token = ((FirebaseAuthHolder)task.client).tokenSource.zzh();
            // Here the token and the payload are wrapped together in one `zzco`, so the parcel
            // holds a single request object and not two separate values.
            zzco request = new zzco(token, payload);
            Parcel parcel = service.zza();
            zzd.zza(parcel, request);
            zzd.zza(parcel, callback);
            service.zza(112, parcel);
         }
         return;
      }
      case 7: {
         ProfileTask task = (ProfileTask)this.target;
         task.completer = new BroadcastBatch(4, task, source);
         AuthUser user = task.client;
         ClientInfo info = task.payload;
         // Writes into the task's own ClientInfo, changing it in place. A ProfileTask that is sent
         // again carries the newer token, and `requestType` stays true afterwards.
         info.idToken = ((FirebaseAuthHolder)user).tokenSource.zzh();
         info.requestType = true;
         zzdk request = new zzdk(info);
         boolean useService = task.useService;
         ResultCallback callback = task.callback;
         if(useService) {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            // The service layout unwraps the ClientInfo again from the `zzdk` that was just built.
            // Only the other layout sends the wrapper itself.
            ClientInfo unwrapped = request.zza();
            Parcel parcel = service.zza();
            zzd.zza(parcel, unwrapped);
            zzd.zza(parcel, callback);
            service.zza(29, parcel);
         } else {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            Parcel parcel = service.zza();
            zzd.zza(parcel, request);
            zzd.zza(parcel, callback);
            service.zza(129, parcel);
         }
         return;
      }
      case 8: {
         SignUpTask task = (SignUpTask)this.target;
         task.completer = new BroadcastBatch(4, task, source);
         boolean useService = task.useService;
         ResultCallback callback = task.callback;
         zzdk payload = task.payload;
         // Uses the same codes as kind 7 (29 and 129). The difference is that the payload arrives
         // here already wrapped, and no token is added to it.
         if(useService) {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            ClientInfo info = payload.zza();
            Parcel parcel = service.zza();
            zzd.zza(parcel, info);
            zzd.zza(parcel, callback);
            service.zza(29, parcel);
         } else {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            Parcel parcel = service.zza();
            zzd.zza(parcel, payload);
            zzd.zza(parcel, callback);
            service.zza(129, parcel);
         }
         return;
      }
      case 9: {
         LinkTask task = (LinkTask)this.target;
         task.completer = new BroadcastBatch(4, task, source);
         boolean useService = task.useService;
         ResultCallback callback = task.callback;
         zzdm payload = task.payload;
         // Kind 9 and the default branch send the same payload type with the same codes (23 and
         // 123). Only the task class that is cast differs.
         if(useService) {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            ResultInfo info = payload.zza();
            Parcel parcel = service.zza();
            zzd.zza(parcel, info);
            zzd.zza(parcel, callback);
            service.zza(23, parcel);
         } else {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            Parcel parcel = service.zza();
            zzd.zza(parcel, payload);
            zzd.zza(parcel, callback);
            service.zza(123, parcel);
         }
         return;
      }
      case 10: {
         UserTask task = (UserTask)this.target;
         task.completer = new BroadcastBatch(4, task, source);
         boolean useService = task.useService;
         ResultCallback callback = task.callback;
         zzdi payload = task.payload;
         if(useService) {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            String first = payload.zza();
            String second = payload.zzb();
            Parcel parcel = service.zza();
            parcel.writeString(first);
            parcel.writeString(second);
            zzd.zza(parcel, callback);
            service.zza(8, parcel);
         } else {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            Parcel parcel = service.zza();
            zzd.zza(parcel, payload);
            zzd.zza(parcel, callback);
            service.zza(108, parcel);
         }
         return;
      }
      default: {
         // Every kind other than 5 to 10 ends up here. An instance built for any other role
         // therefore fails with ClassCastException in this line.
         ReauthTask task = (ReauthTask)this.target;
         task.completer = new BroadcastBatch(4, task, source);
         boolean useService = task.useService;
         ResultCallback callback = task.callback;
         zzdm payload = task.payload;
         if(useService) {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            ResultInfo info = payload.zza();
            Parcel parcel = service.zza();
            zzd.zza(parcel, info);
            zzd.zza(parcel, callback);
            service.zza(23, parcel);
         } else {
            zzb service = (ServiceImpl)((ServiceHolder)serviceClient).getService();
            Parcel parcel = service.zza();
            zzd.zza(parcel, payload);
            zzd.zza(parcel, callback);
            service.zza(123, parcel);
         }
         return;
      }
      }
   }

   /**
    * Every statement uses IF NOT EXISTS, so running this on a database that already has the tables
    * leaves them and their rows as they are. Dependency is created before WorkSpec even though it
    * references WorkSpec. SQLite accepts this, because it resolves foreign keys when rows are
    * written and not when a table is created. Any change to a table here must be matched in
    * `validateMigration`, or the check for that table will fail.
    */
   public static void createAllTables(SqliteBinder db) {
      db.execSQL("CREATE TABLE IF NOT EXISTS `Dependency` (`work_spec_id` TEXT NOT NULL, `prerequisite_id` TEXT NOT NULL, PRIMARY KEY(`work_spec_id`, `prerequisite_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`prerequisite_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_Dependency_work_spec_id` ON `Dependency` (`work_spec_id`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_Dependency_prerequisite_id` ON `Dependency` (`prerequisite_id`)");
      db.execSQL("CREATE TABLE IF NOT EXISTS `WorkSpec` (`id` TEXT NOT NULL, `state` INTEGER NOT NULL, `worker_class_name` TEXT NOT NULL, `input_merger_class_name` TEXT, `input` BLOB NOT NULL, `output` BLOB NOT NULL, `initial_delay` INTEGER NOT NULL, `interval_duration` INTEGER NOT NULL, `flex_duration` INTEGER NOT NULL, `run_attempt_count` INTEGER NOT NULL, `backoff_policy` INTEGER NOT NULL, `backoff_delay_duration` INTEGER NOT NULL, `period_start_time` INTEGER NOT NULL, `minimum_retention_duration` INTEGER NOT NULL, `schedule_requested_at` INTEGER NOT NULL, `run_in_foreground` INTEGER NOT NULL, `out_of_quota_policy` INTEGER NOT NULL, `required_network_type` INTEGER, `requires_charging` INTEGER NOT NULL, `requires_device_idle` INTEGER NOT NULL, `requires_battery_not_low` INTEGER NOT NULL, `requires_storage_not_low` INTEGER NOT NULL, `trigger_content_update_delay` INTEGER NOT NULL, `trigger_max_content_delay` INTEGER NOT NULL, `content_uri_triggers` BLOB, PRIMARY KEY(`id`))");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_WorkSpec_schedule_requested_at` ON `WorkSpec` (`schedule_requested_at`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `WorkSpec` (`period_start_time`)");
      db.execSQL("CREATE TABLE IF NOT EXISTS `WorkTag` (`tag` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`tag`, `work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_WorkTag_work_spec_id` ON `WorkTag` (`work_spec_id`)");
      db.execSQL("CREATE TABLE IF NOT EXISTS `SystemIdInfo` (`work_spec_id` TEXT NOT NULL, `system_id` INTEGER NOT NULL, PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
      db.execSQL("CREATE TABLE IF NOT EXISTS `WorkName` (`name` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`name`, `work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_WorkName_work_spec_id` ON `WorkName` (`work_spec_id`)");
      db.execSQL("CREATE TABLE IF NOT EXISTS `WorkProgress` (`work_spec_id` TEXT NOT NULL, `progress` BLOB NOT NULL, PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
      db.execSQL("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))");
      // INSERT OR REPLACE on the fixed id 42 keeps a single row holding the identity hash, no
      // matter how many times this runs.
      db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c103703e120ae8cc73c9248622f3cd1e')");
   }

   /**
    * Checks the tables in a fixed order: Dependency, WorkSpec, WorkTag, SystemIdInfo, WorkName,
    * WorkProgress, Preference. For each one it builds the expected TableInfo and compares it with
    * what `TableInfo.read` finds in the database. It returns at the first mismatch, with a message
    * that shows both the expected and the found layout. When all seven match, it returns
    * `HostChecker(null, true)`.
    */
   public static HostChecker validateMigration(SqliteBinder db) {
      HashMap dependencyColumns;
      (dependencyColumns = new HashMap(2)).put("work_spec_id", new Column("work_spec_id", "TEXT", true, 1, (String)null, 1));
      dependencyColumns.put("prerequisite_id", new Column("prerequisite_id", "TEXT", true, 2, (String)null, 1));
      HashSet dependencyForeignKeys;
      (dependencyForeignKeys = new HashSet(2)).add(new ForeignKey("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"work_spec_id"}), Arrays.asList(new String[]{"id"})));
      dependencyForeignKeys.add(new ForeignKey("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"prerequisite_id"}), Arrays.asList(new String[]{"id"})));
      HashSet dependencyIndices;
      (dependencyIndices = new HashSet(2)).add(new Index("index_Dependency_work_spec_id", Arrays.asList(new String[]{"work_spec_id"}), false));
      dependencyIndices.add(new Index("index_Dependency_prerequisite_id", Arrays.asList(new String[]{"prerequisite_id"}), false));
      TableInfo dependencyInfo = new TableInfo("Dependency", dependencyColumns, dependencyForeignKeys, dependencyIndices);
      TableInfo dependencyFound;
      if(!dependencyInfo.equals(dependencyFound = TableInfo.read(db, "Dependency"))) {
         return new HostChecker("Dependency(androidx.work.impl.model.Dependency).\n Expected:\n" + dependencyInfo + "\n Found:\n" + dependencyFound, false);
      } else {
         HashMap workSpecColumns;
         (workSpecColumns = new HashMap(25)).put("id", new Column("id", "TEXT", true, 1, (String)null, 1));
         workSpecColumns.put("state", new Column("state", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("worker_class_name", new Column("worker_class_name", "TEXT", true, 0, (String)null, 1));
         workSpecColumns.put("input_merger_class_name", new Column("input_merger_class_name", "TEXT", false, 0, (String)null, 1));
         workSpecColumns.put("input", new Column("input", "BLOB", true, 0, (String)null, 1));
         workSpecColumns.put("output", new Column("output", "BLOB", true, 0, (String)null, 1));
         workSpecColumns.put("initial_delay", new Column("initial_delay", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("interval_duration", new Column("interval_duration", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("flex_duration", new Column("flex_duration", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("run_attempt_count", new Column("run_attempt_count", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("backoff_policy", new Column("backoff_policy", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("backoff_delay_duration", new Column("backoff_delay_duration", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("period_start_time", new Column("period_start_time", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("minimum_retention_duration", new Column("minimum_retention_duration", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("schedule_requested_at", new Column("schedule_requested_at", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("run_in_foreground", new Column("run_in_foreground", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("out_of_quota_policy", new Column("out_of_quota_policy", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("required_network_type", new Column("required_network_type", "INTEGER", false, 0, (String)null, 1));
         workSpecColumns.put("requires_charging", new Column("requires_charging", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("requires_device_idle", new Column("requires_device_idle", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("requires_battery_not_low", new Column("requires_battery_not_low", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("requires_storage_not_low", new Column("requires_storage_not_low", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("trigger_content_update_delay", new Column("trigger_content_update_delay", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("trigger_max_content_delay", new Column("trigger_max_content_delay", "INTEGER", true, 0, (String)null, 1));
         workSpecColumns.put("content_uri_triggers", new Column("content_uri_triggers", "BLOB", false, 0, (String)null, 1));
         // WorkSpec is the parent table and declares no foreign keys, so an empty set is what must
         // match.
         HashSet workSpecForeignKeys = new HashSet(0);
         HashSet workSpecIndices;
         (workSpecIndices = new HashSet(2)).add(new Index("index_WorkSpec_schedule_requested_at", Arrays.asList(new String[]{"schedule_requested_at"}), false));
         workSpecIndices.add(new Index("index_WorkSpec_period_start_time", Arrays.asList(new String[]{"period_start_time"}), false));
         TableInfo workSpecInfo = new TableInfo("WorkSpec", workSpecColumns, workSpecForeignKeys, workSpecIndices);
         TableInfo workSpecFound;
         if(!workSpecInfo.equals(workSpecFound = TableInfo.read(db, "WorkSpec"))) {
            return new HostChecker("WorkSpec(androidx.work.impl.model.WorkSpec).\n Expected:\n" + workSpecInfo + "\n Found:\n" + workSpecFound, false);
         } else {
            HashMap workTagColumns;
            (workTagColumns = new HashMap(2)).put("tag", new Column("tag", "TEXT", true, 1, (String)null, 1));
            workTagColumns.put("work_spec_id", new Column("work_spec_id", "TEXT", true, 2, (String)null, 1));
            HashSet workTagForeignKeys;
            (workTagForeignKeys = new HashSet(1)).add(new ForeignKey("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"work_spec_id"}), Arrays.asList(new String[]{"id"})));
            HashSet workTagIndices;
            (workTagIndices = new HashSet(1)).add(new Index("index_WorkTag_work_spec_id", Arrays.asList(new String[]{"work_spec_id"}), false));
            TableInfo workTagInfo = new TableInfo("WorkTag", workTagColumns, workTagForeignKeys, workTagIndices);
            TableInfo workTagFound;
            if(!workTagInfo.equals(workTagFound = TableInfo.read(db, "WorkTag"))) {
               return new HostChecker("WorkTag(androidx.work.impl.model.WorkTag).\n Expected:\n" + workTagInfo + "\n Found:\n" + workTagFound, false);
            } else {
               HashMap systemIdColumns;
               (systemIdColumns = new HashMap(2)).put("work_spec_id", new Column("work_spec_id", "TEXT", true, 1, (String)null, 1));
               systemIdColumns.put("system_id", new Column("system_id", "INTEGER", true, 0, (String)null, 1));
               HashSet systemIdForeignKeys;
               (systemIdForeignKeys = new HashSet(1)).add(new ForeignKey("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"work_spec_id"}), Arrays.asList(new String[]{"id"})));
               HashSet systemIdIndices = new HashSet(0);
               TableInfo systemIdInfo = new TableInfo("SystemIdInfo", systemIdColumns, systemIdForeignKeys, systemIdIndices);
               TableInfo systemIdFound;
               if(!systemIdInfo.equals(systemIdFound = TableInfo.read(db, "SystemIdInfo"))) {
                  return new HostChecker("SystemIdInfo(androidx.work.impl.model.SystemIdInfo).\n Expected:\n" + systemIdInfo + "\n Found:\n" + systemIdFound, false);
               } else {
                  HashMap workNameColumns;
                  (workNameColumns = new HashMap(2)).put("name", new Column("name", "TEXT", true, 1, (String)null, 1));
                  workNameColumns.put("work_spec_id", new Column("work_spec_id", "TEXT", true, 2, (String)null, 1));
                  HashSet workNameForeignKeys;
                  (workNameForeignKeys = new HashSet(1)).add(new ForeignKey("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"work_spec_id"}), Arrays.asList(new String[]{"id"})));
                  HashSet workNameIndices;
                  (workNameIndices = new HashSet(1)).add(new Index("index_WorkName_work_spec_id", Arrays.asList(new String[]{"work_spec_id"}), false));
                  TableInfo workNameInfo = new TableInfo("WorkName", workNameColumns, workNameForeignKeys, workNameIndices);
                  TableInfo workNameFound;
                  if(!workNameInfo.equals(workNameFound = TableInfo.read(db, "WorkName"))) {
                     return new HostChecker("WorkName(androidx.work.impl.model.WorkName).\n Expected:\n" + workNameInfo + "\n Found:\n" + workNameFound, false);
                  } else {
                     HashMap progressColumns;
                     (progressColumns = new HashMap(2)).put("work_spec_id", new Column("work_spec_id", "TEXT", true, 1, (String)null, 1));
                     progressColumns.put("progress", new Column("progress", "BLOB", true, 0, (String)null, 1));
                     HashSet progressForeignKeys;
                     (progressForeignKeys = new HashSet(1)).add(new ForeignKey("WorkSpec", "CASCADE", "CASCADE", Arrays.asList(new String[]{"work_spec_id"}), Arrays.asList(new String[]{"id"})));
                     HashSet progressIndices = new HashSet(0);
                     TableInfo progressInfo = new TableInfo("WorkProgress", progressColumns, progressForeignKeys, progressIndices);
                     TableInfo progressFound;
                     if(!progressInfo.equals(progressFound = TableInfo.read(db, "WorkProgress"))) {
                        return new HostChecker("WorkProgress(androidx.work.impl.model.WorkProgress).\n Expected:\n" + progressInfo + "\n Found:\n" + progressFound, false);
                     } else {
                        HashMap preferenceColumns;
                        (preferenceColumns = new HashMap(2)).put("key", new Column("key", "TEXT", true, 1, (String)null, 1));
                        preferenceColumns.put("long_value", new Column("long_value", "INTEGER", false, 0, (String)null, 1));
                        HashSet preferenceForeignKeys = new HashSet(0);
                        HashSet preferenceIndices = new HashSet(0);
                        TableInfo preferenceInfo = new TableInfo("Preference", preferenceColumns, preferenceForeignKeys, preferenceIndices);
                        TableInfo preferenceFound;
                        if(!preferenceInfo.equals(preferenceFound = TableInfo.read(db, "Preference"))) {
                           return new HostChecker("Preference(androidx.work.impl.model.Preference).\n Expected:\n" + preferenceInfo + "\n Found:\n" + preferenceFound, false);
                        } else {
                           // A null message together with true marks success. Only this path can
                           // return true.
                           return new HostChecker((String)null, true);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * `target` must be a WriterOptions. A new JsonWriter is built on a new StringWriter for every
    * call, so no writer state carries over from one call to the next. Its output exists only after
    * `finish` and the flush, which is why the string is read last.
    */
   public final String serialize(Object value) {
      StringWriter writer = new StringWriter();

      try {
         WriterOptions options = (WriterOptions)this.target;
         JsonWriter jsonWriter = new JsonWriter(writer, options.indent, options.chars, options.separator, options.lenient);
         jsonWriter.write(value);
         jsonWriter.finish();
         jsonWriter.out.flush();
      } catch (IOException e) {
      }

      return writer.toString();
   }

   @Override
   public boolean isFinished() {
      ZoomModel model;
      if((model = (ZoomModel)this.target).locked) {
         // Only a null check on the view is left here.
         model.view.getClass();
      }

      return false;
   }

   /**
    * The lock is held while the set is copied. The returned set is a read-only copy of the live
    * HashSet, so later additions do not show through it.
    */
   public Set snapshot() {
      synchronized ((HashSet)this.target) {
         return Collections.unmodifiableSet(new HashSet((HashSet)this.target));
      }
   }

   @Override
   public long getRetryDelay(int index) {
      SubtitleLog.check(index == 0);
      return 0L;
   }

   @Override
   public void onMenuModeChange(MenuBuilder menu) {
      if(((ActionMenuHost)this.target).callback != null) {
         if(((ActionMenuHost)this.target).toolbarHolder.toolbar.isOverflowMenuShowing()) {
            ((ActionMenuHost)this.target).callback.onPanelClosed(108, menu);
         } else if(((ActionMenuHost)this.target).callback.onPreparePanel(0, (View)null, menu)) {
            ((ActionMenuHost)this.target).callback.onMenuOpened(108, menu);
         }
      }

   }

   /**
    * Kind 23 holds a UriPermissionStore, kind 24 holds a main-looper Handler, and every other kind
    * gets an empty HashSet, which is the set `snapshot` reads.
    */
   public DispatchHolder(int kind) {
      this.kind = kind;
      switch(kind) {
      case 23:
         this.target = new UriPermissionStore();
         return;
      case 24:
         Looper mainLooper = Looper.getMainLooper();
         // From API 28 the handler comes from HandlerCompat.create. Below that, the three-argument
         // constructor is looked up by reflection.
         if(Build.VERSION.SDK_INT >= 28) {
            Handler handler = HandlerCompat.create(mainLooper);
            this.target = handler;
            return;
         } else {
            Object handler;
            try {
               // Asynchronous handler through the hidden constructor.
               Constructor constructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE);
               handler = constructor.newInstance(mainLooper, null, Boolean.TRUE);
            } catch (IllegalAccessException e) {
               // A missing or inaccessible constructor is not an error: it falls back to an
               // ordinary main-looper Handler, so messages on such a device are not sent
               // asynchronously.
               handler = new Handler(mainLooper);
            } catch (InstantiationException e) {
               handler = new Handler(mainLooper);
            } catch (NoSuchMethodException e) {
               handler = new Handler(mainLooper);
            } catch (InvocationTargetException e) {
               // An exception thrown inside the reflective constructor comes out of the wrapper. A
               // RuntimeException or an Error is rethrown as it is, and any other cause is wrapped
               // in a RuntimeException.
               Throwable cause;
               cause = e.getCause();
               if(cause instanceof RuntimeException) {
                  throw (RuntimeException)cause;
               }

               if(!(cause instanceof Error)) {
                  throw new RuntimeException(cause);
               }

               throw (Error)cause;
            }

            this.target = handler;
            return;
         }
      default:
         this.target = new HashSet();
      }
   }

   /**
    * Keeps the group's overlay, which `removeOverlayView` later removes views from.
    */
   public DispatchHolder(ViewGroup group) {
      this.kind = 18;
      this.target = group.getOverlay();
   }

   /**
    * Kind 2, with the UUID as target.
    */
   public DispatchHolder(UUID id, int version, byte[] data) {
      this.kind = 2;
      this.target = id;
   }

   @Override
   public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
      return false;
   }

   @Override
   public boolean isEnabled() {
      ZoomModel model;
      if((model = (ZoomModel)this.target).locked) {
         // Only a null check on the view is left here.
         model.view.getClass();
      }

      return false;
   }

   @Override
   public final InputStream openAsset(String uri) throws IOException {
      switch(SchemeParser.parse(uri).ordinal()) {
      case 0:
      case 1:
         throw new IllegalStateException();
      default:
         return ((AssetStore)this.target).open(uri);
      }
   }

   @Override
   public void onLoadingStarted(String uri, View view) {
   }

   @Override
   public void onLoadingFailed(String uri, View view, ImageLoadFailReason reason) {
      ((RelativeLayout)this.target).setVisibility(8);
   }

   /**
    * `target` must be the overlay stored by the ViewGroup constructor, so this only works on
    * instances of kind 18.
    */
   public void removeOverlayView(View view) {
      ((ViewGroupOverlay)this.target).remove(view);
   }

   @Override
   public void onLoadingCancelled(String uri, View view) {
   }

   @Override
   public Object then(Task task) throws Exception {
      return ((Callable)this.target).call();
   }

   @Override
   public List getItems(long time) {
      return time >= 0L?(List)this.target:Collections.emptyList();
   }

   /**
    * `target` must be a RequestBase. The job is given the transform, a BlockingCoroutine to
    * receive the outcome, the RequestContext current at call time, and the caller's coroutine
    * context, and it is then run on the store's executor. If the coroutine has finished by the
    * time the state is read, the value is returned or the failure is thrown directly. Otherwise
    * the caller is suspended until it completes.
    */
   public Object runBlockingCall(SuspendFunction transform, ThumbnailHolder2 continuation) {
      try {
         ContinuationWrapper block = new ContinuationWrapper(transform, null);
         RequestBase dataStore = (RequestBase)this.target;
         BlockingCoroutine deferred = new BlockingCoroutine(null);
         RequestContext currentState = (RequestContext)dataStore.contextFactory.current();
         CoroutineContext coroutineContext = continuation.context;
         // A null caller context fails here, before any job is created or submitted.
         NullChecks.requireNonNull(coroutineContext);
         RequestJob job = new RequestJob(block, deferred, currentState, coroutineContext);
         dataStore.executor.execute(job);
         Object state;
         // Returns at once when the job is already done, otherwise waits for its completion.
         do {
            state = deferred.getState();
            if(!(state instanceof IncompleteState)) {
               if(state instanceof CompletedExceptionally) {
                  Throwable cause = ((CompletedExceptionally)state).cause;
                  if(CoroutineDebug.debugEnabled) {
                     // In debug mode the cause is passed through
                     // `kotlinx.coroutines.internal.B_2.a` together with the continuation, and the
                     // result of that call is what gets thrown.
                     throw kotlinx.coroutines.internal.B_2.a(cause, continuation);
                  }
                  throw cause;
               }
               // Unwraps the stored completion state into the plain value that the caller
               // receives.
               return CoroutineState.unwrap(state);
            }
         } while(deferred.tryPark(state) < 0);

         // Suspends: a completion handler on the deferred resumes the waiter once the job
         // finishes.
         CancellableContinuation waiter = new CancellableContinuationImpl(DateUtil.toCoroutineContext(continuation), deferred);
         waiter.initCancellability();
         DisposableHandle handle = deferred.invokeOnCompletion(false, true, new ResumeCallback(waiter, 1));
         // If the waiter is cancelled, the completion handle is disposed, so the deferred no
         // longer holds a callback for a caller that has stopped waiting.
         waiter.invokeOnCancellation(new DisposeHandler(handle, 0));
         // Gives back either the finished value or the suspension marker, depending on whether the
         // job has completed yet.
         return waiter.getResult();
      } catch (Throwable thrown) {
         // Every throwable, checked or not, leaves this method unchanged through `rethrow`.
         throw rethrow(thrown);
      }
   }

   @Override
   public void logAutoEvent(Bundle bundle) {
      ((AnalyticsSourceImpl)(AnalyticsSource)this.target).logEvent("clx", "_ae", bundle);
   }

   @Override
   public int clampSign(long time) {
      return time < 0L?0:-1;
   }

   @Override
   public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
   }

   @Override
   public void onComplete(Task task) {
      switch(this.kind) {
      case 19:
         Exception exception;
         // The exception is checked before cancellation, so a task that holds an exception always
         // resumes the continuation with a failure built by `CookieUtils.createFailure`. Only a
         // task with no exception that is cancelled cancels the continuation, and every other task
         // resumes with its result.
         if((exception = task.getException()) == null) {
            if(task.isCanceled()) {
               ((CancellableContinuation)this.target).cancel(null);
               return;
            }

            ((CancellableContinuation)this.target).resume(task.getResult());
            return;
         }

         ((CancellableContinuation)this.target).resume(CookieUtils.createFailure(exception));
         return;
      case 28:
         ((TaskHolder)this.target).taskSource.trySetResult((Object)null);
         return;
      default:
         // Reads FirebaseInstanceId's shared store before releasing the latch.
         InstanceStore store = FirebaseInstanceId.j;
         ((CountDownLatch)this.target).countDown();
      }
   }

   // Throws any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

}
