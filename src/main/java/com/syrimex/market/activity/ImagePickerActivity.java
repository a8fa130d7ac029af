/*
 * Hosts an image picker: it opens or restores a picker session held under a string key, shows a
 * folder-list fragment bound to that key, and returns the chosen paths once a selection arrives.
 * newMultiIntent clamps the limit and passes preselected paths; newIntent starts a single-choice
 * picker. isValidIntent creates the session on a fresh start or restores its key after recreation,
 * and onSaveInstanceState stores the key. onSelectionChanged2 reads the session, packs the result,
 * removes the session and closes.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.feature.imagepicker.PickerSession;
import com.syrimex.market.feature.imagepicker.PickerSessionStore;
import com.syrimex.market.feature.imagepicker.SelectionListener;
import com.syrimex.market.fragment.ImagePickerFolderListFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;

import java.util.ArrayList;
import java.util.Collections;

@PageHistoryDisabled
public class ImagePickerActivity extends TemplateActivity implements SelectionListener {
    private static final String PARAM_REQUIRED_BOOLEAN_MULTI = "PARAM_REQUIRED_BOOLEAN_MULTI";
    private static final String PARAM_OPTIONAL_INT_IMAGE_SIZE = "PARAM_OPTIONAL_INT_IMAGE_SIZE";
    private static final String PARAM_REQUIRED_STRING_ARRAY_SELECTED_IMAGE_PATH = "PARAM_REQUIRED_STRING_ARRAY_SELECTED_IMAGE_PATH";

    private static final String SAVED_PARAM_STRING_KEY = "SAVED_PARAM_STRING_KEY";

    public static final String RETURN_SINGLE_CHOICE_STRING_IMAGE_PATH = "RETURN_SINGLE_CHOICE_STRING_IMAGE_PATH";
    public static final String RETURN_MULTIPLE_CHOICE_STRING_ARRAY_IMAGE_PATH = "RETURN_MULTIPLE_CHOICE_STRING_ARRAY_IMAGE_PATH";
    /**
     * Key into PickerSessionStore; the fragment and this activity use it to reach the same
     * session.
     */
    private String selectorKey;

    @Override
    public final void initViews() {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragments_content, ImagePickerFolderListFragment.newInstance(selectorKey)).commit();
    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final void initData() {
        setTitle(R.string.title_imageChooser);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_fragments;
    }

    /**
     * Clamped to 1..4, so 0 or -3 become 1 and 9 becomes 4.
     */
    public static Intent newMultiIntent(Context context, int maxNumber, String[] selectedPaths) {
        if (maxNumber <= 0) {
            maxNumber = 1;
        }
        maxNumber = maxNumber > 4 ? 4 : maxNumber;

        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(PARAM_REQUIRED_BOOLEAN_MULTI, true);
        intent.putExtra(PARAM_OPTIONAL_INT_IMAGE_SIZE, maxNumber);
        intent.putExtra(PARAM_REQUIRED_STRING_ARRAY_SELECTED_IMAGE_PATH, selectedPaths);
        return intent;
    }

    /**
     * Sets no multi flag, so isValidIntent opens a single-choice session.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ImagePickerActivity.class);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        // After recreation the saved key is reused instead of creating a new session; the store
        // must still hold that session.
        if (savedInstanceState != null) {
            selectorKey = savedInstanceState.getString(SAVED_PARAM_STRING_KEY);
        } else {
            if (intent.getBooleanExtra(PARAM_REQUIRED_BOOLEAN_MULTI, false)) {
                int maxNumber = intent.getIntExtra(PARAM_OPTIONAL_INT_IMAGE_SIZE, 1);
                // An absent extra defaults to 1. newMultiIntent already clamps, so this throws
                // only for intents built some other way with a limit of 0 or less.
                if (maxNumber <= 0) {
                    throw new IllegalArgumentException("maxNumber must be >= 1");
                }
                maxNumber = maxNumber > 4 ? 4 : maxNumber;


                String[] selectedImagePaths = intent.getStringArrayExtra(PARAM_REQUIRED_STRING_ARRAY_SELECTED_IMAGE_PATH);
                ArrayList<String> selectedPathList = null;
                // A null or empty array passes a null list to createSession.
                if (selectedImagePaths != null && selectedImagePaths.length > 0) {
                    selectedPathList = new ArrayList<>();
                    Collections.addAll(selectedPathList, selectedImagePaths);
                }

                selectorKey = PickerSessionStore.createSession(getBaseContext(), maxNumber, selectedPathList);
            } else {
                selectorKey = PickerSessionStore.createSingleChoiceSession(getBaseContext());
            }
        }
        // A null or empty key makes the intent invalid.
        return !TextUtils.isEmpty(selectorKey);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_PARAM_STRING_KEY, selectorKey);
    }

    @Override
    public final void onSelectionChanged2() {
        PickerSession session = PickerSessionStore.getSession(getBaseContext(), selectorKey);
        if (session == null) {
            new IllegalArgumentException(String.format("Not found ImageSelector by key:%s", selectorKey))
                    .printStackTrace();
            return;
        }

        // A callback with no selection throws instead of returning an empty result.
        if (session.getSelectedCount() <= 0) {
            throw new IllegalArgumentException("No selected image");
        }

        Intent intent = new Intent();
        if (session.multipleChoice) {
            // Multiple choice returns the whole array; single choice returns only the first path.
            intent.putExtra(RETURN_MULTIPLE_CHOICE_STRING_ARRAY_IMAGE_PATH, session.getSelectedPaths());
        } else {
            intent.putExtra(RETURN_SINGLE_CHOICE_STRING_IMAGE_PATH, session.getSelectedPaths()[0]);
        }

        // The session is removed before closing, so its key no longer resolves after this.
        PickerSessionStore.removeSession(getBaseContext(), selectorKey);
        setResult(RESULT_OK, intent);
        // Closes through back handling, after the result has been set.
        onBackPressed();
    }
}
