package com.inet.error;

/**
 * An object that has an error code.
 */
public interface HasErrorCode {

    /**
     * @return the error code
     */
    public int getErrorCode();
}
