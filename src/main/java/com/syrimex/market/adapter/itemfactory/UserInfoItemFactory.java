/*
 * Renders a profile header row for an AccountInfo: background and circular avatar images, an
 * account-type badge, a coloured role label, nickname, device name, sex icon and signature. Most
 * optional fields either hide their view or fall back to a default resource when absent, so a
 * rebound holder does not keep them from an earlier account. onConfigViews sizes the background to
 * the window width and sets the image options. Taps on the avatar and on the background are
 * reported separately to the OnUserInfoClickListener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.util.ViewLayoutUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.FontIconImageView;

import me.evdanor.sketch.SketchImageView;

/**
 * 用户信息的条目工厂
 */
public final class UserInfoItemFactory extends me.evdanor.adapter.RecyclerItemFactory {

    /**
     * May be null; both click handlers then do nothing.
     */
    OnUserInfoClickListener listener;

    /**
     * @param listener 条目点击监听器
     */
    public UserInfoItemFactory(OnUserInfoClickListener listener) {
        this.listener = listener;
    }

    /**
     * 判断当前条目工厂是否支持处理该数据
     *
     * @param data 数据
     */
    @Override
    public boolean accepts(Object data) {
        return data instanceof AccountInfo;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent 父布局
     */
    @Override
    public me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new UserInfoViewHolder(parent);
    }


    /**
     * 条目点击监听器
     */
    public interface OnUserInfoClickListener {
        /**
         * Separate callbacks for the avatar and the background image; each receives the
         * AccountInfo bound when the tap happens.
         */
        void onPortraitClick(AccountInfo accountInfo);

        void onBackgroundClick(AccountInfo accountInfo);
    }


    final class UserInfoViewHolder extends me.evdanor.adapter.RecyclerItemHolder<AccountInfo> {

        private TextView identityText;
        private SelroVanImageView backgroundImage;
        private SelroVanImageView portraitImage;
        private SelroVanImageView accountTypeImage;
        private TextView nicknameText;
        private TextView signatureText;
        private FontIconImageView sexIcon;
        private TextView deviceText;

        UserInfoViewHolder(ViewGroup parent) {
            super(R.layout.list_item_user_info, parent);
        }

        /**
         * 初始化view
         */
        @Override
        public void onFindViews() {
            backgroundImage = (SelroVanImageView) findViewById(R.id.image_userInfoItem_background);
            portraitImage = (SelroVanImageView) findViewById(R.id.image_userInfoItem_portrait);
            accountTypeImage = (SelroVanImageView) findViewById(R.id.image_userInfoItem_accountType);
            identityText = (TextView) findViewById(R.id.text_userInfoItem_identity);
            nicknameText = (TextView) findViewById(R.id.text_userInfoItem_userNickName);
            deviceText = (TextView) findViewById(R.id.text_userInfoItem_device);
            signatureText = (TextView) findViewById(R.id.text_userInfoItem_signature);
            sexIcon = (FontIconImageView) findViewById(R.id.iconImage_userInfoItem_sex);
        }

        /**
         * 为view配置数据
         *
         * @param position 位置
         * @param accountInfo   数据
         */
        @Override
        public void onSetData(int position, AccountInfo accountInfo) {
            // A null or empty backgroundUrl shows the bundled header image instead of loading a
            // URL.
            if (!TextUtils.isEmpty(accountInfo.backgroundUrl)) {
                backgroundImage.showImage(accountInfo.backgroundUrl);
            } else {
                backgroundImage.showImageResource(R.drawable.image_header_background);
            }

            portraitImage.showImage(accountInfo.avatarUrl);

            // The badge view's context supplies both resources and theme, so ResourcesCompat can
            // resolve the drawable against the current theme.
            Context context = accountTypeImage.getContext();
            Drawable drawable = null;
            // The account kinds are tested in this order and the first match picks the badge; if
            // none match, drawable stays null and the badge is hidden.
            if (accountInfo.isWeiboAccount()) {
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_account_wei_bo, context.getTheme());
            } else if (accountInfo.isQqAccount()) {
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_account_qq, context.getTheme());
            } else if (accountInfo.isWeixinAccount()) {
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_account_we_chat, context.getTheme());
            } else if (accountInfo.isFacebookAccount()) {
                drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_account_facebook, context.getTheme());
            }
            accountTypeImage.setImageDrawable(drawable);
            accountTypeImage.setVisibility(drawable != null ? View.VISIBLE : View.GONE);

            // The role label needs both a name and a colour. Color.parseColor accepts forms such
            // as "#FF8800" and throws IllegalArgumentException on anything it cannot parse, and
            // the label's background must be a GradientDrawable for the cast to work.
            if (!TextUtils.isEmpty(accountInfo.roleName) && !TextUtils.isEmpty(accountInfo.roleColor)) {
                identityText.setText(accountInfo.roleName);
                ((GradientDrawable) identityText.getBackground()).setColor(Color.parseColor(accountInfo.roleColor));
                identityText.setVisibility(View.VISIBLE);
            } else {
                identityText.setVisibility(View.GONE);
            }

            nicknameText.setText(accountInfo.nickName);

            deviceText.setText(accountInfo.deviceName);
            // The text is set even when empty and the view is then hidden, so no earlier device
            // name stays visible.
            deviceText.setVisibility(!TextUtils.isEmpty(accountInfo.deviceName) ? View.VISIBLE : View.GONE);

            // Male is tested before female; if neither holds, the icon is hidden.
            if (accountInfo.isMale()) {
                sexIcon.setIcon(FontDrawable.Icon.MALE);
                sexIcon.setVisibility(View.VISIBLE);
            } else if (accountInfo.isFemale()) {
                sexIcon.setIcon(FontDrawable.Icon.FEMALE);
                sexIcon.setVisibility(View.VISIBLE);
            } else {
                sexIcon.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(accountInfo.signature)) {
                signatureText.setText(accountInfo.signature);
            } else {
                // 签名为空时，当前登录用户自己的资料与他人的资料显示不同的提示
                Context signatureContext = signatureText.getContext();
                // An empty userName never counts as a match and gets signature_null_vis; once it
                // is known to be non-empty, calling equals on it cannot hit a null receiver.
                if (!TextUtils.isEmpty(accountInfo.userName)
                        && accountInfo.userName.equals(AccountManager.getUserName(signatureContext))) {
                    signatureText.setText(R.string.signature_null);
                } else {
                    signatureText.setText(R.string.signature_null_vis);
                }
            }
        }

        /**
         * 配置view属性和参数
         */
        @Override
        public void onConfigViews(Context context) {
            // Background height is 0.57 of the screen width in pixels, truncated; for example, a
            // width of 1080 gives (int) 615.6 = 615.
            int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
            ViewLayoutUtils.setSize(backgroundImage, windowWidth, (int) (windowWidth * 0.57f));
            backgroundImage.disableFilter = true;
            backgroundImage.setImageType(7705);
            portraitImage.setImageType(7704);
            // Pressed-state display is enabled on both clickable images, the avatar here and the
            // background below.
            portraitImage.setShowPressedStatusEnabled(true);
            portraitImage.setImageShape(SketchImageView.ImageShape.CIRCLE);
            portraitImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPortraitClick(itemData);
                    }
                }
            });
            backgroundImage.setShowPressedStatusEnabled(true);
            backgroundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBackgroundClick(itemData);
                    }
                }
            });
        }
    }
}
