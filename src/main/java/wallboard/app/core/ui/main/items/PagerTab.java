/*
 * Holds one page's icon, fragment and title, all fixed at construction. Only the fragment can be
 * read back, through its getter.
 */
package wallboard.app.core.ui.main.items;

import androidx.fragment.app.Fragment;

/**
 * A page of the collection's pager: its icon, fragment and title.
 */
public class PagerTab {

    private final int icon;
    private final Fragment fragment;
    private final String title;

    public PagerTab(int icon, Fragment fragment, String title) {
        this.icon = icon;
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
