package com.inet.pdfc.config;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;

/**
 * Highlight settings that is used to transport options/settings from the client
 */
@JsonData
@InternalApi
public class HighlightSetting implements ColorSetting {

    private String filterName;

    /**
     * Highlight setting as a wrapper for some settings
     *
     * @param filterName name of the filter
     */
    public HighlightSetting(String filterName) {
        // Unlike DefaultObjectSetting, this constructor registers nothing.
        this.filterName = filterName;
    }

    @Override
    public String name() {
        return filterName;
    }

    @Override
    public String getTyp() {
        // This is "OPTION" rather than "SETTING", which keeps it apart from DefaultObjectSetting
        // entries.
        return "OPTION";
    }

}
