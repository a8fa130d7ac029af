/*
 * Lays its tags out once as a fixed front view of the sphere and has no rotation and no touch
 * handling, unlike the library's tag cloud, whose sphere turns as the user drags it.
 */
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the tag cloud library's TagCloudView (com.moxun.tagcloudlib.view): lays up to 25 tag
 * views of its adapter out on a sphere seen from the front (spread over the view by the golden angle,
 * nearer tags larger and more opaque) and colours each tag by its weight. Written from this project's
 * callers.
 */
public class TagCloudView extends ViewGroup {
    private static final int MAX_TAGS = 25;
    private final java.util.List<float[]> points = new java.util.ArrayList<float[]>();

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagsAdapter adapter) {
        removeAllViews();
        points.clear();
        if (adapter == null) {
            return;
        }
        int count = Math.min(adapter.getCount(), MAX_TAGS);
        int maxWeight = 1;
        for (int index = 0; index < count; index++) {
            maxWeight = Math.max(maxWeight, adapter.getPopularity(index));
        }
        for (int index = 0; index < count; index++) {
            View tag = adapter.getView(getContext(), index);
            if (tag == null) {
                continue;
            }
            // Points evenly spread on a unit sphere.
            double y = count == 1 ? 0 : 1 - 2.0 * index / (count - 1);
            double radius = Math.sqrt(1 - y * y);
            double theta = Math.PI * (3 - Math.sqrt(5)) * index;
            float[] point = {(float) (Math.cos(theta) * radius), (float) y, (float) (Math.sin(theta) * radius)};
            points.add(point);
            float depth = (point[2] + 1) / 2;
            tag.setAlpha(0.4f + 0.6f * depth);
            tag.setScaleX(0.7f + 0.5f * depth);
            tag.setScaleY(0.7f + 0.5f * depth);
            float weight = adapter.getPopularity(index) / (float) maxWeight;
            adapter.onThemeColorChanged(tag, Color.HSVToColor(new float[]{200 - 200 * weight, 0.8f, 0.9f}));
            addView(tag);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        float radius = Math.min(width, height) / 2f * 0.8f;
        for (int index = 0; index < getChildCount() && index < points.size(); index++) {
            View tag = getChildAt(index);
            float[] point = points.get(index);
            int x = (int) (width / 2f + point[0] * radius - tag.getMeasuredWidth() / 2f);
            int y = (int) (height / 2f + point[1] * radius - tag.getMeasuredHeight() / 2f);
            tag.layout(x, y, x + tag.getMeasuredWidth(), y + tag.getMeasuredHeight());
        }
    }
}
