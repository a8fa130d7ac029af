package com.syrimex.market.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 应用详情
 */
public final class AppDetail implements Serializable {

    /**
     * No parser here; apps and cards stay null until assigned.
     */
    private static final long serialVersionUID = -6220891564923748591L;

    public String title;
    public String subtitle;
    public String iconUrl;
    public String summary;
    public int count;
    public int total;

    public ArrayList<AppInfo> apps;
    public ArrayList<Banner> cards;
}
