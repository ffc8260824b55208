package com.inet.lib.util;

/**
 * Switch for the debug mode with stricter checks and shorter cache times.
 */
public class DebugUtils
{
    /**
     * True if the system property "debug" is set to true; off otherwise.
     */
    public static final boolean DEBUG = Boolean.getBoolean( "debug" );
}
