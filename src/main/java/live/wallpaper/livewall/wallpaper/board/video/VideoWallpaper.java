/*
 * A live-wallpaper service that loops a video on the wallpaper surface with MediaPlayer, plus the
 * helper that makes it the system wallpaper. The video path is a static field shared by the
 * service and setLiveWallpaper. The constructor loads the saved path from WallpaperPrefs, and
 * setLiveWallpaper replaces it. Each engine builds its player when the surface is created, pauses
 * and resumes it on visibility changes, and releases it when the surface goes away. A broadcast
 * switches it between muted and full volume. If this wallpaper is already active, setLiveWallpaper
 * only sets needsReload, and the next engine to become visible reloads the new path.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;

public class VideoWallpaper extends WallpaperService {
    /**
     * Static, so within one process a path set by setLiveWallpaper is what the engines load next.
     */
    private static String videoPath;
    /**
     * Counts load failures for the whole process. It is incremented before being logged, so the
     * first failure logs 1.
     */
    public static int loadErrorCount = 0;
    /**
     * Set when a new path is chosen while this wallpaper is already active, and cleared by the
     * next engine to become visible.
     */
    private static boolean needsReload = false;

    private static boolean isOwnWallpaperActive(Context context) {
        // The result is null when a static wallpaper is set, which is never treated as ours.
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        if (wallpaperInfo != null) {
            // Any live wallpaper from this package counts as ours, whichever service class it
            // uses.
            return wallpaperInfo.getPackageName().equals(context.getPackageName());
        }
        return false;
    }

    public boolean canHandleIntent(Context context, String action) {
        // Counts the activities that can take the action, so the direct-change intent is used only
        // when something can handle it.
        int size = context.getApplicationContext().getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).size();
        if (size > 0) {
            return true;
        }
        return false;
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Each call returns a new engine, and the system may keep several at once, such as a
        // preview alongside the active wallpaper.
        return new WallpaperEngine();
    }

    class WallpaperEngine extends WallpaperService.Engine {
        /**
         * Null until the surface exists, after a failed load or reload, and after the surface is
         * destroyed.
         */
        private MediaPlayer mediaPlayer;
        private VolumeReceiver volumeReceiver;

        WallpaperEngine() {
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Listens for this app-defined action. The receiver is registered per engine and
            // removed in onDestroy, so each registration has a matching unregister.
            IntentFilter intentFilter = new IntentFilter("live.wallpaper.livewall.videowallpager");
            volumeReceiver = new VolumeReceiver();
            VideoWallpaper.this.registerReceiver(volumeReceiver, intentFilter);
        }

        @Override
        public void onDestroy() {
            // Must pair with the registration in onCreate, because unregistering a receiver that
            // was never registered throws.
            VideoWallpaper.this.unregisterReceiver(volumeReceiver);
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
            // Playback follows the surface lifetime: the player is built here and released in
            // onSurfaceDestroyed.
            startPlayback(surfaceHolder);
        }

        private void startPlayback(SurfaceHolder surfaceHolder) {
            // A saved path that is non-empty and usable is played; otherwise the bundled default
            // video is looped.
            if (!TextUtils.isEmpty(VideoWallpaper.videoPath) && AppUtils.isFileUsable(VideoWallpaper.videoPath)) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(surfaceHolder.getSurface());
                // On a playback error, the same player is reset and reloaded from videoPath with
                // the current speed and sound settings. If the reload throws, the player is
                // released and set to null, and later visibility changes only log that.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Integer.MIN_VALUE equals the platform's MEDIA_ERROR_SYSTEM code. For
                        // this error the file is logged as unsupported and no reload is tried.
                        if (extra == Integer.MIN_VALUE) {
                            AdEvents.logEvent("media_not_support2:" + videoPath);
                            return false;
                        }
                        AdEvents.logEvent("play_err2:" + what + "," + extra);
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(videoPath);
                            mediaPlayer.setLooping(true);
                            // Speed needs PlaybackParams, which exist only from API 23. A failure
                            // to set it is logged and playback setup continues.
                            if (Build.VERSION.SDK_INT >= 23) {
                                try {
                                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(WallpaperPrefs.getInstance().getVideoSpeed()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AdEvents.logEvent("lockerSetSpeedFail2");
                                }
                            }
                            if (WallpaperPrefs.getInstance().isSoundOn()) {
                                mediaPlayer.setVolume(1.0f, 1.0f);
                            } else {
                                mediaPlayer.setVolume(0.0f, 0.0f);
                            }
                            mediaPlayer.prepare();
                            mp.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        return false;
                    }
                });
                // Only IOException is caught. The failure is counted, logged and shown to the
                // user, and the player is released.
                try {
                    // Setup order matters: the data source first, then looping, speed and volume,
                    // then the blocking prepare, and only then start.
                    mediaPlayer.setDataSource(VideoWallpaper.videoPath);
                    mediaPlayer.setLooping(true);
                    if (Build.VERSION.SDK_INT >= 23) {
                        try {
                            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(WallpaperPrefs.getInstance().getVideoSpeed()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AdEvents.logEvent("lockerSetSpeedFail3");
                        }
                    }
                    if (WallpaperPrefs.getInstance().isSoundOn()) {
                        mediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        mediaPlayer.setVolume(0.0f, 0.0f);
                    }
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    AdEvents.logLoadError(++VideoWallpaper.loadErrorCount);
                    Toast.makeText(VideoWallpaper.this.getApplicationContext(), VideoWallpaper.this.getApplication().getString(R.string.load_video_err), Toast.LENGTH_SHORT).show();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } else {
                // MediaPlayer.create returns a player already prepared from the raw resource, so
                // start follows without prepare. Playback speed is not applied to the default
                // video.
                mediaPlayer = MediaPlayer.create(VideoWallpaper.this, R.raw.default_v);
                mediaPlayer.setSurface(surfaceHolder.getSurface());
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (extra == Integer.MIN_VALUE) {
                            AdEvents.logEvent("media_not_support1:" + videoPath);
                            return false;
                        }
                        AdEvents.logEvent("play_err1:" + what + ","+extra);
                        mediaPlayer.reset();
                        try {
                            // After reset the player is idle, so the raw resource is set again
                            // through a file descriptor before prepare.
                            mediaPlayer.setDataSource(getResources().openRawResourceFd(R.raw.default_v));
                            mediaPlayer.setLooping(true);
                            if (WallpaperPrefs.getInstance().isSoundOn()) {
                                mediaPlayer.setVolume(1.0f, 1.0f);
                            } else {
                                mediaPlayer.setVolume(0.0f, 0.0f);
                            }
                            mediaPlayer.prepare();
                            mp.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        return false;
                    }
                });
                mediaPlayer.setLooping(true);
                if (WallpaperPrefs.getInstance().isSoundOn()) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                } else {
                    mediaPlayer.setVolume(0.0f, 0.0f);
                }
                mediaPlayer.start();
                // Only this default-video branch logs the started event.
                AdEvents.logVideoStarted();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
            // Releasing here frees the decoder, and the next onSurfaceCreated builds a fresh
            // player.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // With no player (before a surface exists or after a failed load) the change is only
            // logged and nothing is restarted.
            if (mediaPlayer == null) {
                AdEvents.logEvent("mediaPlayer null");
            } else if (visible) {
                // needsReload is cleared before reloading, so only the first engine to become
                // visible after a change reloads.
                if (VideoWallpaper.needsReload) {
                    VideoWallpaper.needsReload = false;
                    // stop and then reset return the existing player to the idle state, so the new
                    // data source can be set on it.
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    // Installs the same reload-on-error behaviour as startPlayback, now reading
                    // the updated videoPath.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if (extra == Integer.MIN_VALUE) {
                                AdEvents.logEvent("media_not_support2:" + videoPath);
                                return false;
                            }
                            AdEvents.logEvent("play_err2:" + what + "," + extra);
                            mediaPlayer.reset();
                            try {
                                mediaPlayer.setDataSource(videoPath);
                                mediaPlayer.setLooping(true);
                                if (Build.VERSION.SDK_INT >= 23) {
                                    try {
                                        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(WallpaperPrefs.getInstance().getVideoSpeed()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AdEvents.logEvent("lockerSetSpeedFail2");
                                    }
                                }
                                if (WallpaperPrefs.getInstance().isSoundOn()) {
                                    mediaPlayer.setVolume(1.0f, 1.0f);
                                } else {
                                    mediaPlayer.setVolume(0.0f, 0.0f);
                                }
                                mediaPlayer.prepare();
                                mp.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            return false;
                        }
                    });
                    try {
                        mediaPlayer.setDataSource(VideoWallpaper.videoPath);
                        mediaPlayer.setLooping(true);
                        if (Build.VERSION.SDK_INT >= 23) {
                            try {
                                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(WallpaperPrefs.getInstance().getVideoSpeed()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                AdEvents.logEvent("lockerSetSpeedFail3");
                            }
                        }
                        if (WallpaperPrefs.getInstance().isSoundOn()) {
                            mediaPlayer.setVolume(1.0f, 1.0f);
                        } else {
                            mediaPlayer.setVolume(0.0f, 0.0f);
                        }
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        AdEvents.logLoadError(++VideoWallpaper.loadErrorCount);
                        Toast.makeText(VideoWallpaper.this.getApplicationContext(), VideoWallpaper.this.getApplication().getString(R.string.load_video_err), Toast.LENGTH_SHORT).show();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } else {
                    mediaPlayer.start();
                }
            } else {
                // Hiding pauses the player instead of releasing it, so becoming visible again
                // resumes from the same position.
                mediaPlayer.pause();
            }
        }


        /**
         * Handles the app-defined volume broadcast. It changes only the current player's volume,
         * so the stored sound preference decides the volume again at the next load.
         */
        class VolumeReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mediaPlayer != null) {
                    // action 257 mutes, 258 restores full volume
                    int action = intent.getIntExtra("action", -1);
                    // Any other value, including the default of -1 when the extra is missing, is
                    // ignored.
                    if (action != 257) {
                        if (action == 258) {
                            mediaPlayer.setVolume(1.0f, 1.0f);
                            return;
                        }
                        return;
                    }
                    mediaPlayer.setVolume(0.0f, 0.0f);
                    return;
                }
                // Broadcasts that arrive while no player exists are logged and dropped.
                AdEvents.logEvent("mp_null_rec");
            }
        }
    }

    /**
     * Stores the new path, then either refreshes this already active wallpaper or asks the system
     * to switch to it. Returns true once the dialog is shown or the system screen is launched, and
     * false only if launching throws. In both true cases the wallpaper is recorded as set and the
     * activity finishes, after the dialog closes in the first case.
     */
    public boolean setLiveWallpaper(Activity activity, String path) {
        videoPath = path;
        Context applicationContext = activity.getApplicationContext();

        if (isOwnWallpaperActive(applicationContext)) {
            Dialog applyingDialog = new ApplyingDialog(activity);
            applyingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
            applyingDialog.show();

            // Recorded as applied straight away, while the dialog is still showing its progress
            // step.
            WallpaperPrefs.getInstance().setWallSucceeded(true);
            // The running engine does not switch now; it loads the new path the next time it
            // becomes visible.
            needsReload = true;
            return true;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (canHandleIntent(activity, "android.service.wallpaper.CHANGE_LIVE_WALLPAPER")) {
            intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            String packageName = activity.getPackageName();
            String canonicalName = VideoWallpaper.class.getCanonicalName();
            // The extra names this service class so the system screen opens directly on this
            // wallpaper.
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(packageName, canonicalName));
        } else {
            // With no handler for the direct action, the generic live wallpaper chooser opens and
            // the user has to pick this wallpaper there; the fallback is logged.
            intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
            AdEvents.logEvent("set_wp_fail1");
        }
        try {
            // Success is recorded as soon as the system screen is launched, before the user
            // confirms anything there.
            activity.startActivity(intent);
            WallpaperPrefs.getInstance().setWallSucceeded(true);
            activity.finish();
            return true;
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.set_live_wp_err), Toast.LENGTH_SHORT).show();
            AdEvents.logEvent("set_wp_fail2");
            return false;
        }

    }

    /**
     * The system constructs the service, so the saved path is reloaded here. Any instance made in
     * app code also resets the static path to the saved one until setLiveWallpaper replaces it.
     */
    public VideoWallpaper() {
        videoPath = WallpaperPrefs.getInstance().getWallVideoPath();
    }
}
