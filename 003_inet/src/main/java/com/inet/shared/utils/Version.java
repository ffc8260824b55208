package com.inet.shared.utils;

import com.inet.annotations.InternalApi;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.DateFormat;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * For version string managment.
 * The format of version string is
 * [0-9]"."[0-9]"."[0-9]"_"[0-9]
 */
@InternalApi
public class Version implements Comparable<Version> {

    /**
     * Technical (nightly) build?
     */
    public static final boolean IS_TECHNICAL_BUILD = false;

    private String version;

    private int major;

    private int minor;

    private int build;

    private int microBuild;

    /**
     * Built once at class load. A missing or odd java.version yields zeros in the parsed parts.
     */
    @Nonnull
    private static Version javaVersion = new Version( AccessController.doPrivileged( (PrivilegedAction<String>)() -> System.getProperty( "java.version" ) ) );

    /**
     * Version object for the given version string.
     * 
     * @param value the string version.
     */
    public Version( String value ){
        if( value == null ) {
            // A null input keeps the text "null" and leaves all parts at 0.
            version = String.valueOf( value );
            return;
        }
        version = value;
        // The appended '.' ends the final number, so the loop always parses the last part. For
        // example, "17" becomes "17." and major = 17.
        value = value.trim() + '.';

        // parse all numbers, all non number separate the values.
        int part = 0;
        for( int i = 0, begin = 0; i < value.length(); i++ ) {
            char c = value.charAt( i );
            if( !Character.isDigit( c ) ) {
                String substring = value.substring( begin, i );
                int num;
                try {
                    // Empty or non-numeric text between separators becomes 0. For example, "1..3"
                    // gives minor = 0.
                    num = Integer.parseInt( substring );
                } catch( NumberFormatException e ) {
                    // an unresolved placeholder like ${...} gets the maximum value
                    if( substring.isEmpty() && value.substring( i ).matches( "\\$\\{.+\\}.*?" ) ) {
                        // An unresolved placeholder counts as MAX_VALUE, so it compares as newer
                        // than any real version.
                        num = Integer.MAX_VALUE;
                    } else {
                        num = 0;
                    }
                }
                switch( part ) {
                    case 0:
                        major = num;
                        break;
                    case 1:
                        minor = num;
                        break;
                    case 2:
                        build = num;
                        break;
                    case 3:
                        microBuild = num;
                        // At most four numbers are read, and everything after the fourth is
                        // ignored.
                        return;
                }
                part++;
                begin = i + 1;
                // Any separator other than '.' or '_' ends parsing after the part just read. For example,
                // "11.0.11_9" gives build = 11 and micro = 9.
                if( c != '.' && c != '_' ) {
                    return;
                }
            }
        }
    }

    /**
     * Is equal or newer than another version.
     * 
     * @param compareValue the other version.
     * @return true when equal or newer.
     */
    public boolean isHigherOrEquals( Version compareValue ) {
        return compareTo( compareValue ) >= 0;
    }

    /**
     * Is newer than another version.
     * 
     * @param compareValue the other version.
     * @return true when newer.
     */
    public boolean isHigherThan( Version compareValue ) {
        return compareTo( compareValue ) > 0;
    }

    @Override
    public int compareTo( Version o ) {
        if( major != o.major ) {
            // Subtraction can overflow when MAX_VALUE meets a negative part. Parts here are never
            // negative, so the sign stays correct.
            return major - o.major;
        }
        if( minor != o.minor ) {
            return minor - o.minor;
        }
        if( build != o.build ) {
            return build - o.build;
        }
        return microBuild - o.microBuild;
    }

    /**
     * The major part of the version. <code>N</code> in <code>N.what.ever</code>.
     * 
     * @return the part.
     */
    public int getMajor() {
        return major;
    }

    /**
     * The minor part of the version. <code>M</code> in <code>what.M.ever</code>.
     * 
     * @return the part.
     */
    public int getMinor() {
        return minor;
    }

    /**
     * The build part of the version. <code>B</code> in <code>what.ever.B</code>.
     * 
     * @return the part.
     */
    public int getBuild() {
        return build;
    }

    /**
     * The micro part of the version. <code>N</code> in <code>x.y.z_N</code>.
     * 
     * @return the part.
     */
    public int getMicroBuild() {
        return microBuild;
    }

    @Override
    public @Nonnull String toString() {
        // Returns the original untrimmed string, not a rebuilt form.
        return version;
    }

    /**
     * The java version number. e.q. <code>11.0.11</code>, <code>17</code> or <code>17.0.2</code>.
     * 
     * @return the version object.
     */
    public static @Nonnull Version getJavaVersion() {
        return javaVersion;
    }

    /**
     * Get version suffix for technical builds.
     * 
     * @return the version suffix or empty string if not a technical build
     */
    public static @Nonnull String getTechnicalBuildSuffix() {
        Date expirationDate = getTechnicalBuildExpirationDate();
        if( expirationDate != null ) {
            // Only non-empty when getTechnicalBuildExpirationDate returns a date, and it currently
            // always returns null.
            return " Technical Build (valid until " + DateFormat.getDateInstance( DateFormat.SHORT ).format( expirationDate ) + ")";
        }
        return "";
    }

    /**
     * @return for technical builds the expiration data, otherwise null
     */
    public static @Nullable Date getTechnicalBuildExpirationDate() {
        return null;
    }
}
