package com.inet.config.structure.provider;

import com.inet.config.structure.model.ConfigValidationMsg;

import java.util.ArrayList;

/**
 * Checks entered values and adds an error message for each wrong one.
 */
public class ConfigValidator {

    private final ArrayList<ConfigValidationMsg> messages;

    private final ConfigStructureSettings settings;

    /**
     * @param messages the messages of the page, the errors are added to it
     * @param settings the state of the page, gives the language of the messages
     */
    public ConfigValidator( ArrayList<ConfigValidationMsg> messages, ConfigStructureSettings settings )
    {
        this.messages = messages;
        this.settings = settings;
    }

    /**
     * Checks that a value is a whole number from min to max.
     *
     * @param key the key of the field
     * @param value the entered number, without unit
     * @param min the smallest allowed number
     * @param max the largest allowed number
     * @param unit the unit of the number, used in the message
     */
    public void validateUnitNumberRange( String key, String value, int min, int max, String unit )
    {
        String message;
        try {
            // The value must not be null, since only NumberFormatException is caught. Spaces
            // around the number are accepted. A number beyond int, such as "3000000000", gets the
            // number message rather than the range message.
            int number = Integer.parseInt( value.trim() );
            // Both bounds are inclusive: with min 1 and max 10, both 1 and 10 pass and 0 fails.
            if( number >= min && number <= max ) {
                return;
            }
            // The bounds go in as Strings, so MessageFormat doesn't group their digits: 10000
            // stays "10000". The value is shown as entered, untrimmed.
            message = AbstractStructureProvider.translate( getClass(), settings.getLocale(), "validation.range", value,
                                                           String.valueOf( min ), String.valueOf( max ), unit );
        } catch( NumberFormatException e ) {
            message = AbstractStructureProvider.translate( getClass(), settings.getLocale(), "validation.number", value );
        }
        // Each failed check adds exactly one error message.
        messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Error, key, message ) );
    }
}
