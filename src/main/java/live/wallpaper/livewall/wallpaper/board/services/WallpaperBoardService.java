/*
 * Once started, it runs HeaderUpdater every refresh duration and reschedules itself each time,
 * until the service is destroyed.
 */
package live.wallpaper.livewall.wallpaper.board.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import wallboard.core.app.base.common.preferences.AppPrefs;
import wallboard.core.app.base.common.tasks.HeaderUpdater;

/**
 * While running, fetches the catalogue again every refresh duration of the settings.
 */
public class WallpaperBoardService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            HeaderUpdater.getInstance(WallpaperBoardService.this).start();
            schedule();
        }
    };

    private void schedule() {
        // Removing first keeps a single pending update even when onStartCommand runs again.
        handler.removeCallbacks(update);
        // Stored minutes times 60,000 in long arithmetic: 60 minutes gives 3,600,000 ms. The
        // duration is read again on each cycle, so a changed setting takes effect from the next
        // schedule.
        handler.postDelayed(update, AppPrefs.getInstance(this).getRefreshDuration() * 60000L);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        schedule();
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then schedules again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(update);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
