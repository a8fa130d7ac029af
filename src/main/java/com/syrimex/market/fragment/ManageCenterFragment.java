/*
 * Runs a management screen that turns taps on its tiles into launches of other screens and sends a
 * stat event for each launch. Its summary texts are filled by @Subscribe handlers that read
 * current counts from BadgeCounter. onViewStateRestored binds the views and then calls each
 * handler with a null event, so the texts are shown before any real event arrives. The list of
 * updatable apps is loaded by UpdatePreviewTask, which holds the fragment weakly and fills the
 * icon row once it finishes. onResume rebuilds the disk info rows each time the fragment resumes.
 */
package com.syrimex.market.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AnyShareSelfActivity;
import com.syrimex.market.activity.AppBackupActivity;
import com.syrimex.market.activity.AppMoveHouseActivity;
import com.syrimex.market.activity.AppUninstallActivity;
import com.syrimex.market.activity.AppUpdateActivity;
import com.syrimex.market.activity.DownloadManageActivity;
import com.syrimex.market.activity.NetCheckActivity;
import com.syrimex.market.activity.PackageClearActivity;
import com.syrimex.market.activity.SettingActivity;
import com.syrimex.market.activity.SkinManageActivity;
import com.syrimex.market.adapter.itemfactory.DiskInfoItemFactory;
import com.syrimex.market.download.DownloadDiskManager;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.eventbus.AutoRegister;
import com.syrimex.market.eventbus.DownloadCountChangedEvent;
import com.syrimex.market.eventbus.InstalledCountChangedEvent;
import com.syrimex.market.eventbus.UpdateCountChangedEvent;
import com.syrimex.market.eventbus.UpdateListChangedEvent;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.jump.JumpInterceptor;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.skin.SkinBarHelper;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.StorageUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.ThreadPools;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;
import com.syrimex.market.zxing.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

@AutoRegister
@PageName(value = "ManageCenter")
public class ManageCenterFragment extends SelroVanFragment implements View.OnClickListener, JumpInterceptor {

    /**
     * Taken from the host activity in onCreate and used later for intents, toasts and stat events,
     * so clicks assume onCreate has already run.
     */
    private Context context;
    /**
     * Bound in onViewStateRestored; scrollToTop depends on it.
     */
    private ScrollView scrollView;
    /**
     * Holds the preview icons of updatable apps and is cleared and refilled only by
     * UpdatePreviewTask.onPostExecute.
     */
    private LinearLayout updateIconContainer;
    private TextView updateInfoView;
    private TextView updateNumberView;
    private TextView downloadDescView;
    private TextView uninstallDescView;
    /**
     * Holds the most recently started preview task, so the next UpdateListChangedEvent can cancel
     * it before starting a new one.
     */
    private AsyncTask loadUpdatesTask;
    /**
     * Rebuilt on every onResume and used only to build disk row views, which are then added to
     * diskInfoContainer by hand.
     */
    private me.evdanor.adapter.ItemListAdapter itemAdapter;
    private LinearLayout diskInfoContainer;

