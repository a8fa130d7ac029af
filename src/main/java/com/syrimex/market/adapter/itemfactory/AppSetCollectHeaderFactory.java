/*
 * Builds the header row of a collected-apps list, showing a banner, the account's avatar and
 * nickname, a pluralised count, and manage and one-key buttons. The factory receives the account
 * info, the hide flag and a listener once, and every holder reads them from the factory. A holder
 * sizes the header from the screen width and picks a button background to match the skin's text
 * colour when it is configured. It fills the texts and images and sets button visibility on each
 * bind. Button taps go to the listener only if it is non-null at the moment of the tap.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.SkinTextView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 应用列表头部条目工厂
 */
public final class AppSetCollectHeaderFactory extends ListItemFactory {
    /**
     * Applied on every bind. True hides both buttons and false shows both, so a recycled row never
     * keeps the previous row's visibility.
     */
    boolean hideActions;
    /**
     * May be null. The banner then falls back to the bundled header image, and the author icon and
     * name are not set.
     */
    AccountInfo appSetInfo;

    /**
     * Checked at click time rather than at setup, so with a null listener both buttons simply do
     * nothing.
     */
    AppSetCollectHeaderListener listener;

    public interface AppSetCollectHeaderListener {
        void onManageClick();
        void onOneKeyClick();
    }

    public AppSetCollectHeaderFactory(AccountInfo appSetInfo, boolean hideActions, AppSetCollectHeaderListener listener) {
        this.appSetInfo = appSetInfo;
        this.hideActions = hideActions;
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object object) {
        // Rows for this factory are Integer values holding the collected count that onSetData
        // turns into the count text.
        return object instanceof Integer;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new AppSetCollectHeaderHolder(parent);
    }

    final class AppSetCollectHeaderHolder extends ListItemHolder {
        private SelroVanImageView bannerImage;
        private SelroVanImageView authorIcon;
        private TextView authorNameView;
        private TextView countView;
        private SkinTextView manageButton;
        private SkinTextView oneKeyButton;
        private RelativeLayout headerLayout;

        AppSetCollectHeaderHolder(ViewGroup parent) {
            super(R.layout.list_item_my_collect_header, parent);
        }

        @Override
        public void onFindViews() {
            headerLayout = (RelativeLayout) findViewById(R.id.rl_app_set_collect_detail_head);
            bannerImage = (SelroVanImageView) findViewById(R.id.iv_appset_collect_detail_head_img);
            authorIcon = (SelroVanImageView) findViewById(R.id.iv_appset_collect_detail_head_authorIcon);
            authorNameView = (TextView) findViewById(R.id.tv_appset_collect_detail_head_authorName);
            countView = (TextView) findViewById(R.id.textview_appset_collect_detail_head_count);
            manageButton = (SkinTextView) findViewById(R.id.appset_collect_detail_head_manage_list);
            oneKeyButton = (SkinTextView) findViewById(R.id.appset_collect_detail_head_onekey);
        }

        @Override
        public void onConfigViews(Context context) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Height is a fixed fraction of the width. For example, a 1080 px wide screen gives a
            // header of about 630 px, with the float product truncated by the int cast.
            int height = (int) (screenWidth * 0.5833333F);

            // The header container and the banner get identical sizes, so the image covers the
            // whole header.
            ViewGroup.LayoutParams rlLayoutParams = headerLayout.getLayoutParams();
            rlLayoutParams.width = screenWidth;
            rlLayoutParams.height = height;
            headerLayout.setLayoutParams(rlLayoutParams);

            ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = height;
            bannerImage.setLayoutParams(layoutParams);

            // The word takes the skin's colour: it stands on the chip, light or dark (#263238), on which it reads better.
            int word = manageButton.getCurrentTextColor();
            // For example, with white skin text the contrast against white is 1, which is lower
            // than against the dark tone, so the dark skin_text_button is used. With black text
            // the contrast against white is higher, so light_skin_text_button is used. Both
            // buttons always share the chosen drawable.
            int chip = ColorUtils.calculateContrast(word, Color.WHITE) > ColorUtils.calculateContrast(word, 0xFF263238) ? R.drawable.light_skin_text_button : R.drawable.skin_text_button;
            manageButton.setBackgroundResource(chip);
            oneKeyButton.setBackgroundResource(chip);

            manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onManageClick();
                    }
                }
            });

            oneKeyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOneKeyClick();
                    }
                }
            });

            bannerImage.setImageType(7705);
        }

        @Override
        public void onSetData(int position, Object data) {
            // A null data value makes the Integer unboxing for getQuantityString throw.
            Integer count = (Integer) data;
            // A null account and a null or empty backgroundUrl both lead to the bundled drawable,
            // so the banner is set on every bind.
            if (appSetInfo != null && !TextUtils.isEmpty(appSetInfo.backgroundUrl)) {
                bannerImage.displayImage(appSetInfo.backgroundUrl);
            } else {
                bannerImage.displayResource(R.drawable.image_header_background);
            }

            // The avatar and nickname are only written when account info exists.
            if (appSetInfo != null) {
                authorIcon.loadImage(appSetInfo.avatarUrl, 7704);
                authorNameView.setText(appSetInfo.nickName);
            }

            // The count both selects the plural form and fills its format argument. For example,
            // with 5 the resource's form for that quantity is picked and 5 is inserted into it.
            countView.setText(countView.getResources().getQuantityString(R.plurals.text_appsetCollect_count, count, count));
            if (hideActions) {
                manageButton.setVisibility(View.GONE);
                oneKeyButton.setVisibility(View.GONE);
            } else {
                manageButton.setVisibility(View.VISIBLE);
                oneKeyButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
