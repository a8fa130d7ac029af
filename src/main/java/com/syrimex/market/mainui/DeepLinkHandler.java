/*
 * Routes ACTION_VIEW intents whose data URI has a host to a destination page. Hosts are compared
 * case-insensitively against string resources. Thirteen of them become a sticky ActionInfo event
 * for later subscribers. The rest open account pages, each wrapped in performGuardedClick so the
 * jump runs only after MainActivity.ensureLoggedIn accepts it. openDownloadHistoryIfRequested is a
 * separate check of one intent extra and does not depend on the deep-link path.
 */
package com.syrimex.market.mainui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.activity.DownloadManageActivity;
import com.syrimex.market.activity.FragmentContainerActivity;
import com.syrimex.market.activity.HonorListActivity;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.activity.MyGiftActivity;
import com.syrimex.market.activity.TopUpActivity;
import com.syrimex.market.activity.UserDynamicActivity;
import com.syrimex.market.activity.UserInfoActivity;
import com.syrimex.market.activity.UserPraiseListFragment;
import com.syrimex.market.eventbus.ActionInfo;
import com.syrimex.market.fragment.ReceiveReplyListFragment;
import com.syrimex.market.fragment.UserAppSetListFragment;
import com.syrimex.market.fragment.UserLikeAppListFragment;
import com.syrimex.market.fragment.UserNewsListFragment;
import com.syrimex.market.fragment.UserPostCommentHomeFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Deep Link 处理器，负责将外部 URI 分发到对应的页面
 */
public final class DeepLinkHandler {
    /**
     * Resolves the jump_type strings, starts every page and performs the login check; set by the
     * constructor.
     */
    public MainActivity mainActivity;
    /**
     * Base context of the activity, used only to build the download-manager intent.
     */
    public Context appContext;

    public DeepLinkHandler(MainActivity activity) {
        this.mainActivity = activity;
        this.appContext = activity.getBaseContext();
    }

