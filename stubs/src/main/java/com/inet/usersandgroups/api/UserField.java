/*
 * Stand-in for the user field type of the server's users-and-groups (sign-in) service, which is not part of this
 * project. Plugins create fields and register them with the ServerPluginManager under UserField.class.
 */
package com.inet.usersandgroups.api;

/**
 * A named value that is kept per user account.
 *
 * @param <T> the type of the value
 */
public class UserField<T> {

    private final String key;

    private final T defaultValue;

    /**
     * Create a field.
     *
     * @param key the unique key of the field
     * @param defaultValue the value of accounts that have not set the field
     */
    public UserField( String key, T defaultValue ) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * @return the key of the field
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the value of accounts that have not set the field
     */
    public T getDefaultValue() {
        return defaultValue;
    }
}
