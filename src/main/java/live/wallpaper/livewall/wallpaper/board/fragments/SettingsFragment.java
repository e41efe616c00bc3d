/*
 * Shows a fixed list with one row per entry in TITLES, language and refresh interval. Tapping a
 * row opens the matching dialog in this fragment's child fragment manager. The adapter is an
 * inline anonymous class, so the row count and text come only from TITLES.
 */
package live.wallpaper.livewall.wallpaper.board.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.fragments.dialogs.LanguagesFragment;
import live.wallpaper.livewall.wallpaper.board.fragments.dialogs.RefreshDurationFragment;
import live.wallpaper.livewall.wallpaper.board.utils.listeners.ActionCallback;

/**
 * The app's settings: the language and the wallpaper update interval.
 */
public class SettingsFragment extends Fragment {
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Order matters: onBindViewHolder opens the language chooser for position 0 and the refresh
     * dialog for every other position. A new title added here therefore needs its own branch
     * there.
     */
    private static final int[] TITLES = {R.string.pref_language, R.string.pref_refresh_duration};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);
        mToolbar.setNavigationOnClickListener(v -> ((ActionCallback) getActivity()).onAction());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // An empty anonymous subclass is needed because RecyclerView.ViewHolder is
                // abstract. The inflated item root must be a TextView for the cast in
                // onBindViewHolder.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_settings_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(TITLES[position]);
                // The captured position is the one from bind time; since the list never changes,
                // it stays correct.
                holder.itemView.setOnClickListener(v -> {
                    if (position == 0) LanguagesFragment.showLanguageChooser(getChildFragmentManager());
                    else RefreshDurationFragment.showRefreshDurationDialog(getChildFragmentManager());
                });
            }

            @Override
            public int getItemCount() {
                // Always 2, the length of TITLES.
                return TITLES.length;
            }
        });
        return view;
    }
}
