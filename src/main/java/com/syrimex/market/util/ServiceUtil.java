/*
 * Starts and stops services with Intents built from the service class, and tells whether one runs
 * by scanning ActivityManager's running-service list for a matching class name. startService only
 * prints an IllegalStateException, so the caller cannot tell that a start was refused.
 */
package com.syrimex.market.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Starting, stopping and finding the app's services.
 */
public final class ServiceUtil {

    public static void startService(Context context, Class<? extends Service> serviceClass) {
        try {
            context.startService(new Intent(context, serviceClass));
        } catch (IllegalStateException e) {
            // Not allowed while the app is in the background.
            e.printStackTrace();
        }
    }

    public static void stopService(Context context, Class<? extends Service> serviceClass) {
        context.stopService(new Intent(context, serviceClass));
    }

    /**
     * True while a service of this class runs in the app.
     */
    public static boolean isServiceRunning(Context context, Class<? extends Service> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for the whole list; on newer platform versions the list holds
        // only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Compares fully qualified class names; entries without a component name are
                // skipped.
                if (info.service != null && serviceClass.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
