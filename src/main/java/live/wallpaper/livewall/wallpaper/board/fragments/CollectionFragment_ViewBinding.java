/*
 * Fills the seven view fields of a CollectionFragment from an inflated layout by resource id.
 * findRequiredViewAsType looks a view up and casts it to the given class. Both lookups throw when
 * the id is absent, naming the field from the quoted string. The two buttons use plain
 * findRequiredView because their fields are declared as View.
 */
package live.wallpaper.livewall.wallpaper.board.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import live.wallpaper.livewall.R;

public class CollectionFragment_ViewBinding implements Unbinder {
    public CollectionFragment_ViewBinding(CollectionFragment target, View source) {
        target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
        target.mFakeTitleBar = Utils.findRequiredViewAsType(source, R.id.fake_title_bar, "field 'mFakeTitleBar'", RelativeLayout.class);
        target.mPagerContainer = Utils.findRequiredViewAsType(source, R.id.pager_container, "field 'mPagerContainer'", FrameLayout.class);
        target.mSettingBtn = Utils.findRequiredView(source, R.id.parallax_setting_btn, "field 'mSettingBtn'");
        target.mCoinBtn = Utils.findRequiredView(source, R.id.coin_div, "field 'mCoinBtn'");
        target.mCoinCount = Utils.findRequiredViewAsType(source, R.id.coin_count_str, "field 'mCoinCount'", TextView.class);
        target.mKeyIconImg = Utils.findRequiredViewAsType(source, R.id.key_icon_img, "field 'mKeyIconImg'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
