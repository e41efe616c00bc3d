package live.wallpaper.livewall.wallpaper.board.utils.listeners;

import e.a.a.d.a.d.f_2;

/**
 * Receives the menu item the user selected.
 */
public interface SelectionListener {

    void onSelected(f_2 menuItem);
}
