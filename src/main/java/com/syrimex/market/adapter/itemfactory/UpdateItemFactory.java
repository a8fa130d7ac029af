/*
 * Builds each row of the update list from a LocalAppInfo and forwards content, ignore,
 * ignore-forever and cancel-ignore taps to UpdateListener. onFindViews wraps openArea in an
 * ExpandableHeightView whose setExpanded shows or hides the description and button area and turns
 * the arrow. onConfigViews wires the clicks once, reading itemData when clicked. onSetData fills
 * the texts, sizes and ignore buttons and ends by measuring the expandable heights. The expanded
 * state lives in the item's xpkFlag, which the expand click flips, so it follows the item across
 * recycled holders.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.ColorStateListBuilder;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.ExpandIndicatorView;
import com.syrimex.market.widget.ExpandableHeightView;

/**
 * Rows of the update list. Only LocalAppInfo whose toAppItem().important is false match; the
 * pinned important app is left to AppUpdateImportantItemFactory.
 */
public final class UpdateItemFactory extends me.evdanor.adapter.ListItemFactory{

    /**
     * Every callback gets the row's LocalAppInfo as bound at click time, and the holder skips the
     * call while listener is null.
     */
    public interface UpdateListener {
        void onIgnoreForeverClick(LocalAppInfo appInfo);
        void onIgnoreClick(LocalAppInfo appInfo);
        void onCancelIgnoreClick(LocalAppInfo appInfo);
        void onContentClick2(LocalAppInfo appInfo);
    }

    UpdateListener listener;

    public UpdateItemFactory(UpdateListener listener) {
        super();
        this.listener = listener;
    }

    @Override
	public boolean accepts(Object data) {
        return data instanceof LocalAppInfo && !((LocalAppInfo) data).toAppItem().important;
    }

