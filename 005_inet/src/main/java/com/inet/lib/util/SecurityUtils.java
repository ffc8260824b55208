package com.inet.lib.util;

/**
 * <p>API for security related java access.</p>
 *
 */
public class SecurityUtils {

    /**
     * Returns the system property indicated by the specified key.
     *
     * @param key the name of the system property.
     * @return the string value of the system property, or <code>null</code> if there is no property with that key or no
     *         access to the property is allowed (like e.g. in Java Web Start)
     * @see java.lang.System#getProperty(String)
     */
    public static String getSystemProperty( String key ) {
        // A missing property and a denied one both give null; isSystemPropertyVisible tells the
        // two apart.
        try {
            return System.getProperty( key );
        } catch( SecurityException ex ) {
            /*
             * SecurityException can only be thrown if no permission is given for the operations or objects in typical
             * cases. Otherwise other runtime exceptions e.g. IOException or NPE's should occur. This prevents an
             * application termination by exceptions on restricted environment access e.g. applets.
             */
        }
        return null;
    }

    /**
     * Tests if a property is visible or not. This can be used by applications to check before a property is accessed if
     * an access will throw an security exception.
     *
     * @param key the name of the system property.
     * @return true if a property can be accessed, otherwise false.
     * @see java.lang.System#getProperty(String)
     */
    public static boolean isSystemPropertyVisible( String key ) {
        try {
            // The value is discarded; a null key throws NullPointerException, which is not caught
            // here.
            System.getProperty( key ); // access the property to trigger a SecurityException
            return true; // only if no exception was thrown
        } catch( SecurityException ex ) {
            /*
             * SecurityException can only be thrown if no permission is given for the operations or objects in typical
             * cases. Otherwise other runtime exceptions e.g. IOException or NPE's should occur. This prevents an
             * application termination by exceptions on restricted environment access e.g. applets.
             */
            return false;
        }
    }
}
