/*
 * A button entry whose click starts Stetho debugging through initStetho. initStetho finds the
 * Stetho class and its initializeWithDefaults(Context) method by reflection and invokes it with
 * the given context.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;
import android.widget.BaseAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 按钮：立即开启 Stetho 调试
 */

public final class StethoInitItem extends DeveloperTestItem {
    private Context context;

    public StethoInitItem(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return "立即开启 Stetho 调试";
    }

    @Override
    public CharSequence getDescription() {
        return "在 Chrome 地址栏输入 chrome://inspect";
    }

    @Override
    public void onOptionClick(BaseAdapter adapter, DebugItem item) {
        // Passes the constructor's context; initStetho is static and public, so callers can also
        // use it without an item.
        initStetho(context);
    }

    /**
     * 通过反射开始 Stetho 调试
     */
    public static void initStetho(Context context) {
        // Reflection leaves no compile-time reference to Stetho; if the class is absent at run
        // time the trace is printed and the method returns with no effect.
        Class stethoClass;
        try {
            stethoClass = Class.forName("com.facebook.stetho.Stetho");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        Method initializeWithDefaultsMethod;
        try {
            initializeWithDefaultsMethod = stethoClass.getMethod("initializeWithDefaults", Context.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }

        try {
            // A null receiver is accepted only for a static method; exceptions thrown inside
            // initializeWithDefaults arrive wrapped in InvocationTargetException and are printed,
            // not rethrown.
            initializeWithDefaultsMethod.invoke(null, context);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
