/*
 * Builds a two-column grid of wallpapers that loads when its view is created and again on demand.
 * refresh shows the progress bar and starts a WallpapersLoader; its onWallpapersLoaded callback
 * hides the bar and installs a fresh WallpapersAdapter. A swipe subscribes to the shared
 * HeaderUpdater and starts it. onHeaderUpdated stops the spinner and calls refresh, and
 * onDestroyView unsubscribes.
 */
package live.wallpaper.livewall.wallpaper.board.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import wallboard.app.core.ui.main.tasks.WallpapersLoader;

import wallboard.core.app.base.common.adapters.WallpapersAdapter;
import wallboard.core.app.base.common.items.Wallpaper;
import wallboard.core.app.base.common.tasks.HeaderUpdater;

import live.wallpaper.livewall.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The wallpapers grid. Its three view fields are filled by LatestFragment_ViewBinding from the ids
 * recyclerview, swipe and progress. A swipe fetches the catalogue again.
 */
public class LatestFragment extends Fragment implements WallpapersLoader.Listener, HeaderUpdater.Listener {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe)
    SwipeRefreshLayout mSwipe;
    @BindView(R.id.progress)
    MaterialProgressBar mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mSwipe.setOnRefreshListener(() -> {
            HeaderUpdater updater = HeaderUpdater.getInstance(getActivity());
            updater.addListener(this);
            updater.start();
        });
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removed before the views are torn down, so a later update from the shared updater does
        // not reach this fragment.
        HeaderUpdater.getInstance(getActivity()).removeListener(this);
        super.onDestroyView();
    }

    /** Shows the progress and loads the saved wallpapers again. */
    public void refresh() {
        // mProgress is null until ButterKnife binds it in onCreateView, so an early call from
        // CollectionFragment.refreshWallpapers does nothing.
        if (mProgress == null) return;
        mProgress.setVisibility(View.VISIBLE);
        new WallpapersLoader(getActivity(), this).start();
    }

    @Override
    public void onWallpapersLoaded(List<Wallpaper> wallpapers) {
        // The load may finish after the fragment has left its activity or lost its view; the
        // result is then dropped.
        if (getActivity() == null || mRecyclerView == null) return;
        mProgress.setVisibility(View.GONE);
        mRecyclerView.setAdapter(new WallpapersAdapter(getActivity(), wallpapers));
    }

    @Override
    public void onHeaderUpdated(boolean success) {
        if (mSwipe == null) return;
        // The success flag is ignored: the spinner stops and the list reloads either way.
        mSwipe.setRefreshing(false);
        refresh();
    }
}
