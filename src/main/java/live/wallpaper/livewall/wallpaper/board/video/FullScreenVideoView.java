package live.wallpaper.livewall.wallpaper.board.video;

import android.content.Context;
import android.util.AttributeSet;

import e.a.a.c.a_2;

public class FullScreenVideoView extends a_2 {

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the superclass's measured size with the incoming spec values.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
