/*
 * One shared instance. start() reads the server url from remote config once, then on the thread
 * pool downloads the JSON, parses it and replaces the saved catalogue. The result is posted to the
 * main looper, where the running flag clears and every registered listener hears it. The flag and
 * the list have no locking, so calling start() and the listener methods from the main thread keeps
 * that state on one thread.
 */
package wallboard.core.app.base.common.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import wallboard.core.app.base.common.databases.Database;
import wallboard.core.app.base.common.items.Wallpaper;
import wallboard.core.app.base.common.state.HeaderState;

/**
 * Fetches the catalogue JSON from the resource server in the background and saves it to the
 * database. Listeners hear true on the main thread when it was saved, false when the fetch or the
 * JSON failed; the saved catalogue then stays as it was.
 */
public class HeaderUpdater {

    private static HeaderUpdater instance;
    private final Context context;
    /**
     * A plain list with no synchronization, read on the main thread when results are delivered.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by start() and cleared only in the main-thread result post, so a second start() before
     * delivery returns at once.
     */
    private boolean running;

    private HeaderUpdater(Context context) {
        this.context = context;
    }

    public static synchronized HeaderUpdater getInstance(Context context) {
        if (instance == null) instance = new HeaderUpdater(context.getApplicationContext());
        return instance;
    }

    public void addListener(Listener listener) {
        // Duplicates are ignored, so each listener hears a result once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Does nothing while a fetch is running. */
    public void start() {
        if (running) return;
        running = true;
        // Remote config is read only while the url is unset. After that, later config values are
        // ignored for the rest of the process.
        if (HeaderState.currentUrl == null) {
            HeaderState.currentUrl = FirebaseRemoteConfig.getInstance().getString("res_server");
        }
        // The url is captured before the background task starts, so a later change to currentUrl
        // does not affect this fetch.
        final String url = HeaderState.currentUrl;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            boolean saved;
            try {
                // Any failure here, whether network, HTTP status, JSON or the save itself, lands
                // in the catch, and the previous catalogue stays.
                Database.getInstance(context).saveWallpapers(parse(fetch(url)));
                saved = true;
            } catch (Exception e) {
                Log.e("HeaderUpdater", "catalogue fetch failed: " + e);
                saved = false;
            }
            final boolean success = saved;
            handler.post(() -> {
                running = false;
                // Loops over a copy, so a listener may remove itself inside its callback without a
                // ConcurrentModificationException.
                for (Listener listener : new ArrayList<>(listeners)) listener.onHeaderUpdated(success);
            });
        });
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15000 ms, that is 15 s, for connecting and for each read, so a stalled server fails
        // instead of holding the pool thread indefinitely.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200 becomes an exception that carries the code, for example
            // "HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop. A blocking read into a
                // non-empty buffer does not return 0.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                // Decoded as UTF-8 whatever charset the response declares.
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs even when the status check throws, so the connection is always released.
            connection.disconnect();
        }
    }

    /** {"wallpapers": [{"name", "url", "thumbUrl", "locked", "sku"}, ...]} */
    private static List<Wallpaper> parse(String json) throws Exception {
        // name and url are required, and a missing one throws and fails the whole list. thumbUrl,
        // locked and sku fall back to the optString and optBoolean defaults, and locked becomes
        // false when it is absent.
        JSONArray array = new JSONObject(json).getJSONArray("wallpapers");
        List<Wallpaper> wallpapers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            wallpapers.add(Wallpaper.builder().name(item.getString("name")).url(item.getString("url"))
                    .thumbUrl(item.optString("thumbUrl")).locked(item.optBoolean("locked")).sku(item.optString("sku")).build());
        }
        return wallpapers;
    }

    public interface Listener {
        void onHeaderUpdated(boolean success);
    }
}
