/*
 * Fills the header row of an app detail list from an AppInfo. This row shows a banner or a plain
 * spacer, the icon, the name lines, the size figures, a like ratio and tags. The factory keeps two
 * text colors, a mode and a top offset from its constructor, and each holder it creates reads them
 * through the outer instance. The holder's onConfigViews and onSetData both use the views that
 * onFindViews looks up, so onFindViews has to run before either of them.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

public final class AppDetailTopItemFactory extends RecyclerItemFactory {
    /**
     * Color for nameText, set in onConfigViews; subtitleColor covers every other text view in the
     * row.
     */
    int titleColor;
    int subtitleColor;
    /**
     * Only the value 1 lets the banner image show; any other value always leaves the banner view
     * as a spacer.
     */
    int mode;
    /**
     * Pixels added to the toolbar height when the banner view acts as a spacer.
     */
    int topOffset;

    public AppDetailTopItemFactory(int titleColor, int subtitleColor, int mode, int topOffset) {
        this.titleColor = titleColor;
        this.subtitleColor = subtitleColor;
        this.mode = mode;
        this.topOffset = topOffset;
    }

    /**
     * Accepts any AppInfo, with no check of its fields.
     */
    @Override
    public final boolean accepts(Object obj) {
        return obj instanceof AppInfo;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parent) {
        return new AppDetailTopItemFactory.AppDetailTopHolder(parent);
    }

    public final class AppDetailTopHolder extends RecyclerItemHolder {
        private SelroVanImageView bannerImage;
        private SelroVanImageView iconImage;
        private TextView nameText;
        private TextView englishNameText;
        private TextView sizeText;
        private TextView updateSizeText;
        private TextView likeRatioText;
        private LinearLayout tagLayout;

        public AppDetailTopHolder(ViewGroup parent) {
            super(R.layout.list_item_appdetail_top, parent);
        }

        public final void onFindViews() {
            this.bannerImage = (SelroVanImageView)this.findViewById(R.id.image_appDetail_banner);
            this.iconImage = (SelroVanImageView)this.findViewById(R.id.image_appDetail_icon);
            this.nameText = (TextView)this.findViewById(R.id.textView_appDetail_name);
            this.englishNameText = (TextView)this.findViewById(R.id.textView_appDetail_englishName);
            this.sizeText = (TextView)this.findViewById(R.id.textView_appDetail_size);
            this.updateSizeText = (TextView)this.findViewById(R.id.textView_appDetail_updateSize);
            this.likeRatioText = (TextView)this.findViewById(R.id.textView_appDetail_likeRatio);
            this.tagLayout = (LinearLayout)this.findViewById(R.id.layout_appDetail_tag);
        }

        public final void onSetData(int position, Object obj) {
            AppInfo item = (AppInfo)obj;
            Context context = this.rowView.getContext();
            // The main name line shows item.packageName.
            this.nameText.setText(item.packageName);
            // Both branches set the visibility, so a reused holder never keeps the state from an
            // earlier item; a null or empty englishName hides the line.
            if (!TextUtils.isEmpty(item.englishName)) {
                this.englishNameText.setText(item.englishName);
                englishNameText.setVisibility(View.VISIBLE);
            } else {
                englishNameText.setVisibility(View.GONE);
            }
            this.iconImage.displayImage(item.iconUrl);
            // The banner image appears only in mode 1, and only when item.bannerUrl is non-empty.
            // Otherwise the same view is kept as a plain spacer.
            boolean showBanner = !TextUtils.isEmpty(item.bannerUrl) && mode == 1;
            ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
            // The width is taken as the right edge of the screen rect, which is the full screen
            // width when that rect starts at x = 0.
            params.width = ScreenUtils.getScreenRect(context).right;
            if (showBanner) {
                // Multiplying before dividing keeps the 1024:500 ratio in integer math; a width of
                // 1080 gives 1080 * 500 / 1024 = 527 (527.34 truncated).
                params.height = params.width * 500 / 1024;
                bannerImage.setImageType(7711);
                bannerImage.disableFilter = true;
                bannerImage.getOptions().setBitmapConfig(Bitmap.Config.ARGB_8888);
                bannerImage.setLayoutParams(params);
                bannerImage.displayImage(item.bannerUrl);
            } else {
                // The spacer height is topOffset plus the toolbar height, with the float dimension
                // truncated; for example, 24 + 56 gives 80 px.
                params.height = topOffset + (int)context.getResources().getDimension(R.dimen.stb_toolbar_height);
                bannerImage.setLayoutParams(params);
            }

            // A selected item hides all three text figures, whatever its sizes.
            if (!item.isSelected) {
                // When versionCode is positive, sizeText shows versionCode as a file size, and
                // updateSizeText shows formatSize (struck through by onConfigViews). Otherwise
                // formatSize moves into sizeText and updateSizeText is hidden.
                if (item.versionCode > 0) {
                    // When formatSize returns an empty string, only updateSizeText is hidden and
                    // sizeText still shows.
                    if (!TextUtils.isEmpty(item.formatSize(context))) {
                        updateSizeText.setText(item.formatSize(context));
                        updateSizeText.setVisibility(View.VISIBLE);
                    } else {
                        updateSizeText.setVisibility(View.GONE);
                    }
                    sizeText.setText(Formatter.formatFileSize(context, item.versionCode));
                    sizeText.setVisibility(View.VISIBLE);
                } else {
                    // With no positive versionCode, an empty formatSize leaves the row with no
                    // size text at all.
                    if (!TextUtils.isEmpty(item.formatSize(context))) {
                        sizeText.setText(item.formatSize(context));
                        sizeText.setVisibility(View.VISIBLE);
                    } else {
                        sizeText.setVisibility(View.GONE);
                    }
                    updateSizeText.setVisibility(View.GONE);
                }
                // A null or empty likePercentage hides the ratio line instead of showing blank
                // text.
                if (TextUtils.isEmpty(item.likePercentage)) {
                    likeRatioText.setVisibility(View.GONE);
                } else {
                    likeRatioText.setText(item.likePercentage);
                    likeRatioText.setVisibility(View.VISIBLE);
                }
            } else {
                updateSizeText.setVisibility(View.GONE);
                sizeText.setVisibility(View.GONE);
                likeRatioText.setVisibility(View.GONE);
            }
            // Tag views are shown or hidden by the shared binder from the same item.
            AppItemBinder.updateTagVisibility(this.tagLayout, item);
        }

        /**
         * Styles the holder's views. setFlags replaces every other paint flag.
         */
        public final void onConfigViews(Context context) {
            // The strike-through marks whatever updateSizeText shows, which is the formatSize
            // value placed next to sizeText when versionCode is positive.
            this.updateSizeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            iconImage.setImageType(7701);
            nameText.setTextColor(titleColor);
            englishNameText.setTextColor(subtitleColor);
            updateSizeText.setTextColor(subtitleColor);
            sizeText.setTextColor(subtitleColor);
            likeRatioText.setTextColor(subtitleColor);
        }
    }
}
