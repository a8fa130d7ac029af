package com.syrimex.market.widget.tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tag as TagSearchView draws it: a circle at (x, y) with the tag's name, and the related tags
 * bound to it as children. Children may be bound from any thread; they are shown once the
 * "item_data_state" or "new_data_ready" property is set to "ready".
 */
public class TagElement {

    public final Tag tag;
    final TagSearchView view;
    final TagElement parent;
    final List<TagElement> children = new ArrayList<>();
    private final Map<String, String> properties = new HashMap<>();
    float x;
    float y;
    boolean clicked;

    TagElement(TagSearchView view, Tag tag, TagElement parent) {
        this.view = view;
        this.tag = tag;
        this.parent = parent;
    }

    /**
     * The tag's id; callers collect these as the selected tag ids.
     */
    public int getWidth() {
        return tag.tagId;
    }

    public String getName() {
        return tag.content;
    }

    /**
     * Adds a related tag as a child; it shows after the next "ready" property.
     */
    public void bindTag(Tag child) {
        synchronized (children) {
            children.add(new TagElement(view, child, this));
        }
    }

    public void putProperty(String key, String value) {
        synchronized (properties) {
            properties.put(key, value);
        }
        if ("ready".equals(value) && ("item_data_state".equals(key) || "new_data_ready".equals(key))) {
            layout();
        }
    }

    /**
     * Places the children around this tag and redraws the view (on its thread).
     */
    public void layout() {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.refresh(false);
            }
        });
    }

    /**
     * Drops the children; the tag stays.
     */
    public void recycle() {
        synchronized (children) {
            children.clear();
        }
        layout();
    }

    List<TagElement> childrenCopy() {
        synchronized (children) {
            return new ArrayList<>(children);
        }
    }
}
