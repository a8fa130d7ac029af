/*
 * Collects package entries in a list that starts empty, so add works without setItems being called
 * first.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class PInfo extends BaseModel {
    List<PInfoItem> items = new ArrayList<PInfoItem>();


    /**
     * Stores the caller's list itself, so later add calls append to that same list and the caller
     * sees the change.
     */
    public void setItems(List<PInfoItem> items) {
        this.items = items;
    }

    public List<PInfoItem> getItems() {
        return items;
    }


    public void add(PInfoItem item) {
        this.items.add(item);
    }

    public static class PInfoItem extends BaseModel {

        String packageName;


        public PInfoItem() {
        }


        public PInfoItem(String pkg, boolean autosystem, int type) {
            packageName = pkg;
        }


        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

    }

}
