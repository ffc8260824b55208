/*
 * Offers a thread-locale API whose getter returns the JVM default locale and whose setter always
 * throws.
 */
package com.inet.http.servlet;

import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@InternalApi
public class ClientLocale {

    public static @Nonnull Locale getThreadLocale() {
        return Locale.getDefault();
    }

    /**
     * Throws IllegalStateException for every argument, null included, so the locale seen by
     * getThreadLocale never changes here.
     */
    public static void setThreadLocale( @Nullable Locale locale ) {
        throw new IllegalStateException( "PLEASE CHECK YOUR CLASSPATH! If you want to use pdfcjunit with the PDFC core jars "
            + "make sure the pdfc.jar comes first in the class path of your application." );
    }
}
