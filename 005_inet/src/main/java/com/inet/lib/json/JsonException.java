/*
 * Unchecked exception for JSON conversion failures; create wraps any other throwable as its cause
 * but returns an existing JsonException unchanged, so wrapping at several levels never nests.
 */
package com.inet.lib.json;

/**
 *
 * Wraps an exception
 */
public class JsonException extends RuntimeException {

    JsonException(String message) {
        super(message);
    }

    JsonException(String message, Throwable cause) {
        super(message, cause);
    }

    private JsonException(Throwable cause) {
        super(cause);
    }

    static JsonException create(Throwable ex) {
        if (ex instanceof JsonException) {
            return (JsonException)ex;
        }
        return new JsonException(ex);
    }
}
