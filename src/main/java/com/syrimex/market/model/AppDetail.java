package com.syrimex.market.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 应用详情
 */
public final class AppDetail implements Serializable {

    /**
     * No parser here; apps and banners stay null until assigned.
     */
    private static final long serialVersionUID = -6220891564923748591L;

    public String title;
    public String subtitle;
    public String iconUrl;
    public String summary;
    public int count;
    public int total;

    public ArrayList<AppInfo> apps;
    public ArrayList<Banner> banners;
    /** View style of the block, such as "normal". */
    public String type;
    /** Background image of the block. */
    public String background;
}
