package com.inet.permissions;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A permission a user can be given. There is one instance per name.
 */
public final class Permission {

    private static final ConcurrentHashMap<String, Permission> PERMISSIONS = new ConcurrentHashMap<>();

    private Permission()
    {
    }

    /**
     * Returns the permission of the name, creating it the first time.
     *
     * @param name the name of the permission
     * @return the one permission of that name
     */
    public static Permission valueOfExistingOrCreate( String name )
    {
        // ConcurrentHashMap creates at most one instance per name, even when callers race on the
        // same name. A null name throws NullPointerException.
        return PERMISSIONS.computeIfAbsent( name, n -> new Permission() );
    }
}
