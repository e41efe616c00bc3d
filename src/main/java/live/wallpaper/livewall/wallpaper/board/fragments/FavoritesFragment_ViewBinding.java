/*
 * Binds a FavoritesFragment's recycler view, empty-state image and toolbar by id, each cast to its
 * field's type. A missing id makes the lookup throw with the quoted field name in its message.
 */
package live.wallpaper.livewall.wallpaper.board.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import live.wallpaper.livewall.R;

public class FavoritesFragment_ViewBinding implements Unbinder {
    public FavoritesFragment_ViewBinding(FavoritesFragment target, View source) {
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mFavoriteEmpty = Utils.findRequiredViewAsType(source, R.id.favorite_empty, "field 'mFavoriteEmpty'", ImageView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
    }
}