    /**
     * Returns true in every case; data is bound directly in onViewStateRestored and onResume, and
     * loadData and showData are empty.
     */
    @Override
    public final boolean isViewReady() {
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getHostActivity();
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        // Views are looked up here, not in onCreate, so every view field stays null until this
        // runs; the event handlers check for that null.
        scrollView = (ScrollView)findChildView(R.id.scroll_manageCenter_view);

        ImageView updateMore = (ImageView) findChildView(R.id.image_manageCenter_updateMore);
        diskInfoContainer = (LinearLayout) findChildView(R.id.layout_manageCenter_diskInfo);
        downloadDescView = (TextView) findChildView(R.id.text_manageCenter_downloadDesc);
        uninstallDescView = (TextView) findChildView(R.id.text_manageCenter_uninstallDesc);

        findChildView(R.id.layout_manageCenter_anyshareContainer).setOnClickListener(this);

        updateIconContainer = (LinearLayout) findChildView(R.id.layout_manageCenter_updateAppContainer);

        TextView updateTitleView = (TextView) findChildView(R.id.text_manageCenter_updateTitle);
        updateInfoView = (TextView) findChildView(R.id.text_manageCenter_updateInfo);
        updateNumberView = (TextView) findChildView(R.id.text_update_number);

        LinearLayout updateContainer = (LinearLayout) findChildView(R.id.layout_manageCenter_updateContainer);
        View headBackground = findChildView(R.id.view_manageCenterFragment_headBackground);

        findChildView(R.id.layout_manageCenter_donwloadContainer).setOnClickListener(this);
        findChildView(R.id.layout_manageCenter_uninstallContainer).setOnClickListener(this);
        findChildView(R.id.layout_manageCenter_cleanContainer).setOnClickListener(this);
        findChildView(R.id.text_manageCenter_skin).setOnClickListener(this);
        findChildView(R.id.text_manageCenter_backup).setOnClickListener(this);
        findChildView(R.id.text_manageCenter_move).setOnClickListener(this);
        findChildView(R.id.layout_manageCenter_setting).setOnClickListener(this);
        findChildView(R.id.text_manageCenter_scan).setOnClickListener(this);
        findChildView(R.id.text_manageCenter_netCheck).setOnClickListener(this);
        updateContainer.setOnClickListener(this);

        // The head view belongs to the host activity and may be missing. When it exists, the
        // background copies its height and takes the toolbar color; otherwise the background is
        // hidden.
        View headView = getHostActivity().findViewById(R.id.layout_mainFragment_head);
        if (headView != null) {
            ViewGroup.LayoutParams layoutParams = headBackground.getLayoutParams();
            layoutParams.height = headView.getLayoutParams().height;
            headBackground.setLayoutParams(layoutParams);
            headBackground.setVisibility(View.VISIBLE);
            headBackground.setBackgroundColor(getSkin().getToolbarBackgroundColor(getHostActivity()));
        } else {
            headBackground.setVisibility(View.GONE);
        }

        updateContainer.setBackgroundColor(getSkin().getToolbarBackgroundColor(getHostActivity()));
        updateTitleView.setTextColor(getSkin().getToolbarTextColor(getHostActivity()));
        updateInfoView.setTextColor(getSkin().getUpdateInfoTextColor(getHostActivity()));

        TextDrawable updateIcon = new FontDrawable(context, FontDrawable.Icon.ENTER_ARROW)
                .setTextColor(getSkin().getTabSlidingBlockColor());
        updateIcon.setTextSize(16.0F);
        updateMore.setImageDrawable(updateIcon);

        // The top padding is increased by the skin's toolbar height plus SkinBarHelper's toolbar
        // height. For example, an existing padding of 8 plus 24 and 56 gives a top padding of 88.
        int toolbarTotalHeight = getActivitySkin().getToolbarTotalHeight() +
                SkinBarHelper.getToolbarHeight(getHostActivity());
        updateContainer.setPadding(updateContainer.getPaddingLeft(),
                updateContainer.getPaddingTop() + toolbarTotalHeight,
                updateContainer.getPaddingRight(), updateContainer.getPaddingBottom());

        // None of the handlers reads its event argument, so passing null simply refreshes each
        // text from the current counts. The last call also starts the first update preview task.
        onEvent((DownloadCountChangedEvent) null);
        onEvent((UpdateCountChangedEvent) null);
        onEvent((InstalledCountChangedEvent) null);
        onEvent((UpdateListChangedEvent) null);
    }

    @Override
    public final void loadData() {

    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_manage_center;
    }

    @Override
    public final void showData() {

    }

