package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the tag cloud library's tag adapter (com.moxun.tagcloudlib.view.TagsAdapter): gives
 * the tag views of a TagCloudView, their weights, and colours a tag view. Written from this project's
 * callers.
 */
public abstract class TagsAdapter {
    /** Tag count. */
    public abstract int getCount();

    /** The view of tag index, or null. */
    public abstract View getView(Context context, int index);

    /** Weight of tag index. */
    public abstract int getPopularity(int index);

    /** Colours a tag view. */
    public abstract void onThemeColorChanged(View tagView, int color);
}
