package com.inet.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

import javax.annotation.Nonnull;

/**
 * Static methods used in string manipulation.
 */
public class StringFunctions {

    /**
     * Shorthand to UTF-8 Charset
     */
    public static final Charset UTF8 = Charset.forName( "UTF8" );

    /**
     * Don't allow instances.
     */
    private StringFunctions() {
        // nothing to do.
    }

    /**
     * Gets the stack trace from an exception as a string.
     *
     * @param throwable The exception of which the trace is needed.
     * @return The stack trace as a string.
     */
    public static final String traceToString( Throwable throwable ) {
        // Both the PrintStream and the String constructor use the platform default charset, so the
        // text decodes the way it was written.
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        throwable.printStackTrace( new PrintStream( target ) );
        return new String( target.toByteArray() );
    }

    @Nonnull
    public static final String getUserFriendlyErrorMessage( @Nonnull Throwable th ) {
        String errormsg = th.getMessage();
        // create an user friendly message using the exception information
        try {
            boolean reportBadStructure = false;
            if( th instanceof RuntimeException || th instanceof Error ) {
                // try to reduce technical information in user friendly report messages
                if( errormsg == null || errormsg.length() < 20 ) {
                    // add a minimum of information to the errormsg
                    StackTraceElement[] stackTrace = th.getStackTrace();
                    if( stackTrace.length > 0 ) {
                        StackTraceElement stackTraceElement = stackTrace[0];
                        if( stackTraceElement != null ) {
                            errormsg += " - " + stackTraceElement.getClassName() + "."
                                    + stackTraceElement.getMethodName() + ':' + stackTraceElement.getLineNumber();
                        }
                    }
                }
            }
            // Every throwable except RuntimeException and the class named
            // com.inet.report.ReportException gets a class-name prefix, including Error
            // subclasses.
            if( !(th instanceof RuntimeException) && !th.getClass().getName().equals( "com.inet.report.ReportException" ) ) {
                reportBadStructure = true;
            }
            if( reportBadStructure ) {
                // the exception is not very well structured and we add the exception class hint to the user message
                String[] classWords = th.getClass().getSimpleName().split( "(?<=[a-z])(?=[A-Z])" );
                StringBuilder className = new StringBuilder();
                for( String word : classWords ) {
                    if( "Exception".equals( word ) || "Error".equals( word ) ) {
                        continue;
                    } else if( word.endsWith( "Exception" ) ) {
                        word = word.substring( 0, word.length() - "Exception".length() );
                    }
                    className.append( word ).append( ' ' );
                }
                errormsg = className.toString().trim() + ": " + errormsg;
            }
        } catch( Throwable e ) {
            // If building the message fails, the raw message is kept, or toString() when there is
            // none.
            e.printStackTrace();
            if( errormsg == null ) {
                errormsg = th.toString();
            }
        }
        return errormsg;
    }

    /**
     * Changes every special char to a HTML equivalent.
     *
     * @param toConvert String to modify
     * @return encoded String
     */
    public static String getHTMLEncoded( final String toConvert ) {
        StringBuffer text = new StringBuffer();
        for( int i = 0; i < toConvert.length(); i++ ) {
            char c = toConvert.charAt( i );
            // handle unicode characters
            if( c > 127 ) {
                text.append( "&#" + (int)c + ";" );
                continue;
            }
            // handle special chars
            switch( c ) {
                case '"':
                    text.append( "&quot;" );
                    break;
                case '<':
                    text.append( "&lt;" );
                    break;
                case '>':
                    text.append( "&gt;" );
                    break;
                case '&':
                    text.append( "&amp;" );
                    break;
                case ' ':
                    text.append( "&nbsp;" );
                    break;
                default:
                    text.append( c );
            }
        }
        return text.toString();
    }

    /**
     * Replaces chars in a text which have special meaning in HTML with valid HTML representation of the chars.
     *
     * @param text a text that should be displayed in HTML.
     * @return HTML encoded text.
     */
    public static String encodeHTML( String text ) {
        // The builder is created only at the first special char. Without one the input instance is
        // returned unchanged. off marks where the pending unescaped run starts; "a<b" gives
        // "a&#60;b".
        int length = text.length();
        StringBuilder result = null;
        int off = 0;
        for( int i = 0; i < length; i++ ) {
            char ch = text.charAt( i );
            switch( ch ) {
                case '<':
                    if( result == null ) {
                        result = new StringBuilder( length );
                    }
                    result.append( text, off, i );
                    off = i + 1;
                    result.append( "&#60;" );
                    break;
                case '>':
                    if( result == null ) {
                        result = new StringBuilder( length );
                    }
                    result.append( text, off, i );
                    off = i + 1;
                    result.append( "&#62;" );
                    break;
                case '\n':
                    if( result == null ) {
                        result = new StringBuilder( length );
                    }
                    result.append( text, off, i );
                    off = i + 1;
                    result.append( "<BR>" );
                    break;
                default:
                // do nothing
            }
        }
        if( result == null ) {
            return text;
        }
        // Appends the unescaped tail after the last special char.
        result.append( text, off, length );
        return result.toString();
    }

