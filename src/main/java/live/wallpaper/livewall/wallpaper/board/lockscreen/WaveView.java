/*
 * Draws a filled sine wave rising from the bottom edge to a fraction of the view's height given by
 * level, from 0 to 1. While running, a self-posting tick every 16 ms advances the phase and
 * redraws, so the wave slides sideways.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave filled from the bottom up to the level, moving sideways while running.
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float level;
    private float phase;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            phase += 0.08f;
            invalidate();
            // Posts itself again only while running; after setRunning(false) the chain ends.
            if (running) postDelayed(this, 16);
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xAA26C6DA);
    }

    public void setLevel(float level) {
        this.level = level;
        invalidate();
    }

    public void setRunning(boolean running) {
        this.running = running;
        // Removing any pending tick before posting keeps at most one queued, so repeated resume
        // calls do not speed up the wave.
        removeCallbacks(tick);
        if (running) postDelayed(tick, 16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: height 1000 and level 0.3 put the wave's mean line at y = 700, with an
        // amplitude of 2% of the height, which is 20 px.
        float top = height * (1 - level);
        float amplitude = height * 0.02f;
        path.reset();
        path.moveTo(0, height);
        // Samples every 8 px. One full sine period spans the width, and the last point is joined
        // down to the bottom-right corner to close the fill.
        for (int x = 0; x <= width; x += 8) {
            path.lineTo(x, top + amplitude * (float) Math.sin(phase + x * 2 * Math.PI / width));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
