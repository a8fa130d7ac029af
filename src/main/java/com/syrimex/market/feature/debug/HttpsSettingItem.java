/*
 * Backs a debug switch with the boolean developer option KEY_BOOLEAN_HTTPS_ENABLED. It reads the
 * option for the switch state and writes it on each change.
 */
package com.syrimex.market.feature.debug;

import android.content.Context;

public final class HttpsSettingItem extends SwitchItem {
    private Context context;

    public HttpsSettingItem(Context context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        return DeveloperOptions.getBooleanOption(context, "KEY_BOOLEAN_HTTPS_ENABLED");
    }

    @Override
    public boolean onChanged(boolean enabled) {
        DeveloperOptions.setBooleanOption(context, "KEY_BOOLEAN_HTTPS_ENABLED", enabled);
        // Returns false in every case, after the new state has been stored.
        return false;
    }

    @Override
    public String getTitle() {
        return "开启 HTTPS";
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }
}
