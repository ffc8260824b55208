package com.inet.pdfc.config;

import com.inet.annotations.PublicApi;

import java.io.IOException;

/**
 * user settings
 */
@PublicApi
public interface UserSettings extends Settings {

    /**
     * Save the stored settings
     * 
     * @throws IOException if a IO error occurs
     */
    public void save() throws IOException;

    /**
     * Reset the setting to the default
     * 
     * @throws IOException if a IO error occurs
     */
    public void reset() throws IOException;
    

}
