/*
 * Binds the ListView with id listview to LanguagesFragment's mListView; Butter Knife's
 * findRequiredViewAsType throws if that view is missing or is not a ListView.
 */
package live.wallpaper.livewall.wallpaper.board.fragments.dialogs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import live.wallpaper.livewall.R;

public class LanguagesFragment_ViewBinding implements Unbinder {
    public LanguagesFragment_ViewBinding(LanguagesFragment languagesFragment, View view) {
        languagesFragment.mListView = Utils.findRequiredViewAsType(view, R.id.listview, "field 'mListView'", ListView.class);
    }

    /**
     * Nothing was stored here, so unbinding leaves mListView set.
     */
    @Override
    public void unbind() {
    }
}
