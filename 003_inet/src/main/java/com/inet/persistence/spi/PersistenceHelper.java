package com.inet.persistence.spi;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Common stuff used by {@link PersistenceAccess PersistenceAccess} implementations.
 */
public class PersistenceHelper {

    /**
     * The character used to separate entries in a persistence name.
     */
    public static final char PERSISTENCE_ENTRY_SEPARATOR = '/';

    /**
     * Checks the key to be used in {@link PersistenceAccess} methods for validity.
     * This check allows only these characters. <br> <code>
     * allowed = letter, digit, ' ', '(', ')', ',', '-', '_', '.', '/' forbidden = others
     * </code>
     *
     * @param key the key to check
     * @return the key with '\\' replaced by '/', without a trailing '/' and with a leading '/'
     * @throws IllegalArgumentException if the key contains a forbidden character, two '.' or two '/' after each other,
     *             or if the last segment is longer than 100 characters
     * @throws NullPointerException if key == null
     */
    public static @Nonnull String checkName( String key ) throws IllegalArgumentException {
        Objects.requireNonNull( key );

        // Backslashes are normalized first, so the checks below only ever see '/' as a separator.
        key = key.replace( '\\', PERSISTENCE_ENTRY_SEPARATOR ); // No Windows style, please

        for( int i = 0, len = key.length(); i < len; i++ ) {
            char c = key.charAt( i );
            switch( c ) {
                // Rejects "//" so that no key has an empty segment.
                case PERSISTENCE_ENTRY_SEPARATOR:
                    // after each other
                    if( i > 0 && key.charAt( i - 1 ) == PERSISTENCE_ENTRY_SEPARATOR ) {
                        throw new IllegalArgumentException( "Invalid persistence key: " + key );
                    }
                    break;
                // Rejects "..", which also blocks parent-directory segments. A single '.' is still
                // accepted.
                case '.':
                    // after each other
                    if( i > 0 && key.charAt( i - 1 ) == '.' ) {
                        throw new IllegalArgumentException( "Invalid persistence key: " + key );
                    }
                    break;
                case ' ':
                case '(':
                case ')':
                case ',':
                case '-':
                case '_':
                    break;
                default:
                     // Character.isLetterOrDigit accepts any Unicode letter or digit, not just
                     // ASCII.
                     if( !Character.isLetterOrDigit( c ) ) {
                        // illegal crap like '*' or '?'
                        throw new IllegalArgumentException( "Invalid persistence key: " + key );
                     }
            }
        }

        // When we have a sane name, make sure that one behavior is needed:
        // "" == "/" or "xyz/" == "/xyz"
        final int len = key.length();
        // The len > 1 check keeps "/" intact. For example, "a/b/" becomes "a/b" and then "/a/b".
        if( len > 1 && key.charAt( len - 1 ) == PERSISTENCE_ENTRY_SEPARATOR ) {
            key = key.substring( 0, len - 1 );
        }
        // An empty key becomes "/", the root.
        if( key.isEmpty() || key.charAt( 0 ) != PERSISTENCE_ENTRY_SEPARATOR ) {
            key = '/' + key;
        }

        // check if the last entry has max 100 chars
        int lastSegmentlength = key.length() == 1 ? 0 : key.substring( key.lastIndexOf( '/' ) + 1 ).length();
        // Only the last segment is limited. For example, "/x/" followed by 101 characters fails,
        // while longer paths whose segments each have 100 characters or fewer pass.
        if( lastSegmentlength > 100 ) {
            throw new IllegalArgumentException( "Invalid persistence key: " + key + ". The length of the last segment must not exceed 100 characters." );
        }

        return key;
    }
}
