/*
 * Serializable holder pairing a group heading (title, subtitle, icon) with the apps listed under
 * it.
 */
package com.syrimex.market.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class AppGroup implements Serializable {
    public String title;
    public String iconUrl;
    public String subtitle;
    public ArrayList<AppInfo> apps;
}
