/*
 * Receives broadcasts that carry either a notification result or a jump URI, and acts on them.
 * Three jump types, DownloadCompleted, RootInstallSuccess and RootInstallFailed, are handled first
 * and start an install or launch an app. Any other broadcast must carry a jump URI, which is
 * logged for stats and then opened through jumpTo when MainActivity is ready, or parked in
 * pendingJump while it is not. The static factory methods build the matching intents, and each
 * PendingIntent gets a fresh request code from a counter saved in preferences.
 */
package com.syrimex.market.jump;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.log.IdLogEvent;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.NumberParser;
import com.syrimex.market.util.ToastUtils;

public class JumpProcessReceiver extends BroadcastReceiver {

    /**
     * A jump held back until the main screen exists; the URI is already parsed.
     */
    public static final class PendingJump {
        public PendingJump(Uri uri, String jumpType) {
            super();
            this.uri = uri;
            this.jumpType = jumpType;
        }

        public Uri uri;
        public String jumpType;
    }

    /**
     * Static and assigned only in onReceive; a newer deferred jump replaces an earlier one, and
     * this class never clears it.
     */
    public static PendingJump pendingJump;

    /**
     * -1 means not yet loaded from preferences; nextRequestCode loads it on first use in this
     * process.
     */
    private static int requestCodeCounter = -1;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type is null, matches none of the three branches, and falls through to the
        // jump URI path.
        String jumpType = intent.getStringExtra("PARAM_REQUIRED_STRING_JUMP_TYPE");
        if ("DownloadCompleted".equals(jumpType)) {
            StatFactory.createEvent("Notification")
                    .setParam("subType", jumpType).submit(context);
            
            String packageName = intent.getStringExtra("PARAM_REQUIRED_STRING_PACKAGE_NAME");
            // -1 is the missing marker, so a real version code of -1 is also rejected.
            int versionCode = intent.getIntExtra("PARAM_REQUIRED_INT_VERSION_CODE", -1);
            if (TextUtils.isEmpty(packageName) || versionCode == -1) {
                Log.e("JumpProcessReceiver",
                        "param packageName=" + packageName + ", versionCode=" + versionCode);
                ToastUtils.show(context, context.getString(R.string.toast_jumpProcess_installFaild));
                return;
            }

            InstallManager.getInstance().createPackageInstall(packageName, versionCode)
                    .install(context);
            return;
        } else if ("RootInstallSuccess".equals(jumpType)) {
            StatFactory.createEvent("Notification")
                    .setParam("subType", jumpType).submit(context);

            String packageName = intent.getStringExtra("PARAM_REQUIRED_STRING_PACKAGE_NAME");
            if (TextUtils.isEmpty(packageName)) {
                ToastUtils.show(context, context.getString(R.string.toast_jumpProcess_cannotOpenApp));
                return;
            }

            // Null when no launch intent is found for the package; this, a missing name and a
            // failed start all end in the same toast.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (null == launchIntent) {
                ToastUtils.show(context, context.getString(R.string.toast_jumpProcess_cannotOpenApp));
                return;
            }

