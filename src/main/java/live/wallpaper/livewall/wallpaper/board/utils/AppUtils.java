/*
 * Stateless static helpers for network state, dp-to-pixel conversion, file and directory checks,
 * and starting outside activities without throwing when nothing can handle them.
 */
package live.wallpaper.livewall.wallpaper.board.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Small helpers for network state, sizes, files and outside intents.
 */
public class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static float dpToPx(float dp) {
        // Uses the system display density, not a context's: 10 dp at a density of 2.75 is 27.5 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** A readable, non-empty file. */
    public static boolean isFileUsable(String path) {
        File file = new File(path);
        // A directory, an unreadable file and a 0-byte file all return false.
        return file.isFile() && file.canRead() && file.length() > 0;
    }

    /** Opens the app's page in the store app, or in the browser when there is no store app. */
    public static void openMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Falls back to the web page through startActionIntent, which logs instead of throwing
            // if nothing handles that either.
            startActionIntent(context, Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=" + packageName, null);
        }
    }

    /** Starts the action on the uri, in the given package when one is named. */
    public static void startActionIntent(Context context, String action, String uri, String packageName) {
        Intent intent = new Intent(action, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a null package, any app that handles the action may answer.
        if (packageName != null) intent.setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("AppUtils", "no activity for " + action + " " + uri);
        }
    }

    /** The bytes of every file under the directory; 0 for a missing one. */
    public static long getDirectorySize(File directory) {
        // listFiles also returns null for a plain file or an I/O error, and both of these count as
        // 0.
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) return 0;
        long size = 0;
        // Recurses into subdirectories and adds each file's length.
        for (File file : files) size += file.isDirectory() ? getDirectorySize(file) : file.length();
        return size;
    }

    public static boolean isActionAvailable(Context context, String action) {
        // True when at least one activity handles a bare intent with this action and no data.
        return !context.getPackageManager().queryIntentActivities(new Intent(action), 0).isEmpty();
    }
}
