/*
 * Keeps an image view's height tied to its width by an integer width:height ratio. The ratio is
 * read from the widthRatio and heightRatio attributes, with 16:9 as the default.
 */
package live.wallpaper.livewall.wallpaper.board.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import live.wallpaper.livewall.R;

public class HeaderView extends AppCompatImageView {

    private int ratioWidth;
    private int ratioHeight;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderView);
        try {
            ratioWidth = a.getInteger(R.styleable.HeaderView_widthRatio, 16);
            ratioHeight = a.getInteger(R.styleable.HeaderView_heightRatio, 9);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    /**
     * Applies the new ratio to the last measured width at once. requestLayout then lets onMeasure
     * recompute the height from the parent's spec.
     */
    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        double divide = getMeasuredWidth() / ratioWidth * ratioHeight;
        setMeasuredDimension(getMeasuredWidth(), Double.valueOf(divide).intValue());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The integer division runs before the multiply: a width of 1080 at 16:9 gives 1080 / 16 =
        // 67, and 67 * 9 = 603. ratioWidth must not be zero.
        double divide = MeasureSpec.getSize(widthMeasureSpec) / ratioWidth * ratioHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Double.valueOf(divide).intValue());
    }
}
