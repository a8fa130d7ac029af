/*
 * Lists the three kinds of gift that GiftEntry and GiftMessage refer to.
 */
package com.syrimex.market.model;

public enum GiftType {
    INSTALLED_GIFT,
    NEW_SHELVES_GIFT,
    HOT_GIFT
}
