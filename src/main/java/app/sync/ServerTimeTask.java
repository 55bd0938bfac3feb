/*
 * Decides from the server's clock whether the current push should trigger work. doInBackground
 * fetches the given URL as text. onPostExecute parses it into a Server and goes on only when the
 * server's API time and the receiver's push time fall in the same hour. Push mode "1" then starts
 * an AutoCollectCheckTask at the user's chosen article hour. Push mode "0" enqueues a
 * DownloadWorker with a publish date when the current hour matches the configured background
 * download hour.
 */
package app.sync;

import android.os.AsyncTask;

import app.db.CompatUtil;
import result.ResultPair;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.Server;
import com.ralrorel.app.service.AlarmBroadcastReceiver;
import com.ralrorel.app.service.DownloadWorker;
import com.ralrorel.app.util.PrefUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ServerTimeTask extends AsyncTask<String, Void, String> {
    private final AlarmBroadcastReceiver receiver;

    public ServerTimeTask(AlarmBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final String doInBackground(String[] args) {
        // Only the first argument is used, as the URL to fetch.
        String url = args[0];

        StringBuilder responses = new StringBuilder();

        BufferedReader reader = null;
        try {
            URL url2 = new URL(url);
            // Unlike AutoCollectCheckTask, this request sends no cookie.
            URLConnection urlConnection = url2.openConnection();
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                responses.append(line + "\n");
            }

            reader.close();
        } catch (Exception e) {
            // A failure is only logged, and the text read so far, possibly empty, is still
            // returned, so onPostExecute never receives null.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return responses.toString();
    }

    @Override
    public final void onPostExecute(String res) {
        AlarmBroadcastReceiver receiver = this.receiver;
        super.onPostExecute(res);

        // The body is turned back into UTF-8 bytes because the XML reader takes a stream.
        InputStream inputStream = new ByteArrayInputStream(res.getBytes(Charset.forName("UTF-8")));

        new CompatUtil(1);
        Server server = CompatUtil.readXml(Server.class, inputStream);
        // Nothing more happens when the body cannot be read as a Server.
        if (server == null) {
            return;
        }

        String apiDateTimeStr = server.getServerInfo().getApiDateTime();
        // The four patterns parse the API time, parse the receiver's push time, extract a time of
        // day and cut a timestamp to the hour; all of them use the device's default time zone.
        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPANESE);
        DateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
        DateFormat format3 = new SimpleDateFormat("HH:mm:ss", Locale.JAPANESE);
        DateFormat format4 = new SimpleDateFormat("yyyyMMddHH", Locale.JAPANESE);

        try {
            Date apiDateTime = format1.parse(apiDateTimeStr);

            Date currentDateTime = format2.parse(receiver.pushDateTime);
            // Cutting both times to yyyyMMddHH makes them equal only within the same calendar
            // hour: 10:05 and 10:59 match, but 10:59 and 11:00 do not.
            String apiDateTimeHour = format4.format(apiDateTime);
            String currentDateTimeHour = format4.format(currentDateTime);

            String dataDir = AppConfig.dataDir;

            // A push that arrives in a different hour from the server's clock does nothing.
            if (!apiDateTimeHour.equals(currentDateTimeHour)) {
                return;
            }

            if (receiver.pushMode.equals("1")) {
                String selectAutomaticDownloadTime = format3.format(currentDateTime.getTime());
                // format3 takes the millisecond long as a Number, and Integer.valueOf drops the
                // leading zero while the minutes become 00, so a push at 06:40:12 gives "6:00:00".
                selectAutomaticDownloadTime = String.valueOf(Integer.valueOf(selectAutomaticDownloadTime.split(":")[0])) + ":00:00";

                // A match needs the preference in H:mm form, with no leading zero and minutes of
                // 00; the default "6:00" becomes "6:00:00".
                String prefSelectAutomaticArticle = PrefUtil.getString("pref_notice_time_selectAutomaticArticle", "6:00");
                prefSelectAutomaticArticle += ":00";

                if (selectAutomaticDownloadTime.equals(prefSelectAutomaticArticle)) {
                    // The check task gets this same receiver, so its login guard and notifications
                    // use the same state.
                    new AutoCollectCheckTask(receiver).execute(ApiInfo.AUTO_COLLECT_CHECK.getUrl());
                }

            } else if (receiver.pushMode.equals("0")) {
                String currentDateTimeHourStr = format3.format(currentDateTime.getTime());
                // currentHour comes from the HH field, so it lies in 0..23.
                int currentHour = Integer.valueOf(currentDateTimeHourStr.split(":")[0]);

                // The stored key picks one string resource that holds the download time; with no
                // preference set, the _5 key is used.
                String backgroundDownloadConst = PrefUtil.getString("BACKGROUND_DOWNLOAD_TIME", "BACKGROUND_DOWNLOAD_TIME_5");
                int backgroundDownloadConstHour = 0;
                String backgroundDownloadTime = "";

                switch (backgroundDownloadConst) {
                    case "BACKGROUND_DOWNLOAD_TIME_5":
                        backgroundDownloadTime = receiver.context.getString(2131886594);
                        break;

                    case "BACKGROUND_DOWNLOAD_TIME_6":
                        backgroundDownloadTime = receiver.context.getString(2131886595);
                        break;

                    case "BACKGROUND_DOWNLOAD_TIME_7":
                        backgroundDownloadTime = receiver.context.getString(2131886596);
                        break;

                    case "BACKGROUND_DOWNLOAD_TIME_8":
                        backgroundDownloadTime = receiver.context.getString(2131886597);
                        break;

                    case "BACKGROUND_DOWNLOAD_TIME_9":
                        backgroundDownloadTime = receiver.context.getString(2131886598);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_10":
                        backgroundDownloadTime = receiver.context.getString(2131886575);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_11":
                        backgroundDownloadTime = receiver.context.getString(2131886576);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_12":
                        backgroundDownloadTime = receiver.context.getString(2131886577);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_13":
                        backgroundDownloadTime = receiver.context.getString(2131886578);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_14":
                        backgroundDownloadTime = receiver.context.getString(2131886579);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_15":
                        backgroundDownloadTime = receiver.context.getString(2131886580);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_16":
                        backgroundDownloadTime = receiver.context.getString(2131886581);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_17":
                        backgroundDownloadTime = receiver.context.getString(2131886582);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_18":
                        backgroundDownloadTime = receiver.context.getString(2131886583);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_19":
                        backgroundDownloadTime = receiver.context.getString(2131886584);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_20":
                        backgroundDownloadTime = receiver.context.getString(2131886585);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_21":
                        backgroundDownloadTime = receiver.context.getString(2131886586);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_22":
                        backgroundDownloadTime = receiver.context.getString(2131886587);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_23":
                        backgroundDownloadTime = receiver.context.getString(2131886588);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_24":
                        backgroundDownloadTime = receiver.context.getString(2131886589);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_25":
                        backgroundDownloadTime = receiver.context.getString(2131886590);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_26":
                        backgroundDownloadTime = receiver.context.getString(2131886591);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_27":
                        backgroundDownloadTime = receiver.context.getString(2131886592);
                        break;
                    case "BACKGROUND_DOWNLOAD_TIME_28":
                        backgroundDownloadTime = receiver.context.getString(2131886593);
                        break;
                    // Any key not listed falls back to the same resource as
                    // BACKGROUND_DOWNLOAD_TIME_6.
                    default: {
                        backgroundDownloadTime = receiver.context.getString(2131886595);
                        break;
                    }
                }

                String[] backgroundDownloadTimeArray = backgroundDownloadTime.split(":");

                // Only the text before the first colon is used, as the hour. A non-numeric value
                // throws NumberFormatException, which the ParseException handler below does not
                // catch.
                backgroundDownloadConstHour = Integer.valueOf(backgroundDownloadTimeArray[0]);

                // The modulo lets hours past 23 stand for the next morning: a parsed hour of 26
                // matches currentHour 2, and 24 matches 0.
                if (currentHour == backgroundDownloadConstHour % 24) {
                    // Early-morning hours still belong to the previous day's issue
                    if (currentHour >= 0 && currentHour <= 4) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(apiDateTime);
                        // A match at 00:00 to 04:59 sends the calendar date before the API time's
                        // own date.
                        calendar.add(Calendar.DATE, -1);
                        apiDateTime = calendar.getTime();
                    }

                    DateFormat format5 = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);
                    // Only the date part of the API time, shifted or not, is sent, as yyyy-MM-dd.
                    String dataPublishDate = format5.format(apiDateTime);


                    final Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("EXTRA_DATA_PUBLISH_DATE", dataPublishDate.toString());

                    // Data.Builder.putAll takes a Map<String, Object>, hence the copy of the
                    // string map.
                    Data params = new Data.Builder().putAll(new HashMap<String, Object>(paramMap)).build();
                    OneTimeWorkRequest downloadDefault = new OneTimeWorkRequest.Builder(DownloadWorker.class).setInputData(params).build();
                    // WorkManager runs DownloadWorker once, with the publish date as input under
                    // EXTRA_DATA_PUBLISH_DATE.
                    WorkManager.getInstance(receiver.context).enqueue(downloadDefault);
                }
            }
        } catch (ParseException e) {
            // If either time fails to parse, the handler ends after logging and starts no task.
            e.printStackTrace();
        }
    }
}
