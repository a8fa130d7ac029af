/*
 * Sends stored error reports from the app's log directory as metric events and ages them out. run
 * lists the directory and gathers the current account, device, memory, network, MAC and DNS state
 * once. It then handles each file named like err_report_<time>_<type>_<n>_<count>.txt in one of
 * two ways. A file that is too old, or whose count has reached 4, is deleted unless debugFlag is
 * set. Any other file is read with readReport, submitted as one event with log id 500 that mixes
 * its saved state (e_ keys) with the current state (c_ keys), and renamed with its count raised by
 * one. Errors on one file are swallowed so the rest are still tried, and a run stops after 11 send
 * attempts.
 */
package com.syrimex.market.log;

import android.content.Context;
import android.os.Build;

import com.syrimex.market.AppDirs;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.util.DeviceUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.StringHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ErrorLogSender implements Runnable {
    /**
     * Groups are 1 the time, 2 the type (letters, digits, dots), 3 ignored, and 4 a single-digit
     * send count. "err_report_1000_app.crash_5_2.txt" gives time 1000, type "app.crash" and count
     * 2; a count of 10 or more does not match, and that file is left alone.
     */
    private Pattern REPORT_FILE_PATTERN = Pattern.compile("err_report_(\\d+)_([\\.a-zA-Z0-9]+)_(\\d+)_(\\d)\\.txt");
    /**
     * Prefixes of the state lines after the end marker. readReport relies on this order to map
     * index 0, 1 and 2 to network, memory and error state.
     */
    public static final String[] STATE_KEYS = {"network_state", "memory_state", "err_state"};
    private String username;
    private String userId;
    private String deviceState;
    private String uuid;
    private String memoryState;
    private String networkState;
    private String macAddress;
    private String dns;
    /**
     * Holds the application context rather than the one passed in, so a sender run on another
     * thread does not keep a short-lived caller context reachable.
     */
    private Context appContext;

    public ErrorLogSender(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void run() {
        Logger.warn("err log", "sender start");
        File logDir = AppDirs.getLogDir(appContext);
        // A missing log directory, or a plain file in its place, ends the run after a warning.
        if (!logDir.exists() || !logDir.isDirectory()) {
            Logger.warn("err log", "log folder not found or not directory. " + logDir.getPath());
            return;
        }
        File[] listFiles = logDir.listFiles();
        // A null or empty listing ends the run without reading the account or device state.
        if (listFiles != null && listFiles.length > 0) {
            try {
                AccountInfo account = AccountManager.loadAccount(this.appContext);
                // The loaded account is used only when logged in; otherwise uid and uname are sent
                // as empty strings.
                if (AccountManager.isLoggedIn(this.appContext)) {
                    this.userId = account.userName;
                    this.username = account.nickName;
                } else {
                    this.userId = "";
                    this.username = "";
                }
                this.uuid = DeviceUtil.getUuid(this.appContext);
                this.deviceState = "";
                // These current-state values are computed once per run and shared by every report
                // sent below.
                this.memoryState = StringHelper.Transliterator(Long.valueOf(Runtime.getRuntime().freeMemory()), "/", Long.valueOf(Runtime.getRuntime().totalMemory()));
                this.networkState = ScreenUtils.getNetworkState(this.appContext);
                this.macAddress = ScreenUtils.getMacAddress(this.appContext);
                String[] dnsServers = ScreenUtils.getDnsServers(this.appContext);
                // A null or empty DNS list is sent as an empty string.
                if (dnsServers == null || dnsServers.length <= 0) {
                    this.dns = "";
                } else {
                    this.dns = StringHelper.Transliterator(" ", dnsServers);
                }
                int sendNum = 0;
                for (File file : listFiles) {
                    try {
                        Matcher matcher = this.REPORT_FILE_PATTERN.matcher(file.getName());
                        if (matcher.matches()) {
                            long time = Long.parseLong(matcher.group(1));
                            String type = matcher.group(2);
                            // Group 3 is read but dropped; the rename below writes a fixed value
                            // in its place.
                            matcher.group(3);
                            int times = Integer.parseInt(matcher.group(4));
                            long currentTimeMillis = System.currentTimeMillis();
                            // reports older than a week or already sent four times are dropped
                            if (currentTimeMillis - time >= 604800000L || times >= 4) {
                                try {
                                    // With debugFlag set, expired reports stay on disk but are
                                    // still never sent.
                                    if (!AppInitializer.debugFlag) {
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                try {
                                    if (!(file == null || !file.exists() || !file.canRead())) {
                                        // readReport returns [message, network state, memory
                                        // state, error state], and any state line missing from the
                                        // file leaves its entry null.
                                        String[] report = readReport(file);
                                        ActionLogBuilder reportEvent = StatFactory.createMetricEvent();
                                        String errMemoryState = report[2];
                                        String errNetworkState = report[1];
                                        String errUuid = report[3];
                                        String channel = AppInitializer.getChannel(this.appContext);
                                        String message = report[0];
                                        reportEvent.setLogId(500);
                                        reportEvent.addParam("e_time", Long.valueOf(time));
                                        reportEvent.addParam("c_memory_state", memoryState);
                                        reportEvent.addParam("e_memory_state", errMemoryState);
                                        reportEvent.addParam("e_network_state", errNetworkState);
                                        reportEvent.addParam("c_network_state", networkState);
                                        reportEvent.addParam("sdk_version", Integer.valueOf(Build.VERSION.SDK_INT));
                                        reportEvent.addParam("uid", userId);
                                        reportEvent.addParam("uname", username);
                                        reportEvent.addParam("dState", deviceState);
                                        reportEvent.addParam("type", type);
                                        reportEvent.addParam("device", Build.MODEL);
                                        reportEvent.addParam("send_times", Integer.valueOf(times));
                                        reportEvent.addParam("mac_address", macAddress);
                                        // err_uuid takes the value of the line marked "err_state".
                                        reportEvent.addParam("err_uuid", errUuid);
                                        reportEvent.addParam("old_chanel", channel);
                                        reportEvent.addParam("msg", message);
                                        reportEvent.addParam("uuid", uuid);
                                        reportEvent.addParam("dns", dns);
                                        reportEvent.submit(this.appContext);
                                        // Raising the count in the file name is what limits
                                        // resends. A report named with count 0 is sent at counts 0
                                        // to 3 and deleted once it reaches 4. If renameTo fails,
                                        // the old name stays and the same count is sent again on
                                        // the next run.
                                        times++;
                                        file.renameTo(new File(file.getParent(), String.format("err_report_%d_%s_%d_%d.txt", new Object[]{Long.valueOf(time), type, Integer.valueOf(33030500), Integer.valueOf(times)})));
                                    }
                                } catch (Exception e) {
                                }
                                // Counted for every report that was not deleted, even one that was
                                // unreadable or threw, so the check below ends the run after the
                                // 11th such file.
                                sendNum++;
                            }
                        }
                    } catch (Exception e) {
                    }
                    if (sendNum > 10) {
                        return;
                    }
                }
                return;
            } catch (Exception e) {
                // A failure while gathering the shared state ends the whole run quietly.
                return;
            }
        }
    }

    /**
     * Lines before the "_____end_____" marker form the message and are joined with no separator,
     * because readLine drops line breaks: "a" then "b" gives "ab". After the marker, a line
     * starting with a state key has every occurrence of that key removed, so "network_statewifi"
     * gives "wifi". Other lines after the marker are ignored, and a later line with the same key
     * replaces an earlier one.
     */
    private static String[] readReport(File file) {
        StringBuilder builder = new StringBuilder();
        String errState = null;
        String networkState = null;
        String memoryState = null;
        BufferedReader reader = null;
        try {
            boolean afterEnd = false;
            reader = new BufferedReader(new FileReader(file));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else if (!afterEnd) {
                    if (line.equals("_____end_____")) {
                        afterEnd = true;
                    } else {
                        builder.append(line);
                    }
                } else if (line.startsWith(STATE_KEYS[0])) {
                    networkState = line.replace(STATE_KEYS[0], "");
                } else if (line.startsWith(STATE_KEYS[1])) {
                    memoryState = line.replace(STATE_KEYS[1], "");
                } else if (line.startsWith(STATE_KEYS[2])) {
                    errState = line.replace(STATE_KEYS[2], "");
                }
            }
        } catch (IOException e) {
            // keep whatever was read before the failure
        } finally {
            // Closing in finally releases the reader even when reading fails partway.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return new String[]{builder.toString(), networkState, memoryState, errState};
    }
}
