package com.inet.error;

import java.util.HashMap;
import java.util.ResourceBundle;

import javax.annotation.Nullable;

/**
 * Registry of the known error codes.
 */
public class ErrorCodeHelper
{
    /**
     * Maps each error code number to its enum constant; filled only by register, so a number
     * appears at most once.
     */
    static final HashMap<Integer, ErrorCode> ERROR_CODES = new HashMap<>();

    /**
     * Internal method that registers a class containing error codes.
     *
     * @param clazz to be checked for the error codes.
     * @throws IllegalStateException if the same error code number is returned by at least two enum entries.
     */
    public static void register( Class<? extends ErrorCode> clazz ) throws IllegalStateException
    {
        ErrorCode[] codes = clazz.getEnumConstants();
        // A class that is not an enum yields null here and registers nothing.
        if( codes != null )
        {
            for( ErrorCode errorCode : codes )
            {
                // put runs before the duplicate check, so on a clash the newer constant already
                // replaced the old one when the exception is thrown.
                ErrorCode oldCode = ERROR_CODES.put( Integer.valueOf( errorCode.getErrorCodeNumber() ), errorCode );
                if( oldCode != null )
                {
                    throw new IllegalStateException( "Duplicate code: " + errorCode.getErrorCodeNumber() + ", "
                                                     + oldCode.getClass() + ", " + clazz );
                }
            }
        }
    }

    /**
     * The caller is not used; the bundle is looked up by base name alone.
     */
    static ResourceBundle getBundle( String baseName, @Nullable Object caller )
    {
        return ResourceBundle.getBundle( baseName );
    }
}