    @Override
	public me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new UpdateHolder(parent);
    }

    final class UpdateHolder extends me.evdanor.adapter.ListItemHolder{

        private View contentLayout;
        private SelroVanImageView iconView;
        private DownloadButton downloadButton;
        private TextView nameView;
        private TextView updateTimeView;
        private TextView installedVersionView;
        private TextView newVersionView;
        private TextView sizeView;
        private View openArea;
        TextView descriptionView;
        View buttonArea;
        private TextView tipView;
        private TextView ignoreForeverView;
        private TextView ignoreView;
        private TextView cancelIgnoreView;
        private TextView patchSizeView;

        ExpandableHeightView expandToggle;
        ExpandIndicatorView expandIndicator;

        UpdateHolder(ViewGroup parent) {
            super(R.layout.list_item_app_update,parent);
        }

        @Override
        public void onFindViews() {
            contentLayout = findViewById(R.id.layout_itemAppUpdate_content);
            iconView=(SelroVanImageView) findViewById(R.id.image_itemAppUpdate_appIcon);
            downloadButton=(DownloadButton)findViewById(R.id.button_itemAppUpdate_download);
            nameView = (TextView)findViewById(R.id.text_appUpdateItem_appName);
            tipView =(TextView)findViewById(R.id.text_appUpdateItem_tip);
            updateTimeView=(TextView)findViewById(R.id.text_itemAppUpdate_updateTime);
            installedVersionView =(TextView)findViewById(R.id.text_itemAppUpdate_installedVersion);
            newVersionView =(TextView)findViewById(R.id.text_itemAppUpdate_newVersion);
            sizeView=(TextView)findViewById(R.id.text_itemAppUpdate_size);
            patchSizeView=(TextView)findViewById(R.id.text_imteAppUpdate_patchSize);
            openArea=findViewById(R.id.layout_itemAppUpdate_openArea);
            expandIndicator=(ExpandIndicatorView)findViewById(R.id.indicator_itemAppUpdate_expandArrow);
            descriptionView =(TextView)findViewById(R.id.text_itemAppUpdate_description);
            buttonArea=findViewById(R.id.layout_itemAppUpdate_buttonArea);
            ignoreForeverView=(TextView)findViewById(R.id.text_itemAppUpdate_ignoreforever);
            ignoreView =(TextView)findViewById(R.id.text_itemAppUpdate_ignore);
            cancelIgnoreView=(TextView)findViewById(R.id.text_itemAppUpdate_cancelIgnore);
            // Created last in onFindViews because the overridden setExpanded uses descriptionView,
            // buttonArea and expandIndicator, which are found above.
            expandToggle =new ExpandableHeightView(openArea){

                @Override
                public void setExpanded(boolean expanded) {
                    // Shows or hides the description and button area together and keeps the
                    // arrow's checked state in step. It does not touch xpkFlag.
                    if(expanded){
                        descriptionView.setVisibility(View.VISIBLE);
                        buttonArea.setVisibility(View.VISIBLE);
                    }else {
                        descriptionView.setVisibility(View.GONE);
                        buttonArea.setVisibility(View.GONE);
                    }
                    expandIndicator.setChecked(expanded);
                }
            };

        }

        @Override
        public void onConfigViews(Context context) {
            // One pressed-state color list serves all three ignore texts.
            ColorStateList textColorStateList= ColorStateListBuilder.createPressedColorStateList(context);
            ignoreView.setTextColor(textColorStateList);
            ignoreForeverView.setTextColor(textColorStateList);
            cancelIgnoreView.setTextColor(textColorStateList);
            iconView.setImageType(7701);
            // Shared by openArea and updateTimeView, so a tap on either flips xpkFlag on the item
            // and animates to the new state. Because the state is kept on the item, onSetData can
            // restore it after recycling.
            View.OnClickListener expandToggleListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalAppInfo localAppInfo =(LocalAppInfo) itemData;
                    localAppInfo.toAppItem().xpkFlag= !localAppInfo.toAppItem().xpkFlag;
                    expandToggle.animate(localAppInfo.toAppItem().xpkFlag);
                }
            };
            openArea.setOnClickListener(expandToggleListener);
            updateTimeView.setOnClickListener(expandToggleListener);

            // contentLayout reports onContentClick2, while openArea and updateTimeView toggle the
            // expansion, so the two areas are wired separately.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onContentClick2((LocalAppInfo) itemData);
                    }
                }
            });
            ignoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onIgnoreClick((LocalAppInfo) itemData);
                    }
                }
            });
            ignoreForeverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onIgnoreForeverClick((LocalAppInfo) itemData);
                    }
                }
            });
            cancelIgnoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onCancelIgnoreClick((LocalAppInfo) itemData);
                        // After the cancel is reported, the row collapses at once without
                        // animation.
                        expandToggle.setExpanded(false);
                    }
                }
            });
        }

        @Override
        public void onSetData(int position, Object data) {
            LocalAppInfo localAppInfo =(LocalAppInfo) data;
            AppInfo appInfo =localAppInfo.toAppItem();
            iconView.loadAppIcon(appInfo.category, appInfo.likeCount);
            com.syrimex.market.util.AppItemBinder.setTitle(nameView, appInfo);
            com.syrimex.market.util.AppItemBinder.setXpkIcon(nameView, appInfo);
            downloadButton.bindApp(appInfo,position);
            // The update-time text comes from a format string filled with appInfo.signature.
            updateTimeView.setText(rowView.getContext().getString(R.string.text_appUpdate_updateTime, appInfo.signature));
            // The installed version is extraInfo2 and the new version is developerName. Both get a
            // leading v and are shortened by truncateVersion.
            installedVersionView.setText(truncateVersion("v" +appInfo.extraInfo2));
            // When the two versions match after StringUtils.normalize, categoryId is added to the
            // new version. For example, both at 2.0 with categoryId 35 gives v2.0(35).
            if(StringUtils.normalize(appInfo.developerName).equals(StringUtils.normalize(appInfo.extraInfo2))) {
                newVersionView.setText(truncateVersion("v" +appInfo.developerName+"("+appInfo.categoryId+")"));
            }else{
                newVersionView.setText(truncateVersion("v" + appInfo.developerName));
            }
            // With a positive versionCode, sizeView shows playTime struck through and
            // patchSizeView shows versionCode. Otherwise sizeView is hidden and patchSizeView
            // shows playTime.
            if(appInfo.versionCode > 0) {
                sizeView.setVisibility(View.VISIBLE);
                sizeView.setText(Formatter.formatFileSize(sizeView.getContext(), appInfo.playTime));
                // setFlags replaces the paint's flags, so anti-aliasing is set again along with
                // strike-through. The else branch leaves the flags alone because it hides
                // sizeView.
                sizeView.getPaint().setFlags((Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
                patchSizeView.setText(Formatter.formatFileSize(patchSizeView.getContext(), appInfo.versionCode));
            }else{
                sizeView.setVisibility(View.GONE);
                patchSizeView.setText(Formatter.formatFileSize(sizeView.getContext(), appInfo.playTime));
            }
            // A null or empty description falls back to the noupdate_msg string.
            descriptionView.setText(TextUtils.isEmpty(appInfo.description) ? descriptionView.getContext().getString(R.string.noupdate_msg) : appInfo.description);

            // The signature warning shows only when serviceStatus is non-null and differs from
            // tagLine, so a null serviceStatus always hides it. INVISIBLE rather than GONE keeps
            // its space in the layout.
            if (appInfo.serviceStatus != null && !appInfo.serviceStatus.equals(appInfo.tagLine)) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(R.string.app_update_sig_error);
            } else {
                tipView.setVisibility(View.INVISIBLE);
                tipView.setText("");
            }

            // highlighted or incompatibleFlag switches the row to its ignored look: only
            // cancel-ignore is shown, on a background with corner radius 100. Otherwise ignore and
            // ignore-forever show with radius 50.
            if(appInfo.highlighted||appInfo.incompatibleFlag){
                cancelIgnoreView.setVisibility(View.VISIBLE);
                ignoreView.setVisibility(View.GONE);
                ignoreForeverView.setVisibility(View.GONE);
                // New drawables are built on every bind, so each row gets its own state lists.
                GradientDrawable pressedGradientDrawable= new com.syrimex.market.util.ShapeBuilder(buttonArea.getContext())
                        .rectangle()
                        .cornerRadius(100.0f)
                        .build();
                GradientDrawable defaultGradientDrawable = new com.syrimex.market.util.ShapeBuilder(buttonArea.getContext())
                        .solidColor(R.color.white)
                        .cornerRadius(100.0f)
                        .strokeWidth(0.5f)
                        .build();
                cancelIgnoreView.setBackgroundDrawable(new com.syrimex.market.widget.StateListBuilder()
                        .addPressed(pressedGradientDrawable)
                        .addDefault(defaultGradientDrawable).build());
            }else {
                cancelIgnoreView.setVisibility(View.GONE);
                ignoreView.setVisibility(View.VISIBLE);
                ignoreForeverView.setVisibility(View.VISIBLE);
                GradientDrawable pressedGradientDrawable= new com.syrimex.market.util.ShapeBuilder(buttonArea.getContext())
                        .rectangle()
                        .cornerRadius(50.0f)
                        .build();
                GradientDrawable defaultGradientDrawable = new com.syrimex.market.util.ShapeBuilder(buttonArea.getContext())
                        .solidColor(R.color.white)
                        .cornerRadius(50.0f)
                        .strokeWidth(0.5f)
                        .build();
                ignoreView.setBackgroundDrawable(new com.syrimex.market.widget.StateListBuilder()
                        .addPressed(pressedGradientDrawable)
                        .addDefault(defaultGradientDrawable).build());
                // Copies: one drawable shared by two views would take the bounds of the last one drawn.
                ignoreForeverView.setBackgroundDrawable(new com.syrimex.market.widget.StateListBuilder()
                        .addPressed(pressedGradientDrawable.getConstantState().newDrawable())
                        .addDefault(defaultGradientDrawable.getConstantState().newDrawable()).build());
            }
            // Runs after every text is set, so the heights are measured from this item's content,
            // with its stored xpkFlag as the state.
            expandToggle.measureHeights(appInfo.xpkFlag);
        }

        /**
         * Cuts strings of 11 characters or more to their first 11 plus an ellipsis. For example,
         * v1.2.3-beta4 (12 characters) becomes v1.2.3-beta…, and a string of exactly 11 characters
         * still gets the ellipsis.
         */
        private static String truncateVersion(String version) {
            if (version.length() >= 11) {
                version = version.substring(0, 11) + "…";
            }
            return version;
        }
    }

}
