package com.inet.error;

import com.inet.annotations.InternalApi;

/**
 * Wrapper for an object that adds an error code to it.
 */
@InternalApi
public class ErrorCodeObject implements HasErrorCode {

    private final int errorCode;

    private final Object object;

    /**
     * Constructor.
     *
     * @param errorCode The error code.
     * @param object    the object
     */
    public ErrorCodeObject( int errorCode, Object object ) {
        // Rejecting null here is what lets toString call object.toString() without a null check.
        if( object == null ) {
            throw new IllegalArgumentException( "Object cannot be null" );
        }
        this.errorCode = errorCode;
        this.object = object;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return object.toString();
    }

    /**
     * Wraps a message with an error code, if the given object has an error code.
     *
     * @param message         any object
     * @param mayHaveErrorCode any object. If it is an instance of {@link HasErrorCode}, it's error code will be added to
     *                         the message
     * @return a new {@link ErrorCodeObject} if the object has an error code, the original message otherwise
     */
    public static Object create( Object message, Object mayHaveErrorCode ) {
        // A null mayHaveErrorCode fails instanceof, so message comes back unchanged. A null
        // message paired with an error-code source throws IllegalArgumentException.
        if( mayHaveErrorCode instanceof HasErrorCode ) {
            // The code is copied at wrap time, so later changes on the source are not seen.
            return new ErrorCodeObject( ( (HasErrorCode)mayHaveErrorCode ).getErrorCode(), message );
        }
        return message;
    }

}
