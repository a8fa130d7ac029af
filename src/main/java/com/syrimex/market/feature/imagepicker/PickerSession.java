/*
 * Holds the state of one image-picker session: its limits, the disabled paths, and the selected
 * choices. The choices are kept both in an ordered list and in a map keyed by path. addChoice and
 * removeChoice keep the two collections in step, renumber each choice's index and post a
 * TaskOptions event on the default EventBus for every change. toJson writes only the configuration
 * fields, so selections are not part of the stored form.
 */
package com.syrimex.market.feature.imagepicker;

import com.syrimex.market.eventbus.TaskOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PickerSession {
    public String key;
    /**
     * -1 means no limit; any other value caps how many choices isFull allows.
     */
    public int size = 0;
    public boolean multipleChoice;
    public boolean fromAnyShare;
    // 其中每个子项的value字段表示该项对应图片的路径
    public LinkedList<Choice> choices;
    /**
     * Paths shown but not selectable; their count offsets every choice index.
     */
    ArrayList<String> disabledImagePaths;

    /**
     * Keyed by Choice.value for duplicate checks and lookups; it must hold the same choices as the
     * list.
     */
    private Map<String, Choice> choiceMap;

    PickerSession(String key, boolean multipleChoice, int size, ArrayList<String> disabledImagePaths) {
        this.multipleChoice = multipleChoice;
        this.key = key;
        this.size = size;
        this.disabledImagePaths = disabledImagePaths;
    }

    PickerSession() {
    }

    public final boolean isFull() {
        // Example: size 3 with 3 selected gives true, while size -1 gives false at any count.
        return size != -1 && getSelectedCount() >= size;
    }

    public final int indexOfDisabledPath(String path) {
        if (disabledImagePaths != null && !disabledImagePaths.isEmpty()) {
            for (int i = 0; i < disabledImagePaths.size(); i++) {
                String disabledPath = disabledImagePaths.get(i);
                if (path.equals(disabledPath)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final String[] getSelectedPaths() {
        if (choices != null && choices.size() > 0) {
            String[] paths = new String[choices.size()];
            int pos = 0;
            for (Choice choice : choices) {
                paths[pos] = choice.value;
                pos++;
            }
            return paths;
        }
        // Returns null rather than an empty array when nothing is selected.
        return null;
    }

    public final int getSelectedCount() {
        return choices != null ? choices.size() : 0;
    }

    public final boolean addChoice(Choice choice) {
        if (choiceMap == null) {
            choiceMap = new HashMap<String, Choice>();
        }
        // Duplicates are rejected by value before the list is touched, and no event is posted for
        // them.
        if (choiceMap.containsKey(choice.value)) {
            return false;
        }

        choiceMap.put(choice.value, choice);
        if (choices == null) {
            choices = new LinkedList<Choice>();
        }
        choices.add(choice);
        this.reindexChoices();

        // Posted after the collections are updated, flagged true for selection and carrying
        // fromAnyShare.
        EventBus.getDefault().post(new TaskOptions(choice.value, true, fromAnyShare));
        return true;
    }

    public final Choice removeChoice(Choice choice) {
        if (choiceMap == null || choices == null) {
            return null;
        }
        // Looks up by value, so a different Choice object with the same path still removes the
        // stored one.
        Choice removedChoice = choiceMap.remove(choice.value);
        choices.remove(removedChoice);
        this.reindexChoices();

        // Posted with false for deselection, using the path that was passed in.
        EventBus.getDefault().post(new TaskOptions(choice.value, false, fromAnyShare));
        return removedChoice;
    }

    public final boolean containsPath(String path) {
        return choiceMap != null && choices != null && choiceMap.containsKey(path);
    }

    private void reindexChoices() {
        if (choices == null || choices.isEmpty()) {
            return;
        }
        int pos = 0;
        // Example: with 2 disabled paths, three choices get indices 2, 3 and 4.
        if (disabledImagePaths != null) {
            pos = disabledImagePaths.size();
        }
        for (Choice choice : choices) {
            choice.index = pos;
            pos++;
        }
    }

    public final int indexOfChoice(Choice choice) {
        if (choiceMap == null || choiceMap.isEmpty()) {
            return -1;
        }
        Choice findOne = choiceMap.get(choice.value);
        // Returns the stored choice's index, not the argument's, matched by value.
        return findOne != null ? findOne.index : -1;
    }

    public final String toJson() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("KEY_STRING_KEY", key);
        root.put("KEY_INT_SIZE", size);
        root.put("KEY_BOOLEAN_MULTIPLE_CHOICE", multipleChoice);
        root.put("KEY_BOOLEAN_FROM_ANY_SHARE", fromAnyShare);
        // The disabled array is written only when it is non-empty; the choices list is never
        // written.
        if (disabledImagePaths != null && disabledImagePaths.size() > 0) {
            JSONArray disabledChoices = new JSONArray();
            for (String disabledImagePath : disabledImagePaths) {
                disabledChoices.put(disabledImagePath);
            }
            root.put("KEY_STRING_ARRAY_LIST_DISABLED_CHOICE_IMAGE_PATH", disabledChoices);
        }

        return root.toString();
    }
}
