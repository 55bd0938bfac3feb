/*
 * Runnable that downloads a URL with a GET request, reads the body as UTF-8, removes a
 * sdk_handler(...) call wrapper and parses what remains as a JSON array. The array goes to
 * ArticleAdapter.loadTextCreative together with the header, footer, container and index it was
 * built with. An empty body or any exception hides the footer instead. The connection is closed on
 * every path. The call blocks on network I/O, which Android forbids on the main thread.
 */
package app.ui.list;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public final class JsonFetchTask implements Runnable {
    public final ArticleAdapter owner;
    public final String url;
    public final TextView headerView;
    public final TextView footerView;
    public final LinearLayout container;
    public final int index;

    public JsonFetchTask(ArticleAdapter owner, String url, TextView headerView, TextView footerView, LinearLayout container, int index) {
        this.owner = owner;
        this.url = url;
        this.headerView = headerView;
        this.footerView = footerView;
        this.container = container;
        this.index = index;
    }

    public final void run() {
        TextView footerView = this.footerView;
        StringBuffer stringBuffer = new StringBuffer("");
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"))) {
                // readLine drops line terminators, so the lines are joined with no separators; a
                // JSON body split across lines still parses.
                String readLine = bufferedReader.readLine();
                while (readLine != null) {
                    stringBuffer.append(readLine);
                    readLine = bufferedReader.readLine();
                }
            }
            String response = stringBuffer.toString();
            if (response != null && !response.isEmpty()) {
                // strip the JSONP wrapper before parsing
                String body = response;
                // Example: sdk_handler([{"a":1}]); gives start 0 and end at the last ')', leaving
                // [{"a":1}]. Text after that ')', such as the ';', is dropped. Without the wrapper
                // the body is parsed unchanged, and invalid JSON throws into the catch below.
                int start = body.indexOf("sdk_handler(");
                int end = body.lastIndexOf(')');
                if (start >= 0 && end > start) {
                    body = body.substring(start + "sdk_handler(".length(), end);
                }
                JSONArray jsonArray = new JSONArray(body);
                ArticleAdapter articleAdapter = this.owner;
                TextView header = this.headerView;
                TextView footer = this.footerView;
                LinearLayout layout = this.container;
                int position = this.index;
                ArticleAdapter.loadTextCreative(articleAdapter, jsonArray, header, footer, layout, position);
                return;
            }
            // 8 is View.GONE, so an empty response removes the footer from layout.
            footerView.setVisibility(8);
        } catch (Exception e) {
            e.toString();
            // Any failure, whether connection, read or JSON parse, hides the footer the same way
            // as an empty response.
            footerView.setVisibility(8);
        } finally {
            // Runs after the early return as well, so the connection is released after a
            // successful parse too.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
}
