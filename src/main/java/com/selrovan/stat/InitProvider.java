/*
 * Bootstraps the stat library from a ContentProvider, which Android creates at process start when
 * it is declared in the manifest. onCreate uses createInitializer to find a reporter class named
 * in the manifest meta-data. It then installs that class's reporter into StatManager, registers
 * the activity tracker, starts StatService and asks the initializer to flush. The provider answers
 * no data requests; its other methods are stubs.
 */
package com.selrovan.stat;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * DataStat Initializer
 */
public class InitProvider extends ContentProvider {

    /**
     * Takes the key of the first meta-data entry whose value equals "DATA_STAT_INITIALIZER" as a
     * class name. Bundle key order is not fixed, so with several such entries the one chosen can
     * vary. The class must be assignable to ReporterProvider and have an accessible no-argument
     * constructor. A missing entry, an unknown class, a wrong type or a failed construction each
     * becomes an IllegalArgumentException.
     */
    static ReporterProvider createInitializer(Context context) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("Find DataStatInitializer failed", e);
        }

        String className = null;
        if(appInfo.metaData != null) {
            for(String name : appInfo.metaData.keySet()) {
                Object metaData = appInfo.metaData.get(name);
                if("DATA_STAT_INITIALIZER".equals(metaData)) {
                    className = name;
                    break;
                }
            }
        }

        if(TextUtils.isEmpty(className)) {
            throw new IllegalArgumentException("You must add meta-data in AndroidManifest.xml, " +
                    "value must be is DATA_STAT_INITIALIZER, name must be implements com.selrovan.stat.DataStatInitializer interface");
        }

        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Find DataStatInitializer failed", e);
        }

        if(!ReporterProvider.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException(className+" must be implements DataStatInitializer");
        }

        try {
            return (ReporterProvider) clazz.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Find DataStatInitializer failed", e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Find DataStatInitializer failed", e);
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Returning false reports a failed start without throwing. Exceptions from
        // createInitializer are not caught here and propagate out of onCreate.
        if (context == null) {
            Log.e("DataStat", "InitProvider. Context is null, Unable to initialize the");
            return false;
        }

        ReporterProvider initializer = createInitializer(context);
        StatManager.setReporter(initializer.getReporter());

        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(AppLifecycleTracker.INSTANCE);

        // The reporter is already installed in StatManager before the service is requested, and
        // flush runs only after startService has been called.
        context.startService(StatService.newIntent(context));
        initializer.flush();

        return true;
    }

    // ---------------- 下面是空实现 ----------------

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
