package com.inet.config;

import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

/**
 * This class represents a configuration. A Configuration is a set of properties (key/value pairs), each property
 * consisting of a unique key and a string value.
 *
 * @see ConfigurationImpl
 */
public interface Configuration extends Comparable {

    /**
     * The name of the temporary Configuration object.
     */
    public static final String NAME_TEMP = "<temp copy>";

    /**
     * Constant describing the System configurations, which belong to all users.
     *
     * @see #SCOPE_USER
     */
    public static final int SCOPE_SYSTEM = 1;

    /**
     * Constant describing the configurations for a user.
     */
    public static final int SCOPE_USER = 2;

    /**
     * Constant describing temporary configurations, which are not persisted.
     */
    public static final int SCOPE_TEMP = 4;

    /**
     * Returns the name of the configuration. The configuration is unique by name and scope.
     *
     * @see #getScope()
     */
    public String getName();

    /**
     * Returns the scope of the configuration. The configuration is unique by name and scope.
     *
     * @see #getName()
     */
    public int getScope();

    /**
     * Get a value from the underlying storage. If no such key was found the result of this call is null.
     *
     * @param key the key to get of.
     * @return the value of that key or null.
     */
    @SuppressWarnings( "javadoc" )
    public String get( String key );

    /**
     * Get a value from the underlying storage. If no such key was found return the given default.
     *
     * @param key the key to get of
     * @param def a default value to return if no value is found.
     * @return the value of that key or the default value if no such key could be found.
     */
    public String get( String key, String def );

    /**
     * Set a value into the underlying storage under the given key. If the value is <code>null</code> the key will be
     * deleted from the storage.
     *
     * @param key the key used to put the value
     * @param value a string value to set or null to delete the key.
     */
    public void put( String key, String value );

    /**
     * Get all properties contained in this configuration in a properties object.
     *
     * @return all properties of this configuration.
     */
    public Properties getProperties();

    /**
     * Returns a String representation of this Configuration.
     *
     * @return a human readable string representation of this Configuration object.
     */
    public String toString();

    /**
     * Put all properties contained in the map into this configuration.
     *
     * @param properties a map of key/values to put into the configuration.
     */
    public void putAll( Map properties );

    /**
     * Put all properties contained in the map into this configuration.
     *
     * @param properties a map of key/values to put into the configuration
     * @param importDatasources does nothing anymore
     * @deprecated do not used anymore
     */
    @Deprecated
    public void putAll( Map properties, boolean importDatasources );

    /**
     * Get the description of this configuration
     *
     * @return the description.
     * @see #setDescription(String)
     */
    public String getDescription();

    /**
     * Sets the description of this configuration. The configuration description is one additional string entry in the
     * configuration values.
     *
     * @param description the description of this configuration.
     */
    public void setDescription( String description );

    /**
     * Returns true, if the other object has the same properties and values as this one.
     *
     * @param obj the other object to test against this one.
     * @return true if the Configuration object has the same state as this.
     */
    public boolean equals( Object obj );

    /**
     * Compares the given object with this configuration. This is done by comparing the names.
     *
     * @param arg0 the other object, either a configuration, where the names are compared, or something else, where the
     *            toString value will be used in the name comparison.
     * @return negative, zero, or positive number if this name is less, equals or greater than the given objects name.
     */
    public int compareTo( Object arg0 );

    /**
     * This clears this Configuration, so it contains no properties.
     */
    public void clear();

    /**
     * Checks if the configuration may not have any values. If such a value exists, this method will return false.
     *
     * @return true if the configuration is empty.
     * @deprecated do not used anymore
     */
    @Deprecated
    public boolean isEmpty();

    /**
     * This forces the enqueued preferences changes to be written out to the system.
     *
     * @throws java.util.prefs.BackingStoreException
     *             it can not store the config
     */
    public void flush() throws java.util.prefs.BackingStoreException;

}