    /**
     * Checks String with a like pattern
     *
     * @param fi String to check for Pattern
     * @param pa Pattern, could contain Wildcards ? for a Char * for Characters
     * @return true if the String fit Pattern, false if the Pattern is empty or the pattern doesn't fit
     */
    public static Boolean likeCaseSensitive( String fi, String pa ) {
        // An empty pattern never matches, not even an empty string.
        if( pa.length() == 0 ) {
            return Boolean.FALSE;
        }
        // search=String to compare
        // mask=Patter to apply
        char search[] = fi.toCharArray();
        char mask[] = pa.toCharArray();
        int mIdx = 0;
        int sIdx = 0;
        boolean range = false;
        char m;
        // '?' consumes exactly one char. After '*', the next literal is searched forward and the
        // literals that follow must match consecutively; on a mismatch the search restarts after
        // the previous hit.
        outer: for( ; mask.length > mIdx && search.length > sIdx; ) {
            m = mask[mIdx++];
            switch( m ) {
                case '*':
                    range = true;
                    break;
                case '?':
                    sIdx++;
                    break;
                default:
                    if( range ) {
                        while( sIdx < search.length && search[sIdx] != m )
                            sIdx++;
                        if( sIdx >= search.length ) {
                            return Boolean.FALSE;
                        }
                        sIdx++;
                        // lastMIdx points back at the literal that ended the '*' scan and lastSIdx
                        // just past its hit, so a retry looks for the next occurrence.
                        int lastMIdx = mIdx - 1;
                        int lastSIdx = sIdx;
                        while( mask.length > mIdx && search.length > sIdx ) {
                            m = mask[mIdx++];
                            if( search[sIdx] == m ) {
                                sIdx++;
                                continue;
                            } else if( m == '*' ) {
                                mIdx--;
                                range = false;
                                break;
                            } else if( m == '?' ) {
                                mIdx--;
                                // A '?' inside a range is resolved by matching the remaining text
                                // and pattern recursively from here.
                                Boolean matchRight = likeCaseSensitive(
                                        fi.substring( sIdx ),
                                        pa.substring( mIdx ) );
                                if( matchRight ) {
                                    return Boolean.TRUE;
                                }
                            }
                            // mismatch: retry from the last position, still inside the range
                            mIdx = lastMIdx;
                            sIdx = lastSIdx;
                            continue outer;
                        }
                        // When the pattern is used up but text remains, rewinding moves the last
                        // literal run further right: "*a" against "aba" first hits index 0, then
                        // matches at index 2.
                        if( mask.length == mIdx && search.length > sIdx ) {
                            mIdx = lastMIdx;
                            sIdx = lastSIdx;
                        } else {
                            range = false;
                        }
                    } else {
                        if( search[sIdx] != m ) {
                            return Boolean.FALSE;
                        }
                        sIdx++;
                    }
            }
        }
        // Leftover pattern chars match only if all are '*'.
        while( mask.length > mIdx ) {
            if( mask[mIdx++] != '*' ) {
                return Boolean.FALSE;
            }
        }
        // Unconsumed text is allowed only while a '*' range is still open.
        if( search.length > sIdx && range == false ) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Enum representing Roman numerals in ascending order.
     * It uses the fact that the ordinal of an enum is set in the order that the enums were declared.
     */
    private enum NumSet {
        /**
         * The subtractive pairs make the greedy loop below correct, and the ascending order
         * matters because the loop walks values() backwards.
         */
        I(1), IV(4), V(5), IX(9), X(10), XL(40), L(50),
        XC(90), C(100), CD(400), D(500), CM(900), M(1000);
        
        private final int value;

        NumSet(final int value) {
            this.value = value;
        }
    }

    /**
     * Converts a number into the corresponding roman numerals.
     *
     * @param n the value to convert
     * @return roman numerals as a string
     */
    public static String numberToRomanNumerals( long n ) {
        // Zero and negative numbers give "0". There is no upper limit: 4000 gives "MMMM", and 1994
        // gives "MCMXCIV".
        if (n <= 0) {
          return String.valueOf(0);
        }
        StringBuilder result = new StringBuilder();
        NumSet[] symbols = NumSet.values();
        for( int i = symbols.length - 1; i >= 0; i-- ) {
            while( n >= symbols[i].value ) {
                result.append( symbols[i] );
                n -= symbols[i].value;
            }
        }
        return result.toString();
    }

    /**
     * Converts a positive number to a series of letters
     * 
     * @param dividend number to be converted
     * @return 1 returns "a", 2 returns "b"
     *         26 returns "z", 27 returns "aa", 28 returns "ab", e.t.c
     */
    public static String numberToAlphabetic( int dividend ) {
        // Bijective base 26, where 97 is 'a': 28 gives 'b' with remainder 1, and 1 gives 'a', so
        // the result is "ab". 26 gives just "z". Values of zero or less give "".
        StringBuilder result = new StringBuilder();
        int modulo;
        while( dividend > 0 ) {
            modulo = (dividend - 1) % 26; // minus 1 because a=1 and not zero
            char ch = (char)(modulo + 97);
            result.insert( 0, ch );
            dividend = (dividend - modulo) / 26;
        }
        return result.toString();
    }
}
