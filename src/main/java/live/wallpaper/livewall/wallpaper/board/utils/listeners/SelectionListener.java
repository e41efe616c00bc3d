/*
 * Receives the MenuItem that was selected, through onSelected.
 */
package live.wallpaper.livewall.wallpaper.board.utils.listeners;

import android.view.MenuItem;

public interface SelectionListener {

    void onSelected(MenuItem menuItem);
}
