/*
 * Connects a battery fraction to the wave view and the full-charge background. The level goes
 * straight to WaveView, while pause and resume stop and start its animation loop.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import android.view.View;

/**
 * Drives the charging screen's wave: up to the battery level, with the full background at 100%.
 */
public class BatteryWaveController {

    private final WaveView waveView;
    private final View fullBg;

    public BatteryWaveController(WaveView waveView, View fullBg) {
        this.waveView = waveView;
        this.fullBg = fullBg;
    }

    /** The level from 0 to 1. */
    public void setLevel(float level) {
        waveView.setLevel(level);
        // The background shows only at 1 or above; 0.99 keeps it hidden.
        fullBg.setVisibility(level >= 1 ? View.VISIBLE : View.GONE);
    }

    public void pause() {
        waveView.setRunning(false);
    }

    public void resume() {
        waveView.setRunning(true);
    }
}
