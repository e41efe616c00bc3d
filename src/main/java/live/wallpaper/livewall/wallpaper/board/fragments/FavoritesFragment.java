/*
 * Reads the favourite wallpapers from the database once, when the view is created, and shows them
 * in a two-column grid. The empty picture is visible only when that list is empty.
 */
package live.wallpaper.livewall.wallpaper.board.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.listeners.ActionCallback;
import wallboard.core.app.base.common.adapters.WallpapersAdapter;
import wallboard.core.app.base.common.databases.Database;
import wallboard.core.app.base.common.items.Wallpaper;

/**
 * The wallpapers marked favourite, or the empty picture when there are none.
 */
public class FavoritesFragment extends Fragment {
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.favorite_empty)
    ImageView mFavoriteEmpty;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        // Binds the annotated fields to views in this layout; it must run before any of them is
        // used below.
        ButterKnife.bind(this, view);
        mToolbar.setNavigationOnClickListener(v -> ((ActionCallback) getActivity()).onAction());
        // Read once here and handed to the adapter; nothing in this fragment reloads it, so
        // favourites changed elsewhere show only when the view is created again.
        List<Wallpaper> favorites = Database.getInstance(getActivity()).getFavoriteWallpapers();
        // Example: zero favourites makes the picture VISIBLE over an empty grid; one or more sets
        // it GONE so it takes no space.
        mFavoriteEmpty.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerView.setAdapter(new WallpapersAdapter(getActivity(), favorites));
        return view;
    }
}
