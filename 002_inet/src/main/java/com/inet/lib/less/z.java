package com.inet.lib.less;

/**
 * An error in the evaluation of a LESS function.
 */
public class z extends RuntimeException
{
    /**
     * Create an error.
     *
     * @param msg the message
     */
    public z( String msg )
    {
        // Unchecked, so it can be thrown anywhere in a k; LessParser turns it into an error at the
        // call.
        super( msg );
    }
}
