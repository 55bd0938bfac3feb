/*
 * Runs when an alarm broadcast arrives: it stores the push mode and time from the intent and
 * decides between logging in and requesting the token URL. If no cookie is saved under the
 * AppConfig.host key, an automatic login is started, but only when the NEXT_START_DO_AUTO_LOGIN
 * flag is set. Otherwise the cookie is copied to "Accept-Cookie" and a silent "S01" request is
 * queued. The login and response callbacks receive this receiver instance, so its fields are
 * shared state; in particular showNotification reads receiver.context, which onReceive must have set
 * first.
 */
package com.ralrorel.app.service;

import app.download.LoginRequest;

import app.db.AutoLoginTask;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.AutoCollectActivity;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.util.PrefUtil;

import app.sync.NoOpLoaderManager;
import app.sync.LoginAutoCallback;
import app.sync.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.ui.TaskQueue;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	 public static final int NOTY_ID_NORMAL = 0;
	
	 public NoOpLoaderManager session;
	 public String pushMode, pushDateTime;
	 public Context context;
	
	@Override
	public final void onReceive(final Context context, Intent intent) {
		this.context = context;
		// Reset on every broadcast so nothing carries over from an earlier alarm handled by this
		// instance.
		isHandling = false;
		pushMode = intent.getStringExtra("EXTRA_PUSH_MODE");
		pushDateTime = intent.getStringExtra("EXTRA_PUSH_DATE_TIME");

       session = new NoOpLoaderManager();

       // The saved cookie is looked up with the host value itself as the preference key.
       String accept_cookie_str = PrefUtil.getString(AppConfig.host, null);
       
       // isEmpty covers both null and "", and when the auto-login flag is also false the broadcast
       // ends with no request at all.
       if(TextUtils.isEmpty(accept_cookie_str)) {
    	   
    	   if(PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
   	    	  
        	  new AutoLoginTask().start(context,
        			  session,
        			  new LoginAutoCallback(this));
         }
       
       }else{
    	   
         PrefUtil.putString("Accept-Cookie", accept_cookie_str);
         
          sendCollectRequest();
       }
    }

    public boolean isHandling = false;
    public final void sendCollectRequest() {
        final LoginRequest request = new LoginRequest(
        		"S01",
                AppConfig.tokenUrl
        );
        
        // The request runs with no progress display, no error dialog and no retry, since it comes
        // from a broadcast rather than a screen.
        request.cacheOnly = false;
        request.keepOnError = false;
        request.wrapStream = false;
        
        request.addListener(new ResponseCallback(this));
        
        TaskQueue.instance.add(request, 90);
        
    }
    
	/**
	 * Shows a notification that opens AutoCollectActivity; FLAG_CANCEL_CURRENT replaces any
	 * earlier pending intent with request code 0, and FLAG_IMMUTABLE satisfies the platform rule
	 * that pending intents declare their mutability.
	 */
	public static void showNotification(AlarmBroadcastReceiver receiver, String message) {
		Notification.Builder n;
		
		final Context context = receiver.context;

		Intent nIntent = new Intent(context, AutoCollectActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, nIntent,
				PendingIntent.FLAG_CANCEL_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notificationManager;
		
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// From Android O on, a channel id is required and the notification uses id 1; older
		// versions use id 0 and add default vibration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			
			
			Notification.Builder builder = new Notification.Builder(context, receiver.context.getString(R.string.notification_channel_id));
			
			n = builder
					.setContentTitle(context.getString(R.string.app_name))
					.setContentIntent(pi)
					.setContentText(message)
					.setTicker(message)
					.setSmallIcon(R.drawable.ic_notice)
					.setAutoCancel(true)
					.setChannelId(receiver.context.getString(R.string.notification_channel_id));
			
			Notification notification = n.build();
			notificationManager.notify(1, notification);
			
		} else {
			
			
			n = new Notification.Builder(context);
			n.setContentTitle(receiver.context.getString(R.string.app_name))
					.setContentIntent(pi)
					.setContentText(message).setTicker(message)
					.setSmallIcon(R.drawable.ic_notice)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_VIBRATE);
			
			Notification notification = n.build();
			notificationManager.notify(NOTY_ID_NORMAL, notification);
		}
	}
	
	/**
	 * Joins URL-encoded key=value pairs with "&" in HashMap iteration order, not insertion order:
	 * {"a": "x y"} gives "a=x+y", an empty map gives "", and a null key or value makes
	 * URLEncoder.encode throw.
	 */
	public static String buildQueryString(HashMap<String, String> params ) throws UnsupportedEncodingException {
	 
	    String url = "";
	    StringBuilder builder = new StringBuilder();
	 
	    boolean flag = true;
	 
	    Set<Map.Entry<String, String>> entrys = params.entrySet();
	    for (Map.Entry<String, String> entry : entrys) {
	 
	        if (flag) {
	            flag = false;
	        } else {
	            builder.append("&");
	        }
	        
	        builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	        builder.append("=");
	        builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	    }
	 
	    url += builder.toString();
	 
	    return url;
	}
}
