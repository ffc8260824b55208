package com.inet.pdfc.config;

/**
 * A setting that switches the visibility of something, known by its type and name.
 */
public interface VisibilitySetting {

    /**
     * @return the name of the setting
     */
    public String name();

    /**
     * @return the type of the setting
     */
    public String getTyp();
}
