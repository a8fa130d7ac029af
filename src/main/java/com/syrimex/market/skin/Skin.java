/*
 * Defines the fixed set of skins. Each pairs an icon-font string, a primary colour and a log key,
 * and colours for the toolbar, tabs and comments are derived from the selected skin. DEFAULT is
 * handled apart: its getters mostly return resource colours or the primary colour, while other
 * skins return white or fixed constants for use over a primary-coloured bar. When FeatureSwitch is
 * on, getPrimaryColor scales brightness by 0.85.
 */
package com.syrimex.market.skin;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

import com.syrimex.market.R;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.util.ColorUtil2;

public enum Skin {
    DEFAULT("\ue919\ue918", -16737291, "skin_selected_default"),
    RU_YU("\ue91b\ue91a", -13552072, "skin_selected_huang_nie"),
    GAN_QING("\ue917\ue916", -15650171, "skin_selected_zhong_hong"),
    HUA_SE("\ue915\ue914", -10530379, "skin_selected_yin_zhu"),
    XIN_QIAO("\ue913\ue912", -16728876, "skin_selected_pu_tao"),
    JIANG_HU("\ue90d\ue90c", -10011977, "skin_selected_qian_cong"),
    PU_TAO("\ue90f\ue90e", -8716207, "skin_selected_lu_cao"),
    BEN_ZI("\ue911\ue910", -6543440, "skin_selected_chang_pan"),
    HONG_BI("\ue90b\ue90a", -8679214, "skin_selected_qing_bi"),
    TIAN_E("\ue909\ue908", -14655409, "skin_selected_chong_ao"),
    NA_HU("\ue900\ue90c", -16745849, "skin_selected_hong_bi"),
    ZHEN_HONG("\ue906\ue90b", -4056997, "skin_selected_teng_shu"),
    HAN_HONG("\ue905\ue90b", -1499549, "skin_selected_liu_li"),
    HUANG_JIN("\ue904\ue903", -22015, "skin_selected_gan_qing"),
    /**
     * USER_CUSTOM starts as Color.RED; setPrimaryColor can replace this while the app runs.
     */
    USER_CUSTOM("\ue902\ue901", Color.RED, "skin_selected_user_custom");
    
    /**
     * Not final: an enum constant exists once per process, so setPrimaryColor changes the colour
     * every caller sees.
     */
    private int primaryColor;
    private String skinName;
    private String umengLog;

    private Skin(String skinName, int primaryColor, String umengLog) {
        this.skinName = skinName;
        this.primaryColor = primaryColor;
        this.umengLog = umengLog;
    }

    public final String getSkinName() {
        return this.skinName;
    }

    public final String getUmengLog() {
        return this.umengLog;
    }

    public final int getPrimaryColor() {
        if (FeatureSwitch.isEnabled()) {
            return ColorUtil2.scaleBrightness(this.primaryColor, 0.85f);
        }
        return this.primaryColor;
    }

    public final int getPrimaryLightColor() {
        // Alpha 25 of 255 (about 10% opacity) over the colour from getPrimaryColor, so it follows
        // FeatureSwitch.
        return ColorUtils.setAlphaComponent(getPrimaryColor(), 25);
    }

    public final int getPrimaryDarkColor() {
        // Reads the stored colour directly, not getPrimaryColor, so the result is 0.8 times the
        // stored brightness whatever FeatureSwitch says.
        return ColorUtil2.scaleBrightness(this.primaryColor, 0.8f);
    }

    /**
     * Package-private, so only code in this package can recolour a constant; getters called later
     * return the new value.
     */
    final void setPrimaryColor(int color) {
        this.primaryColor = color;
    }

    public final int getToolbarBackgroundColor(Context context) {
        // DEFAULT takes the window background from resources; every other skin fills the toolbar
        // with its primary colour.
        return this == DEFAULT ? context.getResources().getColor(R.color.windowBackground) : getPrimaryColor();
    }

    public final int getToolbarTextColor(Context context) {
        return this == DEFAULT ? context.getResources().getColor(R.color.text_title) : Color.WHITE;
    }

    public final int getToolbarSubTextColor(Context context) {
        return this == DEFAULT ? context.getResources().getColor(R.color.text_subTitle) : Integer.MAX_VALUE;
    }

    public final int getSearchToolbarIconColor(Context context) {
        return this == DEFAULT ? context.getResources().getColor(R.color.text_subTitle) : Color.WHITE;
    }

    public final int getSearchToolbarHintColor(Context context) {
        return this == DEFAULT ? context.getResources().getColor(R.color.text_hint) : 1073741823;
    }

    public final int getUpdateInfoTextColor(Context context) {
        return this == DEFAULT ? context.getResources().getColor(R.color.text_description) : 1895825407;
    }

    public final int getTabStripBackgroundColor(Context context) {
        return this == DEFAULT ? context.getResources().getColor(R.color.windowBackground) : getPrimaryColor();
    }

    public final int getTabViewCheckedTextColor() {
        return this == DEFAULT ? getPrimaryColor() : Color.WHITE;
    }

    public final int getTabViewUncheckedTextColor(Context context) {
        // Non-DEFAULT skins use white at alpha 153 (60%) for unchecked tabs.
        return this == DEFAULT ? context.getResources().getColor(R.color.text_title) : Color.argb(153, 255, 255, 255);
    }

    public final int getCommentSendTextColor() {
        return this == DEFAULT ? getPrimaryColor() : Color.WHITE;
    }

    public final int getCommentSendNormalTextColor() {
        return this == DEFAULT ? -10525586 : 1627389951;
    }

    public final int getTabSlidingBlockColor() {
        return this == DEFAULT ? getPrimaryColor() : Color.WHITE;
    }

    public final int getToolbarChildMenuTextColor() {
        // Returns -1 (Color.WHITE) unless this is DEFAULT with FeatureSwitch off.
        return (this != DEFAULT || FeatureSwitch.isEnabled()) ? -1 : -10920601;
    }

    public final boolean isDefault() {
        return DEFAULT == this;
    }

    /**
     * The same for every skin; SkinDrawables uses it for the unselected child-menu state.
     */
    public final int getToobarChildMenuIconColor() {
        return -10920601;
    }

    public final int getToolbarChildMenuIconSizeDp() {
        return 18;
    }

    public final int getToolbarMenuIconSizeDp() {
        return 18;
    }
}
