package com.quamelia.zbb.util;

import android.os.Bundle;

import com.quamelia.zbb.AppContext;

/**
 * The app's settings: the application's meta-data in the manifest.
 */
public final class ConfigUtils {

    public static String getValue(String key) {
        Bundle settings = AppContext.getInstance().getApplicationInfo().metaData;
        Object value = settings == null ? null : settings.get(key);
        return value == null ? null : value.toString();
    }
}
