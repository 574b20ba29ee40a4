/*
 * Reads a key from the application's manifest meta-data and returns it as text, or null when the
 * key is absent.
 */
package com.quamelia.zbb.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quamelia.zbb.AppContext;

/**
 * The app's settings: the application's meta-data in the manifest.
 */
public final class ConfigUtils {

    public static String getValue(String key) {
        Context context = AppContext.getInstance();
        try {
            Bundle settings = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Meta-data values may be booleans or numbers, hence toString; a manifest with no
            // meta-data at all counts as a missing key.
            Object value = settings == null ? null : settings.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
