package live.wallpaper.livewall.wallpaper.board.fragments;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import wallboard.app.core.ui.main.tasks.WallpapersLoader;

import live.wallpaper.livewall.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Its three view fields are filled by LatestFragment_ViewBinding from the ids recyclerview, swipe
 * and progress.
 */
public class LatestFragment extends Fragment implements WallpapersLoader.Listener {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipe;
    @BindView(R.id.progress)
    MaterialProgressBar mProgress;
}
