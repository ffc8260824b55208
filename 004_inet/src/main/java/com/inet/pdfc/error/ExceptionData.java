package com.inet.pdfc.error;

import com.inet.annotations.JsonData;

/**
 * The data of an exception that is handed to the client.
 */
@JsonData
public class ExceptionData {

    /**
     * no argument constructor for JSON parsing
     */
    public ExceptionData() {
    }
}
