/*
 * Tests ErrorCodeHelper.register, which adds the constants of an ErrorCode enum to the static
 * ERROR_CODES map under their numbers. It checks that a constant can then be looked up by its
 * number, and that registering the same numbers a second time throws IllegalStateException.
 */
package com.inet.error;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class ErrorCodeHelperTest {

    enum Codes implements ErrorCode {
        First( 9001 ), Second( 9002 );

        private final int number;

        Codes( int number ) {
            this.number = number;
        }

        @Override
        public int getErrorCodeNumber() {
            return number;
        }
    }

    /**
     * Clash uses 9101, apart from the numbers of Codes. The refusal in duplicateNumberIsRefused
     * therefore comes only from registering Clash twice, whichever test runs first against the
     * shared static map.
     */
    enum Clash implements ErrorCode {
        Again;

        @Override
        public int getErrorCodeNumber() {
            return 9101;
        }
    }

    @Test
    public void registerAndLookup() {
        ErrorCodeHelper.register( Codes.class );
        assertSame( Codes.Second, ErrorCodeHelper.ERROR_CODES.get( 9002 ) );
    }

    @Test
    public void duplicateNumberIsRefused() {
        ErrorCodeHelper.register( Clash.class );
        // The first register call has already taken 9101, so this second call must find it in use.
        assertThrows( IllegalStateException.class, () -> ErrorCodeHelper.register( Clash.class ) );
    }
}