    /**
     * 解析并分发 Intent 中的 deep link
     */
    public final void handleIntent(Intent intent) {
        // Host stays null unless the action is ACTION_VIEW and the intent has data; a null action
        // simply makes equalsIgnoreCase return false.
        String host = null;
        Uri uri = null;
        if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
            uri = intent.getData();
            if (uri != null) {
                host = uri.getHost();
            }
        }
        // A null or empty host leaves nothing to route, so, for example, a VIEW intent whose URI
        // has no host part does nothing.
        if (TextUtils.isEmpty(host)) {
            // ignore
        } else {
            // Uri is non-null here, since the host was read from it.
            dispatchJump(uri, host);
        }
    }

    /**
     * 根据 Uri 和 host 分发跳转
     */
    private void dispatchJump(final Uri uri, final String host) {
        // Every comparison reloads its string resource; a host matching no branch falls through
        // all of them and nothing happens. If two resources share a value, the earlier branch
        // wins.
        if (mainActivity.getString(R.string.jump_type_recommend).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_newGame).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_gameTagCategory).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_gameGift).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_gameRank).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_gameGuessLike).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_softwareBoutique).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_softwareTagCategory).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_softwareRank).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_appsetList).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_newsList).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_groupList).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_manageCenter).equalsIgnoreCase(host)) {
            // Sticky posting keeps the last ActionInfo in EventBus, so a subscriber registered
            // after this call still receives it; no login check is made for these hosts.
            EventBus.getDefault().postSticky(new ActionInfo(host));
        } else if (mainActivity.getString(R.string.jump_type_userCenter).equalsIgnoreCase(host)
                || mainActivity.getString(R.string.jump_type_myInfo).equalsIgnoreCase(host)) {
            // userCenter and myInfo both open the user info page for the signed-in account.
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Each guarded listener reads getAccount().userName only inside onClick, which
                    // runs after ensureLoggedIn has returned true.
                    mainActivity.startActivity(UserInfoActivity.createIntent(mainActivity, mainActivity.getAccount().userName));
                }
            });
        } else if (mainActivity.getString(R.string.jump_type_myAppSet).equalsIgnoreCase(host)) {
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    mainActivity.startActivity(FragmentContainerActivity.createIntent(mainActivity,
                            mainActivity.getString(R.string.app_set), new UserAppSetListFragment()));
                }
            });
        } else if (mainActivity.getString(R.string.jump_type_myHonorList).equalsIgnoreCase(host)) {
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    mainActivity.startActivity(HonorListActivity.createIntent(mainActivity));
                }
            });
        } else if (mainActivity.getString(R.string.jump_type_myReceiveCommentList).equalsIgnoreCase(host)) {
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    mainActivity.startActivity(FragmentContainerActivity.createIntent(mainActivity,
                            mainActivity.getString(R.string.text_account_center_receive_comment),
                            new ReceiveReplyListFragment()));
                }
            });
        } else if (mainActivity.getString(R.string.jump_type_myReceivePraiseList).equalsIgnoreCase(host)) {
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The false flag here and true in the mySendPraiseList branch are the only
                    // difference between the received and sent praise pages.
                    mainActivity.startActivity(FragmentContainerActivity.createIntent(mainActivity,
                            mainActivity.getString(R.string.title_upComment_receive),
                            UserPraiseListFragment.newInstance(mainActivity.getAccount().userName, false)));
                }
            });
        } else if (mainActivity.getString(R.string.jump_type_mySendCommentList).equalsIgnoreCase(host)) {
            // The tab query parameter is read now, outside the listener, and captured as a final
            // local; it is null when the URI lacks the parameter and is passed on as is.
            final String tabParam = uri != null ? uri.getQueryParameter(mainActivity.getString(R.string.jump_param_mySendCommentList_tab)) : null;
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    mainActivity.startActivity(FragmentContainerActivity.createIntent(mainActivity,
                            mainActivity.getString(R.string.title_commentSend),
                            UserPostCommentHomeFragment.newInstance(mainActivity.getAccount().userName, tabParam)));
                }
            });
        } else if (mainActivity.getString(R.string.jump_type_mySendPraiseList).equalsIgnoreCase(host)) {
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    mainActivity.startActivity(FragmentContainerActivity.createIntent(mainActivity,
                            mainActivity.getString(R.string.title_upComment_send),
                            UserPraiseListFragment.newInstance(mainActivity.getAccount().userName, true)));
                }
            });
        } else if (mainActivity.getString(R.string.jump_type_myLikeAppList).equalsIgnoreCase(host)) {
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    mainActivity.startActivity(FragmentContainerActivity.createIntent(mainActivity,
                            mainActivity.getString(R.string.text_account_center_praise_app),
                            UserLikeAppListFragment.newInstance(mainActivity.getAccount().userName)));
                }
            });
        } else if (mainActivity.getString(R.string.jump_type_myPostNewsList).equalsIgnoreCase(host)) {
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    mainActivity.startActivity(FragmentContainerActivity.createIntent(mainActivity,
                            mainActivity.getString(R.string.text_account_center_create_news),
                            UserNewsListFragment.newInstance(mainActivity.getAccount().userName)));
                }
            });
        } else if (mainActivity.getString(R.string.jump_type_myDynamicList).equalsIgnoreCase(host)) {
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    mainActivity.startActivity(UserDynamicActivity.createIntent(mainActivity, mainActivity.getAccount().userName));
                }
            });
        } else if (mainActivity.getString(R.string.jump_type_topUp).equalsIgnoreCase(host)) {
            // Top-up and gift pages use their own launch helpers instead of startActivity, but
            // still go through the login guard.
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TopUpActivity.launch(mainActivity);
                }
            });
        } else if (mainActivity.getString(R.string.jump_type_myGiftList).equalsIgnoreCase(host)) {
            performGuardedClick(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    MyGiftActivity.start(mainActivity);
                }
            });
        }
    }

    /**
     * 通过一个临时 View 触发点击，经 MainActivity 检查通过后再执行跳转
     */
    private void performGuardedClick(final View.OnClickListener listener) {
        // A throwaway View supplies the View argument that ensureLoggedIn takes; this view is
        // never added to a layout.
        View view = new View(mainActivity);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // When ensureLoggedIn returns false the target listener is skipped, so this class
                // drops the jump rather than holding it for later.
                if (mainActivity.ensureLoggedIn(view)) {
                    listener.onClick(view);
                }
            }
        });
        // performClick calls the wrapper listener synchronously, so the jump or refusal happens
        // before this method returns.
        view.performClick();
    }

    /**
     * 检查并处理下载历史跳转标记
     *
     * @param intent         当前激活的 Intent
     * @param savedInstance  Activity 的 onCreate 保存的实例状态
     * @return 如果进行了下载历史跳转，返回 true，否则返回 false
     */
    public final boolean openDownloadHistoryIfRequested(Intent intent, Bundle savedInstance) {
        // A non-null savedInstance means the activity is being recreated, so the download page is
        // not opened again then; the extra defaults to false when absent.
        if (savedInstance == null && intent.getBooleanExtra("PARAM_OPTIONAL_BOOLEAN_OPEN_DOWNLOAD_HISTORY", false)) {
            // Launched through mainActivity, an activity context, so no FLAG_ACTIVITY_NEW_TASK is
            // needed.
            mainActivity.startActivity(new Intent(appContext, DownloadManageActivity.class));
            return true;
        }
        return false;
    }
}
