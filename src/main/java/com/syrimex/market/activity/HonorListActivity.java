/*
 * Shows the user's honor titles, lets them pick one to display, and sends that choice to the
 * server. loadHonors requests the list; when titles come back it builds the adapter and
 * HonorItemFactory, adds a footer linking to an explanation page, and three seconds later shows a
 * one-time banner for the newest title, remembered per level id in preferences. The toolbar item
 * switches between two states, read from its own label text: the first enters selection mode, the
 * second submits selectedHonor. A successful change is followed by an account-info refresh, after
 * which the activity finishes. itemFactory and honorAdapter exist only after a non-empty list has
 * loaded, and selection depends on them.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.HonorItemFactory;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.TitleList;
import com.syrimex.market.model.UserLevel;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.HonorChangeRequest;
import com.syrimex.market.net.request.HonorListRequest;
import com.syrimex.market.net.request.UserInfoByTicketRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.Locale;

@PageName(value = "HonorCenter")
public class HonorListActivity extends BaseActivity2 implements View.OnClickListener, HonorItemFactory.HonorClickListener {

    ListView honorList;
    HonorItemFactory itemFactory;
    TitleList honorListResult;
    me.evdanor.adapter.ItemListAdapter honorAdapter;
    HintView hintView;
    ProgressDialog progressDialog;
    SelroVanImageView firstGetIcon;
    View firstGetLayout;
    /**
     * Set only through onHonorSelect; it stays null until the user picks a title, which makes the
     * complete action just leave selection mode.
     */
    private UserLevel selectedHonor;

    public static Intent createIntent(Context context) {
        return new Intent(context, HonorListActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isSafeToShow()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_honor_center);

        setTitle(R.string.title_honorList);

        honorList = (ListView) findViewById(R.id.honor_list);
        hintView = (HintView) findViewById(R.id.honor_list_hint);
        firstGetLayout = findViewById(R.id.relativeLayout_honor_first_get);
        firstGetIcon = (SelroVanImageView) findViewById(R.id.image_honorList_firstGetBigIcon);
        ((TextView) findViewById(R.id.text_honorList_got)).setOnClickListener(this);

        loadHonors();
    }

    final void loadHonors() {
        // The loading hint stays until a response arrives. Then the list, the empty hint or the
        // error with its retry replaces it.
        hintView.newLoadingBuilder().show();
        new HonorListRequest(getBaseContext(), getFeatureKey(), new ResponseListener<TitleList>() {
            @Override
            public void onSuccess(TitleList result) {
                // A null result, null titles or an empty list all end in the empty hint, leaving
                // itemFactory and honorAdapter null.
                if (result != null && result.titles != null && result.titles.size() > 0) {
                    honorListResult = result;
                    // Adapter and factory are made again on every successful load, so any earlier
                    // selection state kept in the old factory is dropped.
                    honorAdapter = new me.evdanor.adapter.ItemListAdapter(honorListResult.titles);
                    itemFactory = new HonorItemFactory(HonorListActivity.this);
                    honorAdapter.addFactory(itemFactory);
                    honorList.setAdapter(honorAdapter);

                    View footerView = LayoutInflater.from(HonorListActivity.this).inflate(R.layout.list_footer_tips, honorList, false);
                    ((TextView) footerView.findViewById(R.id.text_listFooterTip_tip)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebPageActivity.start(HonorListActivity.this, "http://www.market.example/TitleExplain.html", "称号说明", "HonorInstruction");
                            StatFactory.createEvent("titleDescription").send(HonorListActivity.this);
                        }
                    });
                    honorList.addFooterView(footerView);

                    hintView.hide(false);

                    // After 3 × 1000 = 3000 ms, the first title with isLastedTitle equal to 1 is
                    // picked; if none has it, nothing is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UserLevel lastedLevel = null;
                            for (UserLevel titleItem : honorListResult.titles) {
                                if (titleItem.isLastedTitle == 1) {
                                    lastedLevel = titleItem;
                                    break;
                                }
                            }

                            if (lastedLevel == null) {
                                return;
                            }

                            // The flag is kept per level, e.g. levelId 5 gives the key
                            // "honor_5_showed", so each newest title shows its banner only once.
                            String key = String.format(Locale.US, "honor_%d_showed", lastedLevel.levelId);
                            boolean honorAlreadyShow = PrefsHelper.getBoolean2(getApplicationContext(), null, key, false);
                            if (!honorAlreadyShow) {
                                // The flag is written before the banner is shown, so it counts as
                                // seen even if the user never dismisses it.
                                PrefsHelper.putBoolean(getApplicationContext(), null, key, true);

                                firstGetLayout.setVisibility(View.VISIBLE);
                                firstGetIcon.loadImage(lastedLevel.lastedTitleIconUrl, 7706);
                            }
                        }
                    }, 3 * 1000);
                } else {
                    hintView.newEmptyBuilder(getString(R.string.hint_honorList_empty)).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                // The retry listener calls loadHonors again, which shows the loading hint once
                // more before sending a new request.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadHonors();
                    }
                });
            }
        }).commitFor(this);
    }

    @Override
    public final void onHonorSelect(final UserLevel honor) {
        selectedHonor = honor;
        // Picking a title also keeps selection mode on and redraws the list, so the chosen title
        // is marked.
        setHonorTag(true);
        StatFactory.createEventWithInt("titleSelect", selectedHonor.levelId).send(this);
    }

    @Override
    public final void onHonorClick(UserLevel honor) {
        // Titles without an action ignore taps and log no event.
        if (honor.hasAction()) {
            honor.jump(this, "HonorCenter", null);
            StatFactory.createEventWithInt("title", honor.levelId).send(this);
        }
    }

    private void setHonorTag(boolean isShow) {
        // The factory reads these two fields when drawing rows; notifyDataSetChanged makes every
        // visible row redraw with them.
        itemFactory.showSelection = isShow;
        itemFactory.selectedHonor = selectedHonor;
        honorAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);

        SimpleMenu menu = new SimpleMenu(getBaseContext()).setTextRes(R.string.menu_honorList_chooseTag).addItem(new SimpleMenu.ItemClickListener() {
            @Override
            public final void onClick(final SimpleMenu menu) {
                // The label text is the only record of the menu's state, so both branches compare
                // it to the two string resources.
                if (getString(R.string.menu_honorList_chooseTag).equals(menu.titleView.getText())) {
                    StatFactory.createEvent("titleSet").send(HonorListActivity.this);
                    boolean isShowBtn = false;
                    // Selection mode opens only when a list has loaded, the account's isOfficial
                    // is not 1 and at least one title has status 0. Checking itemFactory first
                    // also guards honorListResult, since both are set in the same callback.
                    if (itemFactory != null && honorListResult.titles != null && honorListResult.isOfficial != 1) {
                        for (UserLevel honor : honorListResult.titles) {
                            if (honor.status == 0) {
                                isShowBtn = true;
                                break;
                            }
                        }
                    }

                    if (isShowBtn) {
                        menu.setTextRes(R.string.menu_honorList_chooseTag_complete);
                        setHonorTag(true);
                    } else {
                        ToastUtils.show(HonorListActivity.this, R.string.toast_honorList_can_not_setTag);
                    }
                } else if (getString(R.string.menu_honorList_chooseTag_complete).equals(menu.titleView.getText())) {
                    // With a title picked, the change is sent and the label stays on complete;
                    // with none, selection mode ends and the label goes back to choose.
                    if (selectedHonor != null) {
                        String progressMsg = getString(R.string.message_honorList_progress_setNewHonor);
                        // One dialog is made lazily and reused, so a second submit only updates
                        // its message and shows it again.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(HonorListActivity.this);
                            progressDialog.setTitle(null);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(true);
                            progressDialog.setOnCancelListener(null);
                            progressDialog.setCanceledOnTouchOutside(false);
                        }
                        progressDialog.setMessage(progressMsg);
                        progressDialog.show();

                        new HonorChangeRequest(getBaseContext(), getFeatureKey(), selectedHonor.levelId, new ResponseListener<BaseResponse>() {
                            @Override
                            public void onSuccess(final BaseResponse result) {
                                // The dialog is closed as soon as the change request answers,
                                // before the account refresh starts; a null result closes it and
                                // shows nothing more.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                if (result != null) {
                                    if (result.isSuccess()) {
                                        new UserInfoByTicketRequest(getBaseContext(), getFeatureKey(), new ResponseListener<AccountLoginParser>() {
                                            @Override
                                            public void onSuccess(final AccountLoginParser result1) {
                                                // A failed refresh shows a network toast and keeps
                                                // the activity open, even though the change itself
                                                // was accepted.
                                                if (result1 == null || result1.data == null || !result1.isSuccess()) {
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    ToastUtils.show(getApplicationContext(), R.string.toast_net_failure);
                                                    return;
                                                }

                                                // Account data is refreshed before finishing, so
                                                // later screens see the new title.
                                                AccountManager.refreshAccountInfo(getBaseContext(), result1.data);

                                                // The toast uses the message of the change request,
                                                // not the refresh, and falls back to the generic
                                                // success text when that message is empty.
                                                String messageTitle = result.message;
                                                ToastUtils.show(getApplicationContext(), TextUtils.isEmpty(messageTitle)
                                                        ? getString(R.string.toast_set_success) : messageTitle);

                                                finish();
                                            }

                                            @Override
                                            public void onError(RequestError error) {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }

                                                ToastUtils.show(getApplicationContext(), R.string.toast_net_failure);
                                            }
                                        }).commitFor(HonorListActivity.this);
                                    } else {
                                        String messageTitle = result.message;
                                        ToastUtils.show(getApplicationContext(), TextUtils.isEmpty(messageTitle)
                                                ? getString(R.string.toast_set_failure) : messageTitle);
                                    }
                                }
                            }

                            @Override
                            public void onError(RequestError error) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                ToastUtils.show(getApplicationContext(), R.string.toast_net_failure);
                            }
                        }).commitFor(HonorListActivity.this);
                        // This event is logged as soon as the request is sent, whatever the server
                        // later answers.
                        StatFactory.createEventWithString("titleSetComplete", selectedHonor.levelId + "").send(HonorListActivity.this);
                    } else {
                        setHonorTag(false);
                        menu.setTextRes(R.string.menu_honorList_chooseTag);
                        StatFactory.createEventWithString("titleSetComplete", "").send(HonorListActivity.this);
                    }
                }
            }
        });

        toolbar.addMenuItem(menu);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_honorList_got) {
            // Tapping the got button only hides the first-get banner; the preference flag was
            // already set when it appeared.
            if (firstGetLayout != null) {
                firstGetLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void scrollToTop() {
        // Scrolling to the top goes to the honor list; the rest of the layout is left where it is.
        ScrollToTopHelper.scrollListToTop(honorList);
    }
}
