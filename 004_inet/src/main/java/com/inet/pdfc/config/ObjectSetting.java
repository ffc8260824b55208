package com.inet.pdfc.config;

/**
 * A setting whose value is an object that is stored as a string.
 *
 * @param <T> object type
 */
public interface ObjectSetting<T> {

    /**
     * Creates the value from its stored form.
     *
     * @param subData the stored form
     * @return the value
     */
    public T getObject( String subData );

    /**
     * Creates the stored form of a value.
     *
     * @param value the value
     * @return the stored form
     */
    public String getAsString( T value );

    /**
     * @return the name of the setting
     */
    public String name();

    /**
     * @return the type of the setting
     */
    public String getTyp();
}
