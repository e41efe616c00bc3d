/*
 * Shows a one-row popup anchored to a view, with a main text, an optional description with a
 * tinted icon, an optional checkbox and a button. TooltipBuilder collects the settings and
 * resolves string resources at once. create() passes the builder to the private constructor, which
 * sizes and styles a ListPopupWindow and gives it a TooltipAdapter. The adapter reads the same
 * builder when it binds the row, writes the checkbox state into the tooltip's checked field, and
 * sends the button click to the listener or to dismiss(). Call show() after create(); isChecked()
 * reports the box as last toggled.
 */
package live.wallpaper.livewall.wallpaper.board.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.ListPopupWindow;

import helpers.kit.core.common.utils.ColorHelper;
import helpers.kit.core.common.utils.DrawableHelper;

import live.wallpaper.livewall.R;

public class Tooltip {

    /**
     * Shared with TooltipAdapter, which reads content, description, icon, button text and listener
     * from it each time it binds the row.
     */
    private final TooltipBuilder builder;
    private final ListPopupWindow popup;
    /**
     * Set only by the checkbox listener in TooltipAdapter; it stays false if the checkbox is
     * hidden or never toggled.
     */
    private boolean checked = false;

    /**
     * The builder's context must be an Activity, because measureWidth casts it to read the display
     * metrics. The width is fixed here, but the adapter reads builder values again at bind time.
     */
    private Tooltip(TooltipBuilder builder) {
        this.builder = builder;

        popup = new ListPopupWindow(builder.context);
        popup.setContentWidth(measureWidth(builder.context));
        // From Lollipop on, the popup's own background is tinted with card_background, and SRC_IN
        // keeps its shape and alpha while replacing its colour. Earlier versions get a flat
        // ColorDrawable of that colour instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = popup.getBackground();
            if (drawable != null) drawable.setColorFilter(
                    ColorHelper.getAttributeColor(builder.context, R.attr.card_background),
                    PorterDuff.Mode.SRC_IN);
        } else {
            popup.setBackgroundDrawable(new ColorDrawable(ColorHelper.getAttributeColor(builder.context, R.attr.card_background)));
        }
        // A transparent selector keeps the single row from showing a pressed or focused highlight.
        popup.setListSelector(new ColorDrawable(Color.TRANSPARENT));
        // The anchor comes from setAnchor, and the popup is placed relative to it when shown.
        popup.setAnchorView(builder.anchor);
        popup.setAdapter(new TooltipAdapter(builder.context, this));
    }

    public static TooltipBuilder builder(Context context) {
        return new TooltipBuilder(context);
    }

    // Width that fits the longer text, kept between the minimum and maximum tooltip width
    private int measureWidth(Context context) {
        // The screen width from these metrics is the upper bound when the text is measured below.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.tooltip_max_width);
        int minWidth = context.getResources().getDimensionPixelSize(R.dimen.tooltip_min_width);
        String text = builder.content;
        // Content defaults to empty, and a null description leaves the content to measure. The
        // longer string by character count is measured, not by rendered width.
        if (builder.description != null && builder.content.length() < builder.description.length()) text = builder.description;
        int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.content_margin);
        TextView content = new TextView(context);
        content.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        content.setTypeface(Typeface.DEFAULT);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_content_subtitle));
        content.setText(text);
        // AT_MOST with the screen width lets long text wrap instead of growing past the screen.
        // Height is left unconstrained.
        content.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // One more horizontalPadding is added on top of the padding already inside the TextView's
        // measured width.
        int measuredWidth = content.getMeasuredWidth() + horizontalPadding;
        // For example, with minWidth 200 and maxWidth 300, a measured 150 returns 200, 250 returns
        // 250 and 400 returns 300.
        if (measuredWidth <= minWidth) return minWidth;
        else if (measuredWidth >= minWidth && measuredWidth <= maxWidth) return measuredWidth;
        else return maxWidth;
    }

    public void dismiss() {
        // Does nothing unless popup.isShowing() is true, so calling it twice is harmless.
        if (popup.isShowing())
            popup.dismiss();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Any exception from popup.show() is logged under the Tooltip tag and swallowed, so the caller
     * gets no signal that the popup did not appear.
     */
    public void show() {
        try {
            popup.show();
        } catch (Exception e) {
            Log.e("Tooltip", Log.getStackTraceString(e));
        }
    }

    /**
     * Inner class, so it reads the outer builder and checked fields directly. The tooltip field is
     * the same Tooltip, passed in for the listener callback.
     */
    class TooltipAdapter extends BaseAdapter {

        private final Context context;
        private final Tooltip tooltip;

        TooltipAdapter(Context context, Tooltip tooltip) {
            this.context = context;
            this.tooltip = tooltip;
        }

        @Override
        public int getCount() {
            // Always one row, so getItem and getView ignore position.
            return 1;
        }

        @Override
        public String getItem(int position) {
            return builder.content;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled view is reused, so every bound property is set again below.
            if (view == null) {
                view = View.inflate(context, R.layout.tooltips_popup, null);
            }

            // Elements
            TextView content = view.findViewById(R.id.content);
            TextView description = view.findViewById(R.id.desc);
            AppCompatCheckBox checkBox = view.findViewById(R.id.checkbox);
            TextView button = view.findViewById(R.id.button);

            // Text
            content.setText(builder.content);
            button.setText(builder.buttonText);

            // Description
            if (builder.description != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(builder.description);
                if (builder.iconRes != 0) {
                    int color = ColorHelper.getAttributeColor(context, android.R.attr.textColorPrimary);
                    Drawable drawable = DrawableHelper.getTintedDrawable(context, builder.iconRes, color);
                    description.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            }

            // Checkbox
            checkBox.setVisibility(builder.showCheckbox ? View.VISIBLE : View.GONE);
            // Listeners are set on every bind and replace earlier ones, so a recycled view still
            // reports to this tooltip.
            checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onCheckedChanged(compoundButton, isChecked));
            button.setOnClickListener(v -> onClick(v));
            return view;
        }

        private void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            checked = isChecked;
        }

        /**
         * With a listener set, closing the popup is up to the listener; without one, the button
         * just dismisses it.
         */
        private void onClick(View view) {
            if (builder.listener != null) {
                builder.listener.onTooltipClick(tooltip);
            } else {
                tooltip.dismiss();
            }
        }
    }

    /**
     * Defaults are empty content, no description, no icon, the platform OK string as button text
     * and a hidden checkbox. The int setters for content and description resolve a string resource
     * at once, so the id must be a string resource.
     */
    public static class TooltipBuilder {

        private View anchor;
        private final Context context;
        private OnTooltipClickListener listener;
        private String content;
        private String description;
        private String buttonText;
        private int iconRes;
        private boolean showCheckbox;

        private TooltipBuilder(Context context) {
            this.context = context;
            this.content = "";
            this.iconRes = 0;
            this.buttonText = context.getResources().getString(android.R.string.ok);
            this.showCheckbox = false;
        }

        public TooltipBuilder setContent(int res) {
            this.content = context.getResources().getString(res);
            return this;
        }

        public TooltipBuilder setDescription(int res) {
            this.description = context.getResources().getString(res);
            return this;
        }

        public TooltipBuilder setIconRes(int res) {
            this.iconRes = res;
            return this;
        }

        public TooltipBuilder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public TooltipBuilder setListener(OnTooltipClickListener listener) {
            this.listener = listener;
            return this;
        }

        public TooltipBuilder setShowCheckbox(boolean showCheckbox) {
            this.showCheckbox = showCheckbox;
            return this;
        }

        public TooltipBuilder setDismissable(boolean dismissable) {
            return this;
        }

        /**
         * Each call builds a new popup from the builder's current values.
         */
        public Tooltip create() {
            return new Tooltip(this);
        }
    }

    /**
     * Receives the clicked tooltip, so the handler can read isChecked() and call dismiss().
     */
    public interface OnTooltipClickListener {

        void onTooltipClick(Tooltip tooltip);
    }
}
