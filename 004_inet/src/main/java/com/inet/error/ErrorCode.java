package com.inet.error;

/**
 * An error code; implemented by the enums registered with {@link ErrorCodeHelper}.
 */
public interface ErrorCode {

    /**
     * @return the number of this error code, unique over all registered codes
     */
    public int getErrorCodeNumber();
}
