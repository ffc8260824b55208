package com.inet.lib.less;

/**
 * Receives the CSS text that a custom function {@link k} writes for its call.
 */
public class e
{
    private final StringBuilder css = new StringBuilder();

    /**
     * Package-private, so only code of this package creates one; LessParser makes one per call.
     */
    e()
    {
    }

    /**
     * Append text to the CSS output of the call.
     *
     * @param text the text
     */
    public void e( String text )
    {
        // Appended as given, with no separator.
        css.append( text );
    }

    @Override
    public String toString()
    {
        return css.toString();
    }
}
