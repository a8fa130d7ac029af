/*
 * Pairs a GiftType with a shown flag; the constructor sets both, and both stay public so they can
 * be changed later.
 */
package com.syrimex.market.model;

import java.io.Serializable;

/**
 * 礼包入口
 */
public final class GiftEntry implements Serializable {

    private static final long serialVersionUID = -448755874165468213L;

    public GiftType type;
    public boolean shown;

    public GiftEntry(GiftType type, boolean shown){
        this.type = type;
        this.shown = shown;
    }
}
