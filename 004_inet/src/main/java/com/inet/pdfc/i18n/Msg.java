package com.inet.pdfc.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The translated texts of the comparison.
 */
public class Msg {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle( "com.inet.pdfc.i18n.LanguageResources" );

    /**
     * Returns the text for a key with the arguments plugged in.
     *
     * @param key the key of the text
     * @param args the values for the placeholders {0}, {1}, ...
     * @return the text, or the key enclosed in '$' if there is no text for it
     */
    public static String getMsg( String key, Object... args ) {
        String text;
        try {
            text = BUNDLE.getString( key );
        } catch( MissingResourceException e ) {
            return "$" + key + "$";
        }
        return args != null && args.length > 0 ? MessageFormat.format( text, args ) : text;
    }
}
