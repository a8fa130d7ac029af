/*
 * Status bar tone for SkinBarHelper; BASE_SKIN picks the tone by whether the skin is DEFAULT.
 */
package com.syrimex.market.skin;

public enum StatusBarColor {
    LIGHT,
    DARK,
    BASE_SKIN
}
