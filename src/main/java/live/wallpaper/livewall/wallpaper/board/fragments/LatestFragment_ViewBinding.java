package live.wallpaper.livewall.wallpaper.board.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.b.a_2;

import live.wallpaper.livewall.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Assigns LatestFragment's view fields. Each id must exist in source with the class given here.
 */
public class LatestFragment_ViewBinding implements Unbinder {
    public LatestFragment_ViewBinding(LatestFragment target, View source) {
        target.mRecyclerView = a_2.c(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipe = a_2.c(source, R.id.swipe, "field 'mSwipe'", SwipeRefreshLayout.class);
        target.mProgress = a_2.c(source, R.id.progress, "field 'mProgress'", MaterialProgressBar.class);
    }
}
