/*
 * A VideoView that, after the normal measure pass, sets its measured size straight from the two
 * measure-spec values it was given, replacing the size VideoView chose for the video.
 */
package live.wallpaper.livewall.wallpaper.board.video;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
