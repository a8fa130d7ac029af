/*
 * Before Lollipop, loads the secondary dex files at application start and makes sure their
 * one-time optimization runs in only one process. A flag file under filesDir/dex_opt_flag, named
 * from the SHA1 digests of the secondary dex entries in the APK manifest, marks a finished
 * optimization, so a changed APK needs a new one. The first process finding no flag creates an
 * installing flag and launches DexOptActivity. Every process without the flag then polls for up to
 * 15 seconds before MultiDex.install. The com.syrimex.market:dex process returns first.
 */
package com.syrimex.market;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

@SuppressLint("Registered")
public class DexInstallApplication extends Application {

    /**
     * 确保文件存在。
     *
     * @param file 要确保存在的文件。只有文件和文件夹都创建成果才返回true。
     * @return 确保结果：true：文件已存在；false：文件不存在，并且创建文件失败。
     */
    public static boolean ensureFileExists(File file) {
        // An existing file counts as success without looking at its parent folder.
        if (file.exists()) {
            return true;
        }

        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();

            if (!parent.exists()) {
                return false;
            }
        }

        try {
            // If another process creates the file first, createNewFile returns false without
            // throwing, and the exists check below still reports success.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return file.exists();
    }

    /**
     * 删除文件。
     *
     * @param file 要删除的文件。
     * @return 如果文件不存在，返回 true；如果文件存在，删除成功，返回true；删除失败，返回false。
     */
    public static boolean deleteFile(File file) {
        return !file.exists() || file.delete();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // From API 21 the platform loads secondary dex files itself, so nothing below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // no need.
            return;
        }

        String processName = currentProcessName(base);

        // The com.syrimex.market:dex process neither waits nor loads. A null process name does not
        // match and continues.
        if ("com.syrimex.market:dex".equals(processName)) {
            return;
        }

        File dexOptFlagFile;
        String sha1 = readSecondaryDexDigest(base);
        if (sha1 != null) {
            String dexName = String.format(Locale.US, "dex_opt_flag_%s", sha1);
            dexOptFlagFile = new File(base.getFilesDir(), "dex_opt_flag" + File.separator + dexName);
        } else {
            dexOptFlagFile = null;
        }

        // Without any digest there is no flag name, and the method returns before
        // MultiDex.install.
        if (dexOptFlagFile == null) {
            Log.i("DexLoader", String.format("InstallDex. %s. not found secondary dex file", processName));
            return;
        }
        Log.d("DexLoader", String.format("InstallDex. %s. dexOptFlagFile: %s", processName, dexOptFlagFile.getPath()));

        if (!dexOptFlagFile.exists()) {
            File installingFlagFile = new File(base.getFilesDir(), "dex_opt_flag" + File.separator + "dex_opt_installing_flag");
            // A process that already created the installing flag owns the optimization, so this
            // one only waits.
            if (installingFlagFile.exists()) {
                // dex opt by others, just wait
                Log.d("DexLoader", String.format("InstallDex. %s. installingFlagFile exists", processName));
            } else {
                if (!ensureFileExists(installingFlagFile)) {
                    // Throwing here stops application startup when the installing flag cannot be
                    // created.
                    throw new IllegalStateException("InstallDex failed, create installing flag file failed: " + installingFlagFile.getPath());
                }

                Log.d("DexLoader", String.format("InstallDex .%s. start dexOpt process", processName));

                Intent dexOptProcess = DexOptActivity.createIntent(base, dexOptFlagFile, installingFlagFile);

                // Required because the intent is started from an application context, which has no
                // task of its own.
                dexOptProcess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(dexOptProcess);
            }
            Log.d("DexLoader", String.format("InstallDex. %s. waiting dexOpt", processName));
            // Blocks this startup thread for up to 15 seconds; a timeout still falls through to
            // MultiDex.install.
            waitForDexOpt(processName, dexOptFlagFile, installingFlagFile);
        }


        Log.d("DexLoader", String.format("InstallDex. %s. start", processName));
        long start = System.currentTimeMillis();

        // 加载次级dex文件
        MultiDex.install(base);

        long cost = System.currentTimeMillis() - start;
        Log.w("DexLoader", String.format("InstallDex. %s. end, time: %d ms", processName, cost));
    }

    private static String readSecondaryDexDigest(Context base) {
        String apkPath = base.getApplicationInfo().sourceDir;
        JarFile apk = null;
        try {
            apk = new JarFile(apkPath);
            Manifest manifest = apk.getManifest();
            Map<String, Attributes> entries = manifest.getEntries();

            StringBuilder builder = null;

            // Only these three names are read; digests of those present are joined in this order
            // with "&&", so classes2 and classes3 give "<digest2>&&<digest3>".
            String[] dexNames = new String[]{"classes2.dex", "classes3.dex", "classes4.dex"};
            for (String dexName : dexNames) {
                Attributes attributes = entries.get(dexName);
                if (attributes != null) {
                    if (builder == null) {
                        builder = new StringBuilder();
                    } else {
                        builder.append("&&");
                    }
                    builder.append(attributes.getValue("SHA1-Digest"));
                }
            }

            // null when none of the three entries exists; any failure, such as an APK without a
            // manifest, is caught below and also returns null.
            return builder == null ? null : builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void waitForDexOpt(String processName, File dexOptFlagFile, File installingFlagFile) {
        // 等待dex优化，最长等待15秒。
        final long MAX_WAIT_TIME = 15000;
        long start = System.currentTimeMillis();
        boolean timeout = true;
        while (System.currentTimeMillis() - start < MAX_WAIT_TIME) {
            // Done means the flag exists and the installing flag has been removed; polling every
            // 200 ms gives about 75 checks in the 15 seconds.
            if (dexOptFlagFile.exists() && !installingFlagFile.exists()) {
                timeout = false;
                break;
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop keeps polling until the deadline.
                e.printStackTrace();
            }
        }

        if (timeout) {
            Log.e("DexLoader", String.format("InstallDex. %s. wait timeout", processName));
        }
    }

    private static String currentProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager.RunningAppProcessInfo currentProcess = null;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The current process is found by matching its pid; no match or any exception
                // gives null, which never equals the dex process name.
                if (process.pid == pid) {
                    currentProcess = process;
                    break;
                }
            }
            return (currentProcess != null) ? currentProcess.processName : null;
        } catch (Exception e) {
            return null;
        }
    }

}
