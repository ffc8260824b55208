package com.inet.pdfc.config;

import com.inet.annotations.InternalApi;

/**
 * Default implementaion to add an object setting to the known settings.
 * 
 * @param <T> object type
 */
@InternalApi
public abstract class DefaultObjectSetting<T> implements ObjectSetting<T> {

    private String name;

    /**
     * default initializer
     *
     * @param name name of the setting
     */
    public DefaultObjectSetting(String name) {
        this.name = name;
        // Registration runs inside the base constructor, before any subclass constructor body, so
        // subclass fields are still unset when the setting is added.
        DefaultSetting.addObjectSetting(this);
    }

    @Override
    public abstract T getObject(String subData);

    @Override
    public abstract String getAsString(T value);

    @Override
    public String name() {
        return name;
    }

    @Override
    public String getTyp() {
        return "SETTING";
    }

    /**
     * Get the key to find the value in the property settings
     *
     * @return the key, built from the type and the name
     */
    public String getPropertyKey() {
        // There is no separator between type and name: a setting named "color" gets the key
        // "SETTINGcolor".
        return getTyp() + name();
    }

}
