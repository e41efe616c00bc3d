/*
 * Draws a battery icon: a fill bar rising from the bottom, an outline, a cap band on top, and a
 * bolt while charging. setProgress and setCharging post their changes to the view's thread.
 * setProgress also rebuilds every rectangle from the current size and then redraws. onDraw paints
 * nothing until a positive level has been set, so the rectangles are never read while still null.
 */
package live.wallpaper.livewall.wallpaper.board.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.AppUtils;

public class BatteryIconView extends View {
    private Paint borderPaint;
    private Paint capPaint;
    private RectF outerRect;
    private RectF capRect;
    private RectF fillRect;

    private boolean charging;
    /**
     * The -1 start keeps onDraw idle until setProgress builds the rectangles; a level of 0 also
     * draws nothing.
     */
    private float progress = -1;

    private Paint fillPaint;

    private Bitmap boltBitmap;
    private Rect topBoltBounds;
    private Rect bottomBoltBounds;
    private Paint lightBoltPaint;
    private Paint darkBoltPaint;

    public BatteryIconView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(AppUtils.dpToPx(1f));
        borderPaint.setColor(Color.WHITE);

        capPaint = new Paint();
        capPaint.setAntiAlias(true);
        capPaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.LTGRAY);
        fillPaint.setStyle(Paint.Style.FILL);

        boltBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.thunder);
        darkBoltPaint = new Paint();
        // SRC_IN keeps the bolt's alpha shape but replaces its colour, giving a black copy and a
        // white copy.
        darkBoltPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
        lightBoltPaint = new Paint();
        lightBoltPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (progress > 0) {
            canvas.drawRect(fillRect, fillPaint);
            canvas.drawRect(outerRect, borderPaint);
            canvas.drawRect(capRect, capPaint);

            if (charging) {
                // Source and destination are the same Rect, so each bolt half is drawn at matching
                // view pixels: light above the fill, dark over it.
                canvas.drawBitmap(boltBitmap, topBoltBounds, topBoltBounds, lightBoltPaint);
                canvas.drawBitmap(boltBitmap, bottomBoltBounds, bottomBoltBounds, darkBoltPaint);
            }
        }
    }

    public void setCharging(final boolean charging) {
        post(new Runnable() {
            @Override
            public void run() {
                // Posting makes the call usable from any thread; the flag changes only when the
                // queued runnable runs.
                BatteryIconView.this.charging = charging;
                invalidate();
            }
        });
    }

    public void setProgress(final int progress) {
        post(new Runnable() {
            @Override
            public void run() {
                BatteryIconView.this.progress = progress / 100f;

                // The thresholds test the raw percent: below 15, from 15 to 29, and 30 or more
                // each pick a different fill colour.
                if (progress < 15) {
                    fillPaint.setColor(0xFFFF5353);
                } else if (progress < 30) {
                    fillPaint.setColor(0xFFFFA853);
                } else {
                    fillPaint.setColor(0xFFFCFCFC);
                }

                float borderWidth = AppUtils.dpToPx(1f);
                // Size is read when this runs, and nothing rebuilds the rectangles on a later
                // resize.
                int width = BatteryIconView.this.getWidth();
                int height = BatteryIconView.this.getHeight();
                // The outline starts at borderWidth, under the cap band from 0 to borderWidth; its
                // other sides are inset by half the centred stroke.
                outerRect = new RectF(borderWidth / 2f, borderWidth, width - borderWidth / 2f, height - borderWidth / 2f);
                capRect = new RectF(width * 0.25f, 0, width * 0.75f, borderWidth);
                // With height 100, borderWidth 2 and progress 0.5, the top is 98 - 96 * 0.5 = 50,
                // so the fill spans 50 to 98.
                fillRect = new RectF(0, (height - borderWidth) - (height - borderWidth * 2) * BatteryIconView.this.progress, width, (height - borderWidth));

                // The bolt is split at the fill level so each part is tinted against its background.
                int bottomBolt = (int) ((height - borderWidth) * BatteryIconView.this.progress);
                // With the same numbers, bottomBolt is (int)(98 * 0.5) = 49, so the split sits at
                // y = 51.
                topBoltBounds = new Rect(0, 0, width, height - bottomBolt);
                bottomBoltBounds = new Rect(0, height - bottomBolt, width, height);

                invalidate();
            }
        });
    }
}
