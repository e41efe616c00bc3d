/*
 * Lists the language names and, on a tap, stores the matching language code, applies the locale,
 * closes the dialog and recreates the host activity.
 */
package live.wallpaper.livewall.wallpaper.board.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.wallpaper.livewall.R;
import wallboard.core.app.base.common.helpers.LocaleHelper;
import wallboard.core.app.base.common.preferences.AppPrefs;

/**
 * Lists the app's languages; the chosen one is stored and the screen starts again in it.
 */
public class LanguagesFragment extends DialogFragment {
    @BindView(R.id.listview)
    ListView mListView;

    public static void showLanguageChooser(FragmentManager fragmentManager) {
        new LanguagesFragment().show(fragmentManager, "languages");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_languages, null);
        ButterKnife.bind(this, view);
        // The language_codes and languages arrays must have the same length and order, because the
        // tapped position indexes codes: position 1 stores codes[1].
        final String[] codes = getResources().getStringArray(R.array.language_codes);
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.languages)));
        mListView.setOnItemClickListener((parent, item, position, id) -> {
            // The code is saved before recreate, so the rebuilt activity can read the new choice.
            AppPrefs.getInstance(getActivity()).setLanguage(codes[position]);
            LocaleHelper.apply(getActivity());
            // Dismissed before recreate, so the chooser is closed before the activity is torn
            // down.
            dismiss();
            getActivity().recreate();
        });
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.pref_language).setView(view).create();
    }
}
