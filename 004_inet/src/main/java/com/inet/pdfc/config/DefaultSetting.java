package com.inet.pdfc.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The known settings.
 */
public class DefaultSetting {

    /**
     * Keyed by name, so the last setting registered under a name wins; the map allows registering
     * from several threads.
     */
    private static final Map<String, ObjectSetting<?>> OBJECT_SETTINGS = new ConcurrentHashMap<>();

    /**
     * Adds an object setting to the known settings; a setting of the same name is replaced.
     *
     * @param setting the setting
     */
    public static void addObjectSetting( ObjectSetting<?> setting ) {
        OBJECT_SETTINGS.put( setting.name(), setting );
    }
}
