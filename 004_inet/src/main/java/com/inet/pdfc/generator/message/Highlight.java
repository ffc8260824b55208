package com.inet.pdfc.generator.message;

import com.inet.annotations.JsonData;

/**
 * A highlight on a page.
 */
@JsonData
public class Highlight {

    /**
     * no argument constructor for JSON parsing
     */
    public Highlight() {
    }
}
