package com.inet.plugin.help;

import com.inet.permissions.Permission;

/**
 * The help pages of a settings section, shown only to users with the permission.
 */
public abstract class ConfigHelpProvider {

    private final String key;

    private final int priority;

    private final Permission permission;

    /**
     * @param key the key of the help section
     * @param priority the position of the help; lower values are shown first
     * @param permission the permission a user needs to see the help
     */
    public ConfigHelpProvider( String key, int priority, Permission permission )
    {
        this.key = key;
        this.priority = priority;
        this.permission = permission;
    }

    /**
     * @return the key of the help section
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the position of the help; lower values are shown first
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * @return the permission a user needs to see the help
     */
    public Permission getPermission()
    {
        return permission;
    }
}
