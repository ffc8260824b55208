/*
 * Stand-in for a user account of the server's users-and-groups (sign-in) service, which is not part of this
 * project: keeps the field values in memory.
 */
package com.inet.usersandgroups.api.user;

import com.inet.usersandgroups.api.UserField;

import java.util.HashMap;

/**
 * A user account with its field values.
 */
public class UserAccount {

    private final HashMap<String, Object> values = new HashMap<>();

    /**
     * Returns the value of a field.
     *
     * @param <T> the type of the value
     * @param field the field
     * @return the value, or the field's default if it was never set
     */
    @SuppressWarnings( "unchecked" )
    public <T> T getValue( UserField<T> field ) {
        return values.containsKey( field.getKey() ) ? (T)values.get( field.getKey() ) : field.getDefaultValue();
    }

    /**
     * Sets the value of a field.
     *
     * @param <T> the type of the value
     * @param field the field
     * @param value the new value
     */
    public <T> void setValue( UserField<T> field, T value ) {
        values.put( field.getKey(), value );
    }
}
