/*
 * Hosts the wallpaper collection screen: a ViewPager with a single wallpapers page, a coin
 * counter, a parallax settings button and a coin button that opens a get-coin dialog. onCreateView
 * binds the views, builds the pager and creates the Handler. Only after that do onStart and onStop
 * register and unregister the fragment with the default EventBus, so both subscriber methods find
 * their views and the Handler in place. Coin events from elsewhere show or hide the coin button
 * and refresh the count. The count is read from the CoinManager singleton on each update and on
 * every resume.
 */
package live.wallpaper.livewall.wallpaper.board.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import wallboard.app.core.ui.main.items.PagerTab;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.livewall.R;
import live.wallpaper.livewall.wallpaper.board.activities.WallpaperBoardActivity;
import live.wallpaper.livewall.wallpaper.board.video.AdEvents;
import live.wallpaper.livewall.wallpaper.board.video.CoinManager;
import live.wallpaper.livewall.wallpaper.board.video.GetCoinDialog;
import live.wallpaper.livewall.wallpaper.board.video.ParallaxSettingActivity;
import live.wallpaper.livewall.wallpaper.board.video.WallpaperPrefs;
import live.wallpaper.livewall.wallpaper.board.video.events.AdStateEvent;
import live.wallpaper.livewall.wallpaper.board.video.events.CoinVisibilityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionFragment extends Fragment {
    @BindView(value = R.id.pager)
    ViewPager mPager;
    @BindView(value = R.id.fake_title_bar)
    RelativeLayout mFakeTitleBar;
    @BindView(value = R.id.pager_container)
    FrameLayout mPagerContainer;
    @BindView(value = R.id.parallax_setting_btn)
    View mSettingBtn;
    @BindView(value = R.id.coin_div)
    View mCoinBtn;
    @BindView(value = R.id.coin_count_str)
    TextView mCoinCount;
    @BindView(value = R.id.key_icon_img)
    ImageView mKeyIconImg;

    /**
     * Set in setupPager and null until onCreateView runs; refreshWallpapers checks for that.
     */
    private TabPagerAdapter adapter;
    /**
     * Created in onCreateView on the main thread; it posts the delayed coin count update after a
     * rewarded ad.
     */
    private Handler handler;

    /**
     * Only one tab is built. refreshWallpapers relies on the LatestFragment being at index 0.
     */
    private void setupPager() {
        // The adapter is given this list as is, so its order sets the page positions.
        List<PagerTab> tabs = new ArrayList<>();
        LatestFragment firstFrag = new LatestFragment();
        tabs.add(new PagerTab(R.drawable.ic_collection_wallpapers, firstFrag, "wallpapers"));
        mPager.setOffscreenPageLimit(1);

        adapter = new TabPagerAdapter(getChildFragmentManager(), tabs);
        mPager.setAdapter(adapter);
    }

    /**
     * Shows the count after an x, so 12 coins reads as x12.
     */
    private void updateCoinCount() {
        mCoinCount.setText("x" + CoinManager.getInstance().getCoins());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a count changed while another screen was in front shows on
        // return.
        updateCoinCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events reach this fragment only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing if the pager is not set up yet. Only the first page is refreshed, and only when
     * it is a LatestFragment.
     */
    public void refreshWallpapers() {
        if (adapter == null) return;
        if (adapter.getCount() < 0) return;
        // getItem hands back the instance stored in the tab list, the one created in setupPager,
        // rather than asking the pager for its current page.
        Fragment fragment = adapter.getItem(0);
        if (fragment != null && fragment instanceof LatestFragment) {
            LatestFragment wallpapersFragment = (LatestFragment) fragment;
            wallpapersFragment.refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        ButterKnife.bind(this, view);
        setupPager();
        handler = new Handler();
        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEvents.onSettingClicked();
                Intent intent = new Intent(getActivity(), ParallaxSettingActivity.class);
                startActivity(intent);
            }
        });

        mCoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEvents.onCoinClicked();
                // The first coin click records in WallpaperPrefs that the key icon was clicked and
                // swaps the key_icon_point image for key_icon; later clicks skip this.
                if (!WallpaperPrefs.getInstance().isKeyIconClicked()) {
                    WallpaperPrefs.getInstance().setKeyIconClicked(true);
                    mKeyIconImg.setImageResource(R.drawable.key_icon);
                }
                // The host returned by getActivity() must be a WallpaperBoardActivity, or this cast throws.
                WallpaperBoardActivity activity = (WallpaperBoardActivity) getActivity();
                GetCoinDialog dialog = new GetCoinDialog(activity, 1);
                dialog.show();
            }
        });

        // Until that first click, the key icon shows the key_icon_point image.
        if (!WallpaperPrefs.getInstance().isKeyIconClicked()) {
            mKeyIconImg.setImageResource(R.drawable.key_icon_point);
        }

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCoinBtn(CoinVisibilityEvent event) {
        // GONE also frees the button's layout space, unlike INVISIBLE.
        if (event.visible)
            mCoinBtn.setVisibility(View.VISIBLE);
        else
            mCoinBtn.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCoinCount(AdStateEvent event) {
        // For a rewarded ad the count is read 1500 ms later; any other state reads it at once.
        if (event.rewarded) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCoinCount();
                }
            }, 1500);
        }
        else {
            updateCoinCount();
        }
    }

    /**
     * Static, so it keeps no reference to the fragment. Pages come straight from the PagerTab list
     * it was given, which it stores by reference rather than copying.
     */
    private static class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final List<PagerTab> tabs;

        TabPagerAdapter(FragmentManager fm, List<PagerTab> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same stored fragment for a position on every call instead of creating a
            // new one.
            return tabs.get(position).getFragment();
        }

        // Lets the pager recreate its pages whenever the data set changes.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
