package live.wallpaper.livewall.wallpaper.board.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.a_2;

import live.wallpaper.livewall.R;

/**
 * Fills the three FavoritesFragment fields from the views with matching ids in source.
 */
public class FavoritesFragment_ViewBinding implements Unbinder {
    public FavoritesFragment_ViewBinding(FavoritesFragment target, View source) {
        target.mRecyclerView = a_2.c(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mFavoriteEmpty = a_2.c(source, R.id.favorite_empty, "field 'mFavoriteEmpty'", ImageView.class);
        target.mToolbar = a_2.c(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }
}
