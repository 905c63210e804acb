package com.obbefen.m54.setting.ig7200;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The IG's parameters (WAN, Wi-Fi security, login) for the IG setting screens, kept in memory
 * only. TcServiceCallback refills them at each IG login.
 */
public class SettingsParameters {

    private static final SettingsParameters instance = new SettingsParameters();

    private static final Map<String, String> mValues = Collections
            .synchronizedMap(new HashMap<String, String>());

    private SettingsParameters() {
    }

    public static SettingsParameters getInstance() {
        return instance;
    }

    public static void putString(String key, String value) {
        mValues.put(key, value);
    }

    /**
     * Returns def when the key has no value or a null one.
     */
    public String getString(String key, String def) {
        String value = mValues.get(key);
        return value == null ? def : value;
    }
}