    @Override
    public final void onResume() {
        super.onResume();
        // The disk list is queried again on each resume, so the rows reflect the current mounted
        // storage.
        itemAdapter = new me.evdanor.adapter.ItemListAdapter(DownloadDiskManager.listDisks(getHostActivity(), true));
        itemAdapter.addFactory(new DiskInfoItemFactory());

        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
            // The container is cleared before rows are added, so repeated resumes do not stack
            // duplicate rows. Passing a null convertView to getView builds a fresh view for each
            // position.
            diskInfoContainer.removeAllViews();
            int itemCount = itemAdapter.getCount();
            for (int position = 0; position < itemCount; position++) {
                View itemView = itemAdapter.getView(position, null, diskInfoContainer);
                diskInfoContainer.addView(itemView);
            }
        }
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollViewToTop(scrollView);
    }

    /**
     * Dispatches on the id of the tapped view. Each branch opens its screen and then sends a stat
     * event; ids with no case do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_manageCenter_donwloadContainer:
                intent = new Intent(context, DownloadManageActivity.class);
                intent.putExtra("from_page", "manage_page");
                startIntent(intent);
                ((LogEvent)StatFactory.createEvent("download")).lookup("enter_download_manager").send(context);
                break;

            case R.id.layout_manageCenter_uninstallContainer:
                startIntent(new Intent(context, AppUninstallActivity.class));
                ((LogEvent)StatFactory.createEvent("uninstall")).lookup("enter_uninstall_manager").send(context);
                break;

            case R.id.layout_manageCenter_cleanContainer:
                startIntent(new Intent(getHostActivity(), PackageClearActivity.class));
                ((LogEvent)StatFactory.createEvent("apkManage")).lookup("enter_apk_manager").send(context);
                break;

            case R.id.text_manageCenter_backup:
                // Backup needs mounted storage. When storage is not mounted, a toast is shown
                // instead, and the stat event is still sent.
                if (StorageUtils.isMounted()) {
                    startIntent(new Intent(context, AppBackupActivity.class));
                } else {
                    ToastUtils.showToast(context, R.string.sd_unmounted);
                }
                ((LogEvent)StatFactory.createEvent("backup")).lookup("enter_backup_manager").send(context);
                break;

            case R.id.text_manageCenter_move:
                // The same mount check as backup: the move screen opens only with mounted storage,
                // and the event is logged in both cases.
                if (StorageUtils.isMounted()) {
                    startIntent(new Intent(context, AppMoveHouseActivity.class));
                } else {
                    ToastUtils.showToast(context, R.string.sd_unmounted);
                }
                ((LogEvent)StatFactory.createEvent("removal")).lookup("enter_removal_manager").send(context);
                break;

            case R.id.layout_manageCenter_updateContainer:
                startIntent(new Intent(context, AppUpdateActivity.class));
                ((LogEvent)StatFactory.createEvent("update")).lookup("enter_update_manager").send(context);
                break;

            case R.id.text_manageCenter_skin:
                startIntent(new Intent(context, SkinManageActivity.class));
                ((LogEvent)StatFactory.createEvent("skin")).lookup("enter_skin_manage").send(context);
                break;
            case R.id.text_manageCenter_netCheck:
                NetCheckActivity.start(context);
                ((LogEvent)StatFactory.createEvent("netCheck")).lookup("enter_qr").send(context);
                break;
            case R.id.text_manageCenter_scan:
                // Runs on the background executor, not on the UI thread. It requests garbage
                // collection and waits 500 ms, then starts the capture activity from that worker
                // thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            System.gc();
                            // Any exception, including an interruption of the sleep, is only
                            // printed, and the capture activity is still started afterwards.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent zxingIntent = new Intent(getHostActivity(),CaptureActivity.class);
                        startIntent(zxingIntent);
                    }
                };
                // The stat event below is sent right away, without waiting for the runnable to
                // run.
                ThreadPools.BackgroundExecutor.getExecutor().submit(runnable);
                ((LogEvent)StatFactory.createEvent("scanCode")).lookup("enter_qr").send(context);
                break;
            case R.id.layout_manageCenter_anyshareContainer:
                AnyShareSelfActivity.start(context);
                ((LogEvent)StatFactory.createEvent("zeroShare")).lookup("ways_for_share").send(context);
                break;
            case R.id.layout_manageCenter_setting:
                SettingActivity.start(context);
                ((LogEvent)StatFactory.createEvent("setting")).lookup("enter_setting").send(context);
                break;
        }
    }

    @Override
    public final boolean intercept(Context context, String uri) {
        // The whole uri is compared, ignoring case, with a string resource. A uri that differs
        // only in letter case matches; a uri with any extra characters does not.
        String manageCenterHost = context.getString(R.string.jump_type_manageCenter);
        return manageCenterHost.equalsIgnoreCase(uri);
    }

    /**
     * Builds the plural text for the installed count and colors part of it red. The span starts at
     * character 3 and spans the length of the count digits joined to the plural unit word. For
     * example, num = 12 with a four-letter unit word gives a span from 3 to 3 + 6 = 9. This relies
     * on the number starting at offset 3 in the localized string.
     */
    @Subscribe
    public void onEvent(InstalledCountChangedEvent installedCountChangedEvent) {
        if (uninstallDescView != null) {
            int num = BadgeCounter.getInstalledCount();

            ForegroundColorSpan uninstallSpan = new ForegroundColorSpan(Color.RED);
            String text = getResources().getQuantityString(R.plurals.text_manageCenter_has_installed,
                    num, num);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(uninstallSpan, 3, 3 + (num + getResources().getQuantityString(R.plurals.text_manageCenter_a_unit, num)).length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            uninstallDescView.setText(builder);
        }
    }

    /**
     * The badge number is shown only for counts above zero. For zero or below, its text is cleared
     * and the view is removed from layout with GONE.
     */
    @Subscribe
    public void onEvent(UpdateCountChangedEvent updateCountChangedEvent) {
        if (updateNumberView != null) {
            int num = BadgeCounter.getUpgradableCount();
            if (num > 0) {
                updateNumberView.setText(String.valueOf(num));
                updateNumberView.setVisibility(View.VISIBLE);
            } else {
                updateNumberView.setText(null);
                updateNumberView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A count of zero uses a fixed no-download string. Any other count builds the plural text and
     * colors it red from the start. For example, num = 3 with a two-letter unit word colors
     * characters 0 to 3, so the number is expected at the very start of the string.
     */
    @Subscribe
    public void onEvent(DownloadCountChangedEvent downloadCountChangedEvent) {
        if (downloadDescView != null) {
            int num = BadgeCounter.getDownloadingCount();
            if (num == 0) {
                downloadDescView.setText(R.string.text_manageCenter_no_download);
            } else {
                ForegroundColorSpan downloadNmberSpan = new ForegroundColorSpan(Color.RED);
                String text = getResources().getQuantityString(R.plurals.text_manageCenter_download_num, num, num);
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                builder.setSpan(downloadNmberSpan, 0, (num + getResources().getQuantityString(R.plurals.text_manageCenter_a_unit, num)).length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                downloadDescView.setText(builder);
            }
        }
    }

    /**
     * The previous task is cancelled first, so a slower, older load cannot overwrite the newer
     * result. A cancelled AsyncTask does not deliver its result to onPostExecute.
     */
    @Subscribe
    public void onEvent(UpdateListChangedEvent updateListChangedEvent) {
        if (loadUpdatesTask != null) {
            loadUpdatesTask.cancel(true);
        }
        loadUpdatesTask = new UpdatePreviewTask(this).execute();
    }

    /**
     * A static nested class with a weak reference, so a pending task does not keep the fragment
     * alive. Both phases give up when the fragment has been collected or has no host activity.
     */
    static final class UpdatePreviewTask extends AsyncTask<Object, Object, ArrayList> {
        private WeakReference<ManageCenterFragment> fragmentRef;

        UpdatePreviewTask(ManageCenterFragment fragment) {
            this.fragmentRef = new WeakReference<ManageCenterFragment>(fragment);
        }

        @Override
        protected ArrayList doInBackground(Object[] params) {
            ManageCenterFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getHostActivity() != null) {
                // Sorted by last_modified_time, newest first, so the icons shown are the most
                // recently modified updatable apps.
                return LocalAppDao.getUpdatableApps(fragment.getHostActivity(), "last_modified_time DESC");
            } else {
                // A null result makes onPostExecute show the no-update text, the same as an empty
                // list.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            super.onPostExecute(list);
            ManageCenterFragment fragment = this.fragmentRef.get();
            // onPostExecute runs on the UI thread, so the views are changed directly here after
            // the fragment and its views are checked again.
            if (fragment != null && fragment.getHostActivity() != null && fragment.updateInfoView != null) {
                if (list != null && list.size() > 0) {
                    fragment.updateInfoView.setText(R.string.text_manageCenter_can_update);
                    // Old icons are removed before new ones are added, so successive events
                    // replace the row instead of appending to it.
                    fragment.updateIconContainer.removeAllViews();

                    int iconSize = 22;
                    int iconPadding = 2;
                    // Show at most four app icons
                    int max = 4;
                    int index = 0;
                    // index is incremented for every entry, null ones included, so a null entry
                    // still uses up one of the four slots. For example, a list of null, a, b, c, d
                    // shows only a, b and c.
                    for (Object obj : list) {
                        LocalAppInfo localAppInfo = (LocalAppInfo) obj;
                        if (localAppInfo != null) {
                            // Each icon is a square of 22 dp converted to pixels, with 2 dp of
                            // padding on every side.
                            int px = DensityUtil.dpToPx(fragment.getHostActivity(), iconSize);
                            SelroVanImageView selroVanImageView = new SelroVanImageView(fragment.getHostActivity());
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(px, px);
                            selroVanImageView.setLayoutParams(layoutParams);
                            int padding = DensityUtil.dpToPx(fragment.getHostActivity(), iconPadding);
                            selroVanImageView.setPadding(padding, padding, padding, padding);
                            selroVanImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            selroVanImageView.setImageType(7701);
                            selroVanImageView.setImageUrl(localAppInfo.toAppItem().iconUrl,
                                    localAppInfo.toAppItem().iconResId);
                            fragment.updateIconContainer.addView(selroVanImageView);
                        }
                        index++;
                        if (index >= max) {
                            break;
                        }
                    }
                } else {
                    // When there are no updatable apps, the icon row is cleared, so stale icons
                    // from an earlier result do not stay visible.
                    fragment.updateInfoView.setText(R.string.text_manageCenter_no_update);
                    fragment.updateIconContainer.removeAllViews();
                }
            }
        }
    }

}
