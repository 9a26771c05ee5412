package com.galtenor.assetsonly.base;

import android.content.Context;

public final class GlobalSettings {
    /**
     * Reads what LebianSdk.setGlobalSettingsBoolean or setGlobalSettingsInt stored; an int is true
     * when not 0.
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        Object value = context.getSharedPreferences("lebian_module_global_settings", Context.MODE_PRIVATE).getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value != 0;
        }
        return value instanceof Boolean ? (Boolean) value : def;
    }
}
