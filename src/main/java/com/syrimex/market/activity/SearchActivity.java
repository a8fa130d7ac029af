/*
 * Runs the app store's search screen, which holds a search bar over one container that shows one
 * fragment at a time: a start page, live suggestions, or results, each for either apps or app
 * sets. Typing in the bar goes through SearchBarQueryListener to showSearchProgress, which shows
 * suggestions; submitting, or picking from the suggestion fragments through the shared callbacks,
 * goes to doSearch, which shows results. switchFragment records the shown page in currentPage, and
 * back handling, resume handling and type switching all branch on that number together with
 * searchType. The nested listener classes hold the activity and change its fields directly.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrimex.market.BaseActivity;
import com.syrimex.market.R;
import com.syrimex.market.fragment.SearchNormalFragment;
import com.syrimex.market.fragment.SearchProgressAppSetFragment;
import com.syrimex.market.fragment.SearchProgressFragment;
import com.syrimex.market.fragment.SearchResultAppSetFragment;
import com.syrimex.market.fragment.SearchResultFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.SearchAppNumRequest;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.Action;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.KeyboardUtils;
import com.syrimex.market.util.StringCallback;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.ArrowView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.SearchBarView;
import com.syrimex.market.widget.SearchTypePopupWindow;
import com.syrimex.market.widget.TextDrawable;

@PageHistoryDisabled()
@SkinConfig(type = SkinType.TRANSPARENT)
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of the fragment now shown: -1 before the first switch, 0 start page, 1 app results, 2
     * app suggestions, 3 app-set suggestions, 4 app-set results.
     */
    public int currentPage = -1;
    /**
     * Set to this at the start of onCreate and used as the context for skin lookups and stat
     * events.
     */
    SearchActivity selfRef;
    SearchBarView searchBar;
    private LinearLayout searchTypeLayout;
    TextView searchTypeText;
    ArrowView searchTypeArrow;
    /**
     * Search mode: 1 searches apps, 2 searches app sets; only TypeSelectedListener changes it.
     */
    int searchType = 1;
    /**
     * One instance, created in onCreate and reused each time the start page is shown.
     */
    SearchNormalFragment normalFragment;
    private SearchProgressFragment progressFragment;
    private SearchResultFragment resultFragment;
    private SearchProgressAppSetFragment progressAppSetFragment;
    private SearchResultAppSetFragment resultAppSetFragment;
    SearchTypePopupWindow typePopup;
    ImageButton backButton;
    /**
     * Both callbacks are created once in onCreate and handed again to each new suggestion
     * fragment, so every instance reports back into doSearch.
     */
    private StringCallback queryListener;
    private Action submitListener;
    /**
     * Filled only from a launch intent that is not ACTION_VIEW; directSearchHint defaults to true
     * when the extra is absent.
     */
    private String searchHint;
    private boolean directSearchHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        selfRef = this;

        View headerLayout = findViewById(R.id.search_header);
        headerLayout.setBackgroundDrawable(new ColorDrawable(SkinManager.getSkin(getBaseContext()).getToolbarBackgroundColor(getBaseContext())));

        // extend the header below the status bar
        int statusBarHeight = skinHelper.getStatusBarHeight();
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        // Height and top padding grow by the same amount, so the header's content keeps its size
        // and sits below the status bar; e.g. a 56 px header with a 24 px status bar becomes 80 px
        // with 24 px more top padding.
        layoutParams.height += statusBarHeight;
        headerLayout.setLayoutParams(layoutParams);
        headerLayout.setPadding(headerLayout.getPaddingLeft(), headerLayout.getPaddingTop() + statusBarHeight,
                headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());

        Intent intent = getIntent();
        boolean goodVisit;
        // A plain launch reads the hint extras; an ACTION_VIEW launch is only checked for a data
        // URI, and without one the screen closes at once.
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            goodVisit = true;
            searchHint = intent.getStringExtra("inner_search_hint");
            directSearchHint = intent.getBooleanExtra("direct_search_inner_hint", true);
        } else {
            Uri tempUri = intent.getData();
            goodVisit = tempUri != null;
        }

        if (!goodVisit) {
            // Returning here skips the rest of setup, so no view or fragment fields are set for a
            // closing activity.
            finish();
            return;
        }

        searchBar = (SearchBarView) findViewById(R.id.search_bar);
        ImageView searchIcon = (ImageView) findViewById(R.id.search);
        searchBar.clearButton.setVisibility(View.GONE);
        searchBar.findViewById(R.id.search_content_lay).setBackgroundResource(0);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.submitQuery();
            }
        });
        searchBar.clickToClear = true;

        searchBar.clearButton.setContentDescription("清除内容");
        ImageButton clearButton = searchBar.clearButton;
        TextDrawable clearDrawable = new FontDrawable(searchBar.getContext(), FontDrawable.Icon.CANCEL_SMALL)
                .setColor(SkinManager.getSkin(searchBar.getContext()).getSearchToolbarIconColor(searchBar.getContext()));
        clearDrawable.setTextSize(20.0F);
        clearButton.setImageDrawable(clearDrawable);

        backButton = (ImageButton) findViewById(R.id.button_searchActivity_back);
        searchIcon.setImageDrawable(SkinDrawables.createToolbarIcon(getBaseContext(), FontDrawable.Icon.SEARCH).setColor(SkinManager.getSkin(selfRef).getSearchToolbarIconColor(getBaseContext())));
        backButton.setImageDrawable(SkinDrawables.createToolbarIcon(getBaseContext(), FontDrawable.Icon.BACK).setColor(SkinManager.getSkin(selfRef).getSearchToolbarIconColor(getBaseContext())));
        backButton.setOnClickListener(this);

        searchBar.setOnQueryTextListener(new SearchBarQueryListener(this));

        searchTypeLayout = (LinearLayout) findViewById(R.id.linear_searchType_select);
        searchTypeText = (TextView) searchTypeLayout.findViewById(R.id.textView_searchType_content);
        searchTypeArrow = (ArrowView) searchTypeLayout.findViewById(R.id.arrow_searchType);
        searchTypeText.setTextColor(SkinManager.getSkin(selfRef).getSearchToolbarIconColor(getBaseContext()));
        searchTypeArrow.setArrowColor(SkinManager.getSkin(selfRef).getSearchToolbarIconColor(getBaseContext()));
        searchTypeLayout.setOnClickListener(new TypePopupToggleListener(this));

        normalFragment = new SearchNormalFragment();

        progressFragment = new SearchProgressFragment();

        progressAppSetFragment = new SearchProgressAppSetFragment();

        // Search with a given string, used when a suggestion is picked or a text comes from the
        // start page.
        queryListener = new StringCallback() {
            @Override
            public void onValue(String newText) {
                doSearch(newText);
            }
        };

        normalFragment.searchHandler = queryListener;
        
        // Search with whatever the bar holds, trimmed, after hiding the keyboard; used for the
        // suggestion fragments' "more" actions.
        submitListener = new Action() {
            @Override
            public void onComplete() {
                KeyboardUtils.hideKeyboard(SearchActivity.this);
                String newText = searchBar.getEditor().getEditableText().toString().trim();
                doSearch(newText);
            }
        };

        progressFragment.callback = queryListener;
        progressFragment.moreAction = submitListener;

        progressAppSetFragment.action = submitListener;

        // The start page is shown before the hint is set, so currentPage is 0 for the rest of
        // onCreate.
        switchFragment(normalFragment);

        // A non-direct hint is written into the editor as real text and selected whole on focus,
        // so typing replaces it; a direct hint stays a hint that can itself be searched.
        if (!TextUtils.isEmpty(searchHint)) {
            if (!directSearchHint) {
                searchBar.setQueryText(searchHint, false);
                if (searchBar.editText != null) {
                    searchBar.editText.setSelectAllOnFocus(true);
                }
            } else {
                searchBar.setQueryHint(searchHint);
                searchBar.setCanSearchHint(true);
            }
        } else {
            // The parity of the millisecond clock picks one of two hints at random: about half of
            // plain launches ask the server for the app count, the rest show the fixed hint at
            // once.
            if (System.currentTimeMillis() % 2 == 0) {
                new SearchAppNumRequest(this, new AppCountHintListener(this)).commitFor(this);
            } else {
                searchBar.setQueryHint(getString(R.string.search_hint));
            }
        }

        setSwipeBackEnabled(true);
    }

    /**
     * Replaces the container content with the given fragment, tagged by class name, and records
     * its page number; a fragment of any other class changes nothing. Commits allow state loss, so
     * a switch after the state is saved still goes through.
     */
    public final void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment instanceof SearchNormalFragment) {
            currentPage = 0;
            // The field normalFragment is placed here, not the argument, so the same start page
            // instance is always used.
            transaction.replace(R.id.container, normalFragment, SearchNormalFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else if (fragment instanceof SearchProgressFragment) {
            currentPage = 2;
            transaction.replace(R.id.container, fragment, SearchProgressFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        } else if (fragment instanceof SearchResultFragment) {
            currentPage = 1;
            transaction.replace(R.id.container, fragment, SearchResultFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        } else if (fragment instanceof SearchProgressAppSetFragment) {
            currentPage = 3;
            transaction.replace(R.id.container, fragment, SearchProgressAppSetFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        } else if (fragment instanceof SearchResultAppSetFragment) {
            currentPage = 4;
            transaction.replace(R.id.container, fragment, SearchResultAppSetFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shows suggestions for the given text in the current search mode; force makes it build a new
     * fragment even when a suggestion page is already shown.
     */
    protected final void showSearchProgress(String newText, boolean force) {
        // While a suggestion page is shown, typing only updates its keyword and reloads, keeping
        // the fragment and its state instead of replacing it on each key.
        if ((currentPage == 2 || currentPage == 3) && !force) {
            switch (searchType) {
                case 1:
                    progressFragment.keyword = newText;
                    progressFragment.loadData();
                    break;
                case 2:
                    progressAppSetFragment.keyword = newText;
                    progressAppSetFragment.loadData();
                    break;
            }
        } else {
            // A new fragment receives the text under "newText" and must be given the callbacks
            // again, because only the instances made in onCreate had them set.
            switch (searchType) {
                case 1:
                    progressFragment = new SearchProgressFragment();
                    Bundle args = new Bundle();
                    args.putString("newText", newText);
                    progressFragment.setArguments(args);
                    // Only the app suggestion page gets callback. The app-set one gets only
                    // its action.
                    progressFragment.callback = queryListener;
                    progressFragment.moreAction = submitListener;
                    switchFragment(progressFragment);
                    break;
                case 2:
                    progressAppSetFragment = new SearchProgressAppSetFragment();
                    Bundle args1 = new Bundle();
                    args1.putString("newText", newText);
                    progressAppSetFragment.setArguments(args1);
                    progressAppSetFragment.action = submitListener;
                    switchFragment(progressAppSetFragment);
                    break;
            }
        }
    }

    /**
     * Execute the searching.
     */
    public final void doSearch(String newText) {
        // An exactly empty string returns to the start page; any other text is cleaned first and
        // may then show nothing.
        if (newText.equals("")) {
            switchFragment(normalFragment);
        } else {
            if (newText.length() == 0) {
                ToastUtils.showToast(this,
                        R.string.search_keyword_empty);
            }

            // Single and double quotes are removed; e.g. "abc' becomes abc, while a text of only
            // quotes becomes empty.
            newText = newText.replace("'", "").replaceAll("\"", "");

            // Only text with a non-blank rest opens a result page; whitespace or quotes alone
            // leave the current page as it is.
            if (newText.trim().length() > 0) {
                // The cleaned text is written back to the bar, so quotes the user typed disappear
                // from the editor.
                searchBar.setQueryText(newText, false);
                switch (searchType) {
                    case 1:
                        resultFragment = new SearchResultFragment();
                        Bundle args = new Bundle();
                        args.putString("newText", newText);
                        resultFragment.setArguments(args);
                        switchFragment(resultFragment);
                        break;
                    case 2:
                        resultAppSetFragment = new SearchResultAppSetFragment();
                        Bundle args1 = new Bundle();
                        args1.putString("newText", newText);
                        resultAppSetFragment.setArguments(args1);
                        switchFragment(resultAppSetFragment);
                        break;
                }
            }
        }
        // Runs on every path, including the empty and the all-quotes cases.
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keyboard is brought up again, after a 500 ms delay, on every page except the two
        // result pages, where the list should stay in full view.
        if (currentPage != 1 && currentPage != 4) {
            searchBar.postDelayed(searchBar.showImeRunnable, 500L);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_searchActivity_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // On any suggestion or result page, back empties the query and the activity stays open;
        // only from the start page (or before any page) does back hide the keyboard and leave.
        if (currentPage == 2 || currentPage == 1 || currentPage == 3 || currentPage == 4) {
            searchBar.setQueryText("", true);
        } else {
            KeyboardUtils.hideKeyboard(this);
            super.onBackPressed();
        }
    }

    /**
     * Opens the screen without hint extras, so onCreate falls back to the count request or the
     * fixed hint.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static void launchWithHint(Context context, String searchHint) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        intent.putExtra("inner_search_hint", searchHint);
        intent.putExtra("direct_search_inner_hint", true);
        // Needed because the given context may not be an activity, and starting an activity from
        // another context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Toggles the search-type popup from the type selector; it hides the keyboard first so the
     * popup is not covered.
     */
    static final class TypePopupToggleListener implements View.OnClickListener {
        final SearchActivity activity;

        TypePopupToggleListener(SearchActivity searchActivity) {
            activity = searchActivity;
        }

        @Override
        public final void onClick(View view) {
            KeyboardUtils.hideKeyboard(activity);
            // The popup and its listeners are built on the first click and kept in the activity
            // for later clicks.
            if (activity.typePopup == null) {
                activity.typePopup = new SearchTypePopupWindow(activity);
                activity.typePopup.typeListener = new TypeSelectedListener(activity);

                activity.typePopup.setOnDismissListener(new TypePopupDismissListener(activity));
            }

            if (!activity.typePopup.isShowing()) {
                // The popup hangs below the back button, shifted right by half the button's layout
                // width and lifted by 5 dp; the arrow points up while it is open and
                // TypePopupDismissListener turns it down again.
                int popWidth = activity.backButton.getLayoutParams().width;
                activity.typePopup.showAsDropDown(activity.backButton, popWidth / 2, -DensityUtil.dpToPx(activity.typePopup.context, 5));
                activity.searchTypeArrow.setArrowDirection(FontDrawable.Icon.DIRECTION_UP);
            } else {
                activity.typePopup.dismiss();
            }
        }
    }

    /**
     * Applies a mode picked in the popup; picking the mode already in force does nothing but
     * refresh the popup's selection.
     */
    static final class TypeSelectedListener implements SearchTypePopupWindow.OnTypeSelectedListener {
        final SearchActivity activity;

        TypeSelectedListener(SearchActivity searchActivity) {
            activity = searchActivity;
        }

        @Override
        public final void onTypeSelected(int type) {
            switch (type) {
                case 1:
                    if (activity.searchType == 2) {
                        activity.searchTypeText.setText(R.string.text_search_type_app);
                        activity.searchType = type;
                        StatFactory.createEvent("search_type_switch_app").submit(activity.selfRef);

                        String currentText = activity.searchBar.getCurrentText();
                        // The current text is run again in the new mode on the matching page kind;
                        // suggestions are forced, because the shown fragment belongs to the other
                        // mode and must not be updated in place. On the start page only the mode
                        // changes.
                        if (activity.currentPage == 2 || activity.currentPage == 3) {
                            activity.showSearchProgress(currentText, true);
                        } else if (activity.currentPage == 1 || activity.currentPage == 4) {
                            activity.doSearch(currentText);
                        }
                    }

                    break;
                case 2:
                    if (activity.searchType == 1) {
                        activity.searchType = type;
                        activity.searchTypeText.setText(R.string.text_search_type_appSet);
                        StatFactory.createEvent("search_type_switch_appSet").submit(activity.selfRef);

                        String currentText = activity.searchBar.getCurrentText();
                        if (activity.currentPage == 2 || activity.currentPage == 3) {
                            activity.showSearchProgress(currentText, true);
                        } else if (activity.currentPage == 1 || activity.currentPage == 4) {
                            activity.doSearch(currentText);
                        }
                    }
                    break;
            }
            //更新pop的状态
            activity.typePopup.selectType(activity.searchType);

        }
    }

    /**
     * Resets the selector arrow whenever the popup closes, whether by a second click, a selection
     * or a touch outside.
     */
    static final class TypePopupDismissListener implements PopupWindow.OnDismissListener {
        final SearchActivity activity;

        TypePopupDismissListener(SearchActivity searchActivity) {
            activity = searchActivity;
        }

        @Override
        public final void onDismiss() {
            activity.searchTypeArrow.setArrowDirection(FontDrawable.Icon.DIRECTION_DOWN);
        }
    }

    /**
     * Links the bar's text events to the activity: a submit records a stat and searches, and a
     * text change picks between the start page and suggestions.
     */
    static final class SearchBarQueryListener implements SearchBarView.QueryTextListener {
        final SearchActivity activity;

        SearchBarQueryListener(SearchActivity searchActivity) {
            activity = searchActivity;
        }

        @Override
        public final boolean onQuerySubmit(String query) {
            switch (activity.searchType) {
                case 1:
                    // currentPage is set before doSearch runs; if the query is cleaned to nothing,
                    // doSearch switches no fragment and the number stays at the result value.
                    activity.currentPage = 1;
                    StatFactory.createCounterWithValue("app", "searchByKeyword")
                            .put("keyword", query)
                            .submit(activity);
                    break;
                case 2:
                    activity.currentPage = 4;
                    StatFactory.createCounterWithValue("appSet", "searchByKeyword")
                            .put("keyword", query)
                            .submit(activity);
                    break;
            }

            activity.doSearch(query);
            return false;
        }

        @Override
        public final boolean onQueryChange(String newText) {

            // Null changes nothing and an empty text returns to the start page. Suggestions are
            // shown only when the trimmed text has 1 to 14 characters; e.g. a 15-character text or
            // one of only spaces leaves whatever page is shown.
            if (newText != null && newText.length() == 0) {
                activity.switchFragment(activity.normalFragment);
            } else if (newText != null && newText.trim().length() > 0 && newText.trim().length() < 15) {
                activity.showSearchProgress(newText, false);
            }
            return false;
        }
    }

    /**
     * Receives the app count requested in onCreate and turns it into the bar's hint.
     */
    static final class AppCountHintListener extends ResponseListener<Integer> {
        final SearchActivity activity;

        AppCountHintListener(SearchActivity searchActivity) {
            activity = searchActivity;
        }

        @Override
        public final void onSuccess(Integer response) {
            // A positive count fills the total_app_num format string; zero or below uses the fixed
            // hint, the same as an error.
            if (response.intValue() > 0) {
                activity.searchBar.setQueryHint(String.format(activity.getString(R.string.total_app_num), response));
            } else {
                activity.searchBar.setQueryHint(activity.getString(R.string.search_hint));
            }
        }

        @Override
        public final void onError(RequestError error) {
            activity.searchBar.setQueryHint(activity.getString(R.string.search_hint));
        }
    }
}