            if (!MediaScanner.startActivitySafely(context, launchIntent)) {
                ToastUtils.show(context, context.getString(R.string.toast_jumpProcess_cannotOpenApp));
            }
            return;
        } else if ("RootInstallFailed".equals(jumpType)) {
            StatFactory.createEvent("Notification").setParam("subType",
                    jumpType).submit(context);

            String packagePath = intent.getStringExtra("PARAM_REQUIRED_STRING_PACKAGE_PATH");
            if (TextUtils.isEmpty(packagePath)) {
                Log.e("JumpProcessReceiver", "param packagePath=" + packagePath);
                ToastUtils.show(context, R.string.toast_jumpProcess_installFaild);
                return;
            }

            InstallManager.getInstance().createApkInstall(packagePath)
                    .install(context);
            return;
        }

        // Both extras come from buildJumpIntent; dumpTaskId stays -1 when the caller gave none.
        String jumpUriString = intent.getStringExtra("PARAM_REQUIRED_STRING_JUMP_URI");
        int dumpTaskId = intent.getIntExtra("PARAM_OPTIONAL_INT_DUMP_TASK_ID", -1);

        if (AppInitializer.debugFlag) {
            Logger.debug("JumpProcessReceiver", "onReceive. jumpUriString: " + jumpUriString +
                    ", jumpType: " + jumpType
                    + ", dumpTaskId: " + dumpTaskId);
        }

        // An empty or missing URI stops here, before any stat is sent for it.
        if (TextUtils.isEmpty(jumpUriString)) {
            Log.e("JumpProcessReceiver", "jumpUri is null");
            return;
        }

        Uri uri = Uri.parse(jumpUriString);

        // Jump Stat:
        if ("SingleAppUpdate".equals(jumpType) && uri.getQueryParameter("do") != null) {
            // pushId goes through String.valueOf, so a missing push_id is logged as the text
            // "null"; the metric is sent only when push_type is present.
            String pushType = uri.getQueryParameter("push_type");
            String pushId = uri.getQueryParameter("push_id");
            String source = uri.getQueryParameter("source");
            int subType = NumberParser.parseIntOrDefault(uri.getQueryParameter("subType"), 0);
            if (!TextUtils.isEmpty(pushType)) {
                StatFactory.createMetricEvent()
                        .logNotification(pushType, String.valueOf(pushId), "notificationClickToBtnUpdate", source, subType)
                        .lookup("notification_click_num")
                        .put(pushType, "click_notification_to_updatebtn_task_" + pushId)
                        .send(context);
            }
        }

        // Internal jumps and the two in-progress types are not counted as notification events.
        if (!"InternalJump".equals(jumpType)
                && !"XpkDecompressing".equals(jumpType)
                && !"AppDownloading".equals(jumpType)) {
            IdLogEvent event = StatFactory.createEvent("Notification").setParam("subType", jumpType);
            if (dumpTaskId != -1) {
                event.setParam("id", String.valueOf(dumpTaskId));
            }
            event.submit(context);
        }


        // When the main activity is ready the jump runs now; otherwise it is stored in
        // pendingJump, and unless the splash page is current, the app's own launch intent is
        // started.
        if (MainActivity.isInitialized()) {
            jumpTo(context, uri, jumpType);
        } else {
            PageHistory pageHistory = PageHistory.getInstance();
            boolean splashShow = pageHistory.currentPage != null && "Splash".equals(pageHistory.currentPage.pageName);

            if (splashShow) {
                pendingJump = new PendingJump(uri, jumpType);
            } else {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                if (null != launchIntent) {
                    // Stored before the start so the jump is already waiting when the app comes
                    // up; if no launch intent exists, nothing is stored.
                    pendingJump = new PendingJump(uri, jumpType);

                    if (!MediaScanner.startActivitySafely(context, launchIntent)) {
                        ToastUtils.show(context, context.getString(R.string.toast_jumpProcess_noInstallYYH));
                    }
                } else {
                    Log.e("JumpProcessReceiver", "unable to open self");
                }
            }
        }
    }

    /**
     * Checks that some activity can handle the URI before touching page history, so an unsupported
     * URI is reported without a page switch. Non-internal jumps are recorded as a Notification
     * page, with the jump type as the event.
     */
    public static boolean jumpTo(Context context, Uri uri, String jumpType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        if (!MediaScanner.canResolveIntent(context, intent)) {
            ToastUtils.show(context, R.string.not_support_uri);
            return false;
        }

        // Page Stat:
        if (!"InternalJump".equals(jumpType)) {
            PageRecord logRecord = new PageRecord("Notification");
            logRecord.createEvent(jumpType).setIndex(0).commit();
            PageHistory.getInstance().switchPage(context, logRecord);
        }

        boolean successStart = MediaScanner.startActivitySafely(context, intent);
        if (!successStart) {
            ToastUtils.show(context, R.string.not_support_uri);
        }

        return successStart;
    }

    /**
     * Every URI-based intent targets this receiver explicitly, so it comes back to onReceive.
     */
    private static Intent buildJumpIntent(Context context, String jumpUriString, String jumpType, int dumpTaskId) {
        Intent intent = new Intent(context, JumpProcessReceiver.class);
        intent.putExtra("PARAM_REQUIRED_STRING_JUMP_URI", jumpUriString);
        intent.putExtra("PARAM_REQUIRED_STRING_JUMP_TYPE", jumpType);
        intent.putExtra("PARAM_OPTIONAL_INT_DUMP_TASK_ID", dumpTaskId);
        return intent;
    }

    public static Intent getJumpIntent(Context context, String jumpUriString, String jumpType) {
        return buildJumpIntent(context, jumpUriString, jumpType, -1);
    }

    public static PendingIntent getJumpPendingIntent(Context context, String jumpUriString, String jumpType, int dumpTaskId) {
        // A new request code per call keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
        // does not overwrite the extras of another one a notification still holds.
        return PendingIntent.getBroadcast(context, nextRequestCode(context),
                buildJumpIntent(context, jumpUriString, jumpType, dumpTaskId), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getJumpPendingIntentNoExtra(Context context, String jumpUriString, String jumpType) {
        return PendingIntent.getBroadcast(context, nextRequestCode(context),
                buildJumpIntent(context, jumpUriString, jumpType, -1), PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * The resource string becomes the action type; toUri gets a null fromPage, so the URI ends
     * with an empty from_page value.
     */
    public static PendingIntent getJumpPendingIntentByRes(Context context, int resId, String jumpType) {
        return PendingIntent.getBroadcast(context, nextRequestCode(context),
                buildJumpIntent(context, new JumpAction(context.getString(resId)).toUri(context, null, null).toString(),
                        jumpType, -1), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * This and the next two factories put no jump URI in the intent; onReceive handles their types
     * before it looks for one.
     */
    public static PendingIntent getInstallCompletedIntent(Context context, String packageName, int versionCode) {
        Intent intent = new Intent(context, JumpProcessReceiver.class);
        intent.putExtra("PARAM_REQUIRED_STRING_JUMP_TYPE", "DownloadCompleted");
        intent.putExtra("PARAM_REQUIRED_STRING_PACKAGE_NAME", packageName);
        intent.putExtra("PARAM_REQUIRED_INT_VERSION_CODE", versionCode);
        return PendingIntent.getBroadcast(context, nextRequestCode(context), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getRootInstallSuccessIntent(Context context, String packageName) {
        Intent intent = new Intent(context, JumpProcessReceiver.class);
        intent.putExtra("PARAM_REQUIRED_STRING_JUMP_TYPE", "RootInstallSuccess");
        intent.putExtra("PARAM_REQUIRED_STRING_PACKAGE_NAME", packageName);
        return PendingIntent.getBroadcast(context, nextRequestCode(context), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getRootInstallFailedIntent(Context context, String packagePath) {
        Intent intent = new Intent(context, JumpProcessReceiver.class);
        intent.putExtra("PARAM_REQUIRED_STRING_JUMP_TYPE", "RootInstallFailed");
        intent.putExtra("PARAM_REQUIRED_STRING_PACKAGE_PATH", packagePath);
        return PendingIntent.getBroadcast(context, nextRequestCode(context), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Example: with 41 stored, the first call loads 41, saves 42 and returns 42. At
     * Integer.MAX_VALUE the counter resets to 0, so the next code is 1 and the addition never
     * overflows. Saving each value keeps codes from repeating after the process restarts.
     */
    private static int nextRequestCode(Context context) {
        if (requestCodeCounter == -1) {
            requestCodeCounter = PrefsHelper.getInt2(context, null, "KEY_REQUEST_CODE_NUMBER", 0);
        }
        if (requestCodeCounter == Integer.MAX_VALUE) {
            requestCodeCounter = 0;
        }

        int requestCode = requestCodeCounter + 1;
        PrefsHelper.putInt(context, null, "KEY_REQUEST_CODE_NUMBER", requestCode);
        requestCodeCounter = requestCode;
        return requestCode;
    }
}
