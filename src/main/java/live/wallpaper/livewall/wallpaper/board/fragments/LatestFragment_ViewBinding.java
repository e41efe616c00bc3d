/*
 * Fills LatestFragment's grid, swipe layout and progress bar fields by id, casting each to its
 * field's type. The lookup throws, naming the field, if the layout lacks an id, so after binding
 * refresh and onWallpapersLoaded can rely on these fields.
 */
package live.wallpaper.livewall.wallpaper.board.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import live.wallpaper.livewall.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LatestFragment_ViewBinding implements Unbinder {
    public LatestFragment_ViewBinding(LatestFragment target, View source) {
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipe'", SwipeRefreshLayout.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", MaterialProgressBar.class);
    }

    @Override
    public void unbind() {
    }
}
