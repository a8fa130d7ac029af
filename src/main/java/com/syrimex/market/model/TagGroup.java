/*
 * Models tag groups parsed from JSON. Each group holds its tags plus two selection slots:
 * currentTags, the working choice, and originalTags, the last saved one. saveSelection and
 * restoreSelection copy between the two slots, and collectTagIds flattens the working choices into
 * one id array.
 */
package com.syrimex.market.model;

import android.text.TextUtils;

import com.syrimex.market.util.JsonUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TagGroup {
    public int id;
    public String name;
    public List<Tag> tags;

    /**
     * Both slots hold a Tag reference, so saving and restoring move references, not copies.
     */
    public Tag originalTags;
    public Tag currentTags;

    public static TagGroup parseJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, TagGroup.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object o, JSONObject jsonObject) throws JSONException {
                TagGroup tagGroup = (TagGroup) o;
                tagGroup.id = jsonObject.optInt("id");
                tagGroup.name = jsonObject.optString("name");

                tagGroup.tags = JsonUtil.parseArray(jsonObject.optJSONArray("tags"), new JsonUtil.JsonParser() {
                    @Override
                    public Object parse(JSONObject jsonObject) throws JSONException {
                        return Tag.parseJson(jsonObject);
                    }
                });
            }
        });
    }

    /**
     * Counts the groups whose saved slot is set, so the count reflects the last saveSelection, not
     * unsaved changes to currentTags. Null or empty input gives 0.
     */
    public static int countSelected(List<TagGroup> tagGroups) {
        int count = 0;
        if (tagGroups != null && tagGroups.size() > 0) {
            for (TagGroup tagGroup : tagGroups) {
                if (tagGroup.originalTags != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * saveSelection and restoreSelection do nothing on a null or empty list. A group with no
     * current choice saves null, which clears its saved one.
     */
    public static void saveSelection(List<TagGroup> tagGroups) {
        if (tagGroups != null && tagGroups.size() > 0) {
            for (TagGroup tagGroup : tagGroups) {
                tagGroup.originalTags = tagGroup.currentTags;
            }
        }
    }

    public static void restoreSelection(List<TagGroup> tagGroups) {
        if (tagGroups != null && tagGroups.size() > 0) {
            for (TagGroup tagGroup : tagGroups) {
                tagGroup.currentTags = tagGroup.originalTags;
            }
        }
    }

    /**
     * Joins the working tag ids of every group in list order, skipping groups with no choice or no
     * ids, and keeps duplicates. When nothing is chosen it returns null, not an empty array. For
     * example, groups choosing [3,5] and [7] yield [3,5,7].
     */
    public static int[] collectTagIds(List<TagGroup> tagGroups) {
        int[] tagIds = null;
        if (tagGroups != null && tagGroups.size() > 0) {
            List<Integer> tagIdlist = new LinkedList<>();
            for (TagGroup tagGroup : tagGroups) {
                if (tagGroup.currentTags != null && tagGroup.currentTags.tagIds != null && tagGroup.currentTags.tagIds.length > 0) {
                    for (int index = 0; index < tagGroup.currentTags.tagIds.length; index++) {
                        tagIdlist.add(tagGroup.currentTags.tagIds[index]);
                    }
                }
            }
            if (tagIdlist.size() > 0) {
                int index = 0;
                tagIds = new int[tagIdlist.size()];
                for (Iterator<Integer> iterator = tagIdlist.iterator(); iterator.hasNext(); index++) {
                    tagIds[index] = iterator.next();
                }
            }
        }
        return tagIds;
    }

    public static class Tag {
        public String name;
        public int tagIds[];

        public static Tag parseJson(JSONObject jsonObject) throws JSONException {
            return JsonUtil.parseObject(jsonObject, Tag.class, new JsonUtil.JsonBinder() {
                @Override
                public void bind(Object o, JSONObject jsonObject) throws JSONException {
                    Tag tag = (Tag) o;

                    tag.name = jsonObject.optString("name");

                    // "tagIds" arrives as a comma-separated string such as "3,5", which becomes
                    // {3, 5}. An empty or missing value leaves tagIds null, and a non-numeric
                    // piece makes Integer.valueOf throw NumberFormatException.
                    String tagIdsString = jsonObject.optString("tagIds");
                    if (!TextUtils.isEmpty(tagIdsString)) {
                        String[] tagIdStrings = tagIdsString.split(",");
                        if (tagIdStrings.length > 0) {
                            tag.tagIds = new int[tagIdStrings.length];
                            for (int index = 0; index < tagIdStrings.length; index++) {
                                tag.tagIds[index] = Integer.valueOf(tagIdStrings[index]);
                            }
                        }
                    }
                }
            });
        }
    }
}
