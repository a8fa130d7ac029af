/*
 * Choices SkinBarHelper uses to keep an activity's status bar or make it transparent.
 */
package com.syrimex.market.skin;

public enum SkinType {
    NORMAL,
    TRANSPARENT
}
