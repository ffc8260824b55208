package com.inet.plugin.help;

import com.inet.permissions.Permission;

/**
 * The help pages of a settings section, shown only to users with the permission. The program that shows the help is
 * not here.
 */
public abstract class ConfigHelpProvider {

    /**
     * @param key the key of the help section
     * @param priority the position of the help; lower values are shown first
     * @param permission the permission a user needs to see the help
     */
    public ConfigHelpProvider( String key, int priority, Permission permission )
    {
    }
}
