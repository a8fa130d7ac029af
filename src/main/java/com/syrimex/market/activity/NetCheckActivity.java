/*
 * Runs a two-part network diagnosis as soon as the screen opens and lets the user upload the
 * collected results. onCreate starts a network-info probe and a ping probe as asynchronous tasks;
 * each task's listener writes its JSON into the shared resultJson, marks its row green or red, and
 * clears netOk on failure. Whichever listener finds every task completed shows the verdict, logs
 * it, and turns the check button into a feedback button. Clicking that button sends resultJson to
 * the server through NetCheckRequest. A toolbar menu entry offered by a separate request can open
 * or promote a related tool app.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrimex.market.AppDirs;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.download.LocalAppObservers;
import com.syrimex.market.feature.netcheck.NetInfo;
import com.syrimex.market.feature.netcheck.NetworkInfoTask;
import com.syrimex.market.feature.netcheck.PingTask;
import com.syrimex.market.feature.netcheck.ProbeTask;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.MessageItem;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.NetCheckRequest;
import com.syrimex.market.net.request.ToolsChangeRequest;
import com.syrimex.market.net.response.SuccessResponse;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.CheckHeaderView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@PageName(value = "NetCheck")
@SkinConfig(type = SkinType.TRANSPARENT)
@StatusBarStyle( getColor = StatusBarColor.LIGHT)
public class NetCheckActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Each probe has a spinner shown while it runs and a result view whose background icon reports
     * the outcome; all four start hidden until the checks begin.
     */
    ProgressBar configProgress;
    ProgressBar pingProgress;

    TextView configResult;
    TextView pingResult;

    CheckHeaderView headerView;
    TextView checkButton;

    private ProgressDialog progressDialog;

    /**
     * Holds the probes of the current run; the listeners scan it to decide whether the whole check
     * has finished, and onDestroy cancels whatever is still running in it.
     */
    List<ProbeTask> checkTasks;
    /**
     * Collects probe output under the keys "netInfo" and "ping"; it is both what gets logged and
     * what the feedback upload sends.
     */
    JSONObject resultJson;
    /**
     * Starts true for a run and only ever flips to false, so a single failed or null probe result
     * makes the overall verdict an error.
     */
    boolean netOk = true;
    Context context;
    /**
     * Optional ping targets taken from the launching intent; when null the ping task keeps
     * whatever addresses it uses by itself.
     */
    private String[] pingAddresses;

    /**
     * Deliberately empty: this page has nothing to scroll back to the top.
     */
    @Override
    public final void scrollToTop() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_test);
        setTitle(R.string.title_netCheck);
        context = this;

        headerView = findViewById(R.id.checkHeaderView_netCheck);
        // The skin is transparent, so the header is pushed down by the toolbar's full height to
        // keep its content from sitting under the toolbar.
        int toolbarTotalHeight = skinHelper.getToolbarTotalHeight();
        headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop() + toolbarTotalHeight, headerView.getPaddingRight(), headerView.getPaddingBottom());

        configProgress = findViewById(R.id.progress_netCheck_config);
        configResult = findViewById(R.id.text_netCheck_configResut);

        pingProgress = findViewById(R.id.progress_netCheck_ping);
        pingResult = findViewById(R.id.text_netCheck_pingResut);

        configProgress.setVisibility(View.GONE);
        configResult.setVisibility(View.GONE);
        pingProgress.setVisibility(View.GONE);
        pingResult.setVisibility(View.GONE);

        checkButton = findViewById(R.id.button_netCheck_check);
        checkButton.setEnabled(true);
        checkButton.setOnClickListener(this);


        // The menu entry is added only when the returned item has content, an image URL and an
        // attached app; any other answer, or an error, leaves the toolbar unchanged.
        ResponseListener<MessageItem> callbacks = new ResponseListener<MessageItem>() {
            @Override
            public void onSuccess(MessageItem appInfo) {
                if (appInfo != null && !TextUtils.isEmpty(appInfo.content) && !TextUtils.isEmpty(appInfo.imageUrl) && appInfo.appInfo != null) {
                    final MessageItem messageItem = appInfo;
                    final AppInfo info = appInfo.appInfo;
                    getToolbar().addMenu(new SimpleMenu(getBaseContext()).setText(appInfo.title).setClickListener(new SimpleMenu.ItemClickListener() {
                        @Override
                        public void onClick(SimpleMenu item) {
                            StatFactory.createEvent("changedToolsClick").lookup(messageItem.id).submit(getBaseContext());
                            // The app's category is used as the package identifier: if it is
                            // recorded as installed it is launched, otherwise the promotion screen
                            // for the message item opens.
                            boolean isInstalled = LocalAppObservers.isRecorded(getBaseContext(), info.category);
                            if (isInstalled) {
                                try {
                                    Intent launchIntent = MediaScanner.getLaunchIntent(getBaseContext().getPackageManager(), info.category);
                                    if (launchIntent != null) {
                                        getBaseContext().startActivity(launchIntent);
                                    } else {
                                        ToastUtils.showError(getBaseContext(), R.string.toast_move_open_failure);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            } else {
                                startActivity(ToolsChangeDisplayActivity.createIntent(getBaseContext(), messageItem));
                            }
                        }
                    }));
                }
            }

            @Override
            public void onError(RequestError error) {
            }
        };
        new ToolsChangeRequest(getBaseContext(), "network", callbacks).commitFor(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A deep link carries the targets as one query value joined by underscores, e.g. "a_b"
            // becomes ["a", "b"]; this path expects the intent to carry data. Any other intent
            // supplies them directly as a string array extra.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                String pingAddressStr = intent.getData().getQueryParameter(getString(R.string.jump_param_netCheck_pingAddress));
                if (!TextUtils.isEmpty(pingAddressStr)) {
                    pingAddresses = pingAddressStr.split("_");
                }
            } else {
                pingAddresses = intent.getStringArrayExtra(EXTRA_PING_ADDRESS);
            }
        }

        // Starts every run with an empty task list so completion checks only see this run's
        // probes.
        if (checkTasks == null) {
            checkTasks = new ArrayList<ProbeTask>();
        } else {
            checkTasks.clear();
        }

        resultJson = null;

        resultJson = new NullSafeJsonObject();
        netOk = true;
        // The button stays disabled while probes run, so feedback cannot be uploaded with partial
        // results.
        headerView.showChecking(getString(R.string.text_netCheck_checking_hint));
        checkButton.setText(R.string.text_netCheck_checking);
        checkButton.setEnabled(false);

        configProgress.setVisibility(View.VISIBLE);
        pingProgress.setVisibility(View.VISIBLE);

        configResult.setVisibility(View.GONE);
        pingResult.setVisibility(View.GONE);

        ProbeTask netInfoTask = new NetworkInfoTask(context);
        netInfoTask.listener = new ProbeTask.ProbeResultListener() {
            @Override
            public void onProbeResult(NetInfo result) {
                if (result != null) {
                    try {
                        resultJson.put("netInfo", result.json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A status of 0 counts as success (green check); any other status, or a null
                    // result, shows a red warning and marks the run as failed.
                    if (result.status == 0) {
                        TextDrawable drawable = new FontDrawable(context, FontDrawable.Icon.SELECTED);
                        drawable.setTextSize(22.0F);
                        configResult.setBackgroundDrawable(drawable.setTextColor(getResources().getColor(R.color.selrovan_green)));
                    } else {
                        netOk = false;
                        TextDrawable drawable = new FontDrawable(context, FontDrawable.Icon.WARNING);
                        drawable.setTextSize(22.0F);
                        configResult.setBackgroundDrawable(drawable.setTextColor(getResources().getColor(R.color.selrovan_red)));
                    }
                } else {
                    netOk = false;
                    TextDrawable drawable = new FontDrawable(context, FontDrawable.Icon.WARNING);
                    drawable.setTextSize(22.0F);
                    configResult.setBackgroundDrawable(drawable.setTextColor(getResources().getColor(R.color.selrovan_red)));
                }

                configProgress.setVisibility(View.GONE);
                configResult.setVisibility(View.VISIBLE);

                // Completion is judged from each task's completed flag rather than from which
                // listener fired, so the verdict is produced by whichever listener runs once both
                // probes are done; an empty task list counts as complete.
                boolean allTaskCompleted = true;
                if (checkTasks != null && checkTasks.size() > 0) {
                    for (ProbeTask task : checkTasks) {
                        if (!task.completed) {
                            allTaskCompleted = false;
                            break;
                        }
                    }
                }
                if (allTaskCompleted) {
                    Logger.info("net_test_result", resultJson.toString());
                    // The JSON is always written to the log, but appended to the net test log file
                    // only while the initializer's pending flag is set.
                    if (AppInitializer.pendingFlag) {
                        FileUtil.appendLineSafely(resultJson.toString(), AppDirs.getNetTestLogFile(NetCheckActivity.this));
                    }
                    if (netOk) {
                        headerView.showSuccess(getString(R.string.text_netCheck_success));
                        StatFactory.createEventBuilder("net_check_result").addParam("net_check_result_action", "success").send(getBaseContext());
                    } else {
                        headerView.showError(getString(R.string.text_netCheck_net_exception));
                        StatFactory.createEventBuilder("net_check_result").addParam("net_check_result_action", "faild").send(getBaseContext());
                    }
                    // From here the same button uploads results; see onClick.
                    checkButton.setText(getString(R.string.text_netCheck_feedback));
                    checkButton.setEnabled(true);
                } else {
                    checkButton.setText(R.string.text_netCheck_checking);
                    checkButton.setEnabled(false);
                }
            }
        };

        PingTask pingTask = new PingTask();
        pingTask.listener = new ProbeTask.ProbeResultListener() {
            @Override
            public void onProbeResult(NetInfo result) {
                if (result != null) {
                    try {
                        resultJson.put("ping", result.json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (result.status == 0) {
                        TextDrawable drawable = new FontDrawable(context, FontDrawable.Icon.SELECTED);
                        drawable.setTextSize(22.0F);
                        pingResult.setBackgroundDrawable(drawable.setTextColor(getResources().getColor(R.color.selrovan_green)));
                    } else {
                        netOk = false;
                        TextDrawable drawable = new FontDrawable(context, FontDrawable.Icon.WARNING);
                        drawable.setTextSize(22.0F);
                        pingResult.setBackgroundDrawable(drawable.setTextColor(getResources().getColor(R.color.selrovan_red)));
                    }
                } else {
                    netOk = false;
                    TextDrawable drawable = new FontDrawable(context, FontDrawable.Icon.WARNING);
                    drawable.setTextSize(22.0F);
                    pingResult.setBackgroundDrawable(drawable.setTextColor(getResources().getColor(R.color.selrovan_red)));
                }
                pingProgress.setVisibility(View.GONE);
                pingResult.setVisibility(View.VISIBLE);

                // Same completion check as in the network-info listener, since either probe may
                // finish last.
                boolean allTaskCompleted = true;
                if (checkTasks != null && checkTasks.size() > 0) {
                    for (ProbeTask task : checkTasks) {
                        if (!task.completed) {
                            allTaskCompleted = false;
                            break;
                        }
                    }
                }
                if (allTaskCompleted) {
                    Logger.info("net_test_result", resultJson.toString());
                    if (AppInitializer.pendingFlag) {
                        FileUtil.appendLineSafely(resultJson.toString(), AppDirs.getNetTestLogFile(NetCheckActivity.this));
                    }
                    if (netOk) {
                        headerView.showSuccess(getString(R.string.text_netCheck_success));
                        StatFactory.createEventBuilder("net_check_result").addParam("net_check_result_action", "success").send(getBaseContext());
                    } else {
                        headerView.showError(getString(R.string.text_netCheck_net_exception));
                        StatFactory.createEventBuilder("net_check_result").addParam("net_check_result_action", "faild").send(getBaseContext());
                    }
                    checkButton.setText(getString(R.string.text_netCheck_feedback));
                    checkButton.setEnabled(true);
                } else {
                    checkButton.setText(R.string.text_netCheck_checking);
                    checkButton.setEnabled(false);

                }
            }
        };

        // Addresses are only overridden when at least one was supplied; an empty array is treated
        // like no array.
        if (pingAddresses != null && pingAddresses.length > 0) {
            pingTask.setAddresses(pingAddresses);
        }
        // Both tasks must be in the list before either starts, otherwise the first to finish could
        // see a single-task list and declare the run complete early.
        checkTasks.add(netInfoTask);
        checkTasks.add(pingTask);

        // execute runs the probes asynchronously, so their listeners may fire in either order.
        for (ProbeTask task : checkTasks) {
            task.execute();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_netCheck_check:
                // The dialog is built once and reused on later clicks; back can cancel it but
                // touching outside cannot.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);

                    progressDialog.setTitle(null);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(null);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.setMessage(getString(R.string.message_netCheck_progress_uploading));
                progressDialog.show();
                // Uploads the JSON gathered by the probes; the button is only enabled after every
                // probe has reported.
                new NetCheckRequest(this, resultJson, new ResponseListener<SuccessResponse>() {
                    @Override
                    public void onSuccess(SuccessResponse result) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Only a successful upload closes the screen; a response marked
                        // unsuccessful shows a failure toast and keeps the page so the user can
                        // retry, and a null response just dismisses the dialog silently.
                        if (result != null) {
                            if (result.success) {
                                ToastUtils.show(getBaseContext(), R.string.toast_netCheck_feedback_success);
                                finish();
                            } else {
                                ToastUtils.show(getBaseContext(), R.string.toast_netCheck_feedback_failure);
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.show(getBaseContext(), R.string.toast_netCheck_feedback_failure);
                    }
                }).commitFor(this);
                break;
        }
    }

    private static final String EXTRA_PING_ADDRESS = "EXTRA_PING_ADDRESS";

    /**
     * Opens the screen without ping targets; the new-task flag is added only when the context is
     * neither an Activity nor a Service.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NetCheckActivity.class);
        if (!(context instanceof Activity) && !(context instanceof Service)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Putting a null array means getStringArrayExtra returns null in onCreate, so the ping
        // task keeps its own addresses.
        intent.putExtra(NetCheckActivity.EXTRA_PING_ADDRESS, (String[]) null);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unfinished probes are cancelled with interruption when the screen goes away, so their
        // work does not outlive the activity.
        if (checkTasks != null && checkTasks.size() > 0) {
            for (ProbeTask task : checkTasks) {
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            }
        }
    }
}
