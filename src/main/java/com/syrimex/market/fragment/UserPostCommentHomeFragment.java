/*
 * Hosts three comment lists for one user, labelled all, square and amazing, behind a row of radio
 * buttons, and swaps the matching child fragment into one container. The three list fragments are
 * built once in onCreate and reused, so returning to a tab puts back the same instance.
 * onViewCreated colors the buttons and clicks the one named by the optional tab argument. onClick
 * then logs an event and calls switchTab, which clears the old child's visibility hint, replaces
 * it, flags the new one visible and checks its button. This fragment loads nothing itself:
 * isViewReady always returns false, and loadData and showData are empty.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.ColorStateListBuilder;

@PageHistoryDisabled
public class UserPostCommentHomeFragment extends SelroVanFragment implements View.OnClickListener {
    private UserPostCommentListFragment allListFragment;
    private UserPostCommentListFragment amazingListFragment;
    private RadioButton allRadio;
    private RadioButton squareRadio;
    private UserPostCommentListFragment squareListFragment;
    private RadioButton amazingRadio;
    /**
     * Tab codes are 0, 3 and 2, the same values passed as the comment type to the matching list
     * fragment.
     */
    private int currentTab = 0;
    /**
     * Null until the first switch; onClick relies on this to let the first click through even
     * though currentTab already starts at 0.
     */
    private UserPostCommentListFragment currentFragment;
    private String userName;
    private String selectedTabName;

    public static UserPostCommentHomeFragment newInstance(String userName, String selectedTabName) {
        Bundle args = new Bundle();
        args.putString("PARAM_REQUIRED_STRING_USER_NAME", userName);
        args.putString("PARAM_OPTIONAL_STRING_SELECTED_TAB_NAME", selectedTabName);
        UserPostCommentHomeFragment fragment = new UserPostCommentHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_posted_comment;
    }

    @Override
    public final boolean isViewReady() {
        return false;
    }

    @Override
    public final void showData() {

    }

    @Override
    public final void loadData() {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.userName = bundle.getString("PARAM_REQUIRED_STRING_USER_NAME");
            // May be null; onViewCreated then falls back to the all tab.
            this.selectedTabName = bundle.getString("PARAM_OPTIONAL_STRING_SELECTED_TAB_NAME");
        }

        // The second argument is the comment type each child requests, and the third becomes that
        // child's log tag.
        allListFragment = UserPostCommentListFragment.newInstance(userName, 0, "SendCommentAll");
        squareListFragment = UserPostCommentListFragment.newInstance(userName, 3, "SendCommentSquare");
        amazingListFragment = UserPostCommentListFragment.newInstance(userName, 2, "SendCommentAmazing");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        allRadio = (RadioButton) findChildView(R.id.radio_postedCommentFragment_all);
        squareRadio = (RadioButton) findChildView(R.id.radio_postedCommentFragment_square);
        amazingRadio = (RadioButton) findChildView(R.id.radio_postedCommentFragment_amazing);

        allRadio.setOnClickListener(this);
        squareRadio.setOnClickListener(this);
        amazingRadio.setOnClickListener(this);

        // Each button's text takes the skin's primary color when checked and the description color
        // otherwise.
        int primaryColor = SkinManager.getSkin(getActivity()).getPrimaryColor();
        allRadio.setTextColor(new ColorStateListBuilder()
                .addCheckedColor(primaryColor)
                .addDefaultColor(getResources().getColor(R.color.text_description))
                .build());
        //noinspection deprecation
        squareRadio.setTextColor(new ColorStateListBuilder()
                .addCheckedColor(primaryColor)
                .addDefaultColor(getResources().getColor(R.color.text_description))
                .build());
        //noinspection deprecation
        amazingRadio.setTextColor(new ColorStateListBuilder()
                .addCheckedColor(primaryColor)
                .addDefaultColor(getResources().getColor(R.color.text_description))
                .build());

        // An empty, missing or unmatched tab name leaves the all button as the default.
        RadioButton defaultRadio = allRadio;
        if (!TextUtils.isEmpty(selectedTabName)) {
            if (getString(R.string.jump_value_mySendCommentList_tab_all).equals(selectedTabName)) {
                defaultRadio = allRadio;
            } else if (getString(R.string.jump_value_mySendCommentList_tab_square).equals(selectedTabName)) {
                defaultRadio = squareRadio;
            } else if (getString(R.string.jump_value_mySendCommentList_tab_amazing).equals(selectedTabName)) {
                defaultRadio = amazingRadio;
            }
        }
        // performClick runs onClick, so the first tab goes through the same path as a user tap and
        // logs its event too.
        defaultRadio.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_postedCommentFragment_all:
                // On first display currentTab is 0 and currentFragment is null, so a click on all
                // still switches; after that, a click on the tab already shown does nothing.
                if (currentTab != 0 || currentFragment == null) {
                    StatFactory.createEvent("recommend").send(getActivity());
                    switchTab(0);
                }
                break;
            case R.id.radio_postedCommentFragment_square:
                if (currentTab != 3 || currentFragment == null) {
                    StatFactory.createEvent("latest").send(getActivity());
                    switchTab(3);
                }
                break;
            case R.id.radio_postedCommentFragment_amazing:
                if (currentTab != 2 || currentFragment == null) {
                    StatFactory.createEvent("top").send(getActivity());
                    switchTab(2);
                }
                break;
        }
    }

    private void switchTab(int tab) {
        UserPostCommentListFragment targetFragment;
        switch (tab) {
            case 0:
                targetFragment = allListFragment;
                break;
            case 2:
                targetFragment = amazingListFragment;
                break;
            case 3:
                targetFragment = squareListFragment;
                break;
            default:
                // Unknown codes fall back to the all list, matching the fallback in
                // updateRadioChecked.
                targetFragment = allListFragment;
                break;
        }

        if (currentFragment != null) {
            // The outgoing child's visibility hint is cleared before the replacement, so only the
            // new child is flagged visible.
            currentFragment.setUserVisibleHint(false);
        }
        // Tab switches are kept off the back stack, so Back leaves the host rather than stepping
        // through tabs; commitAllowingStateLoss lets a switch made after the state is saved go
        // through, but it may then not be restored.
        getChildFragmentManager().beginTransaction().disallowAddToBackStack().replace(R.id.layout_postedCommentFragment_content, targetFragment).commitAllowingStateLoss();
        targetFragment.setUserVisibleHint(true);
        currentFragment = targetFragment;
        currentTab = tab;
        // Checks the button for the chosen tab, so the radio state matches the child on screen.
        updateRadioChecked(tab);
    }

    private void updateRadioChecked(int tab) {
        switch (tab) {
            case 0:
                allRadio.setChecked(true);
                break;
            case 3:
                squareRadio.setChecked(true);
                break;
            case 2:
                amazingRadio.setChecked(true);
                break;
            default:
                allRadio.setChecked(true);
                break;
        }
    }

    @Override
    public final void scrollToTop() {
    }
}
