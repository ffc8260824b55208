/*
 * Stand-in for the user manager of the server's users-and-groups (sign-in) service, which is not part of this
 * project. Nobody is signed in unless a caller (a test, an example host) sets the current account.
 */
package com.inet.usersandgroups.api.user;

import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.api.UserField;

/**
 * Gives the signed-in user account and the user fields that plugins registered.
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private UserAccount currentUser;

    /**
     * @return the user manager of the server
     */
    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the signed-in account, or null if nobody is signed in
     */
    public UserAccount getCurrentUserAccount() {
        return currentUser;
    }

    /**
     * Signs an account in, or out with null.
     *
     * @param account the account
     */
    public void setCurrentUserAccount( UserAccount account ) {
        currentUser = account;
    }

    /**
     * Returns the user field with the key, from the fields registered with the {@link ServerPluginManager}.
     *
     * @param key the key of the field
     * @return the field, or null if no plugin registered one with the key
     */
    public UserField<?> getField( String key ) {
        for( UserField<?> field : ServerPluginManager.getInstance().get( UserField.class ) ) {
            if( field.getKey().equals( key ) ) {
                return field;
            }
        }
        return null;
    }
}
