/*
 * Binds each catalogue entry to a grid cell. Thumbnails load through the image loader with the
 * default options. The favourite toggle flips the in-memory entry and writes the flag to Database
 * at once. The adapter keeps the list it was given without copying it, so the owner of that list
 * must notify the adapter of changes.
 */
package wallboard.core.app.base.common.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.utils.ImageConfig;
import live.wallpaper.livewall.wallpaper.board.video.PPreviewActivity;
import wallboard.core.app.base.common.databases.Database;
import wallboard.core.app.base.common.items.Wallpaper;

/**
 * The wallpapers grid: thumbnail, name, a mark on locked ones and a favourite toggle. A tap opens
 * the preview; taps are ignored until that preview closes and sets {@link #clickable} back.
 */
public class WallpapersAdapter extends RecyclerView.Adapter<WallpapersAdapter.ViewHolder> {

    /**
     * Static, so one flag guards every adapter instance. A tap clears it, and nothing in this
     * class sets it back.
     */
    public static boolean clickable = true;
    private final Context context;
    private final List<Wallpaper> wallpapers;

    public WallpapersAdapter(Context context, List<Wallpaper> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_latest_item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Wallpaper wallpaper = wallpapers.get(position);
        holder.name.setText(wallpaper.getName());
        // The lock shows only when locked is true and unlocked is false. Locked and unlocked, or
        // not locked at all, both hide it.
        holder.lock.setVisibility(wallpaper.isLocked() && !wallpaper.isUnlocked() ? View.VISIBLE : View.GONE);
        holder.favorite.setSelected(wallpaper.isFavorite());
        // Builds a new options object on each bind from the same shared defaults.
        ImageLoader.getInstance().displayImage(wallpaper.getThumbUrl(), holder.image, ImageConfig.getDefaultImageOptions().build());
        // Listeners are replaced on every bind, so a recycled holder always acts on the entry it
        // now shows, captured as the final wallpaper.
        holder.itemView.setOnClickListener(v -> {
            if (!clickable) return;
            clickable = false;
            // Only the url goes to the preview, as the "url" extra.
            context.startActivity(new Intent(context, PPreviewActivity.class).putExtra("url", wallpaper.getUrl()));
        });
        holder.favorite.setOnClickListener(v -> {
            // The entry is flipped first, then the same value is written to the row with this url
            // and shown on the button. A url with no row leaves the database unchanged while the
            // screen still shows the change.
            wallpaper.setFavorite(!wallpaper.isFavorite());
            Database.getInstance(context).setWallpaperFavorite(wallpaper.getUrl(), wallpaper.isFavorite());
            v.setSelected(wallpaper.isFavorite());
        });
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    /**
     * Finds the four child views once per inflated cell, so binding never searches the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView name;
        final View lock;
        final View favorite;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            lock = view.findViewById(R.id.lock);
            favorite = view.findViewById(R.id.favorite);
        }
    }
}
