package com.inet.pdfc.textselection;

import com.inet.annotations.JsonData;

/**
 * The basic text information of a page.
 */
@JsonData
public class TextInfoImpl {

    /**
     * no argument constructor for JSON parsing
     */
    public TextInfoImpl() {
    }
}
