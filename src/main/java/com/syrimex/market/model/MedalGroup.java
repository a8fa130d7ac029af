/*
 * Groups medals under one title, keeping a list of visible items and a separate list of hidden
 * items.
 */
package com.syrimex.market.model;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public final class MedalGroup implements Serializable {

    public String title;
    public List<MedalInfo> items;
    public List<MedalInfo> hiddenItems;

}
