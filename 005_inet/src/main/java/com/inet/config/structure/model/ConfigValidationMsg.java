package com.inet.config.structure.model;

/**
 * A message of the validation or of an action, shown on the settings page.
 */
public class ConfigValidationMsg {

    /**
     * The kind of message.
     */
    public enum Type {
        /**
         * The value of the field is not valid and is not saved.
         */
        Error,
        /**
         * The page asks to confirm an action; the message names the action that confirms it.
         */
        Reload
    }

    private final Type type;

    private final String key;

    private final String message;

    /**
     * @param type the kind of message
     * @param key the key of the field the message is about, or null
     * @param message the text of the message, or for {@link Type#Reload} the key of the action that confirms
     */
    public ConfigValidationMsg( Type type, String key, String message )
    {
        this.type = type;
        // Null when the message is about no single field.
        this.key = key;
        // What this holds depends on the type. For Error it is the text that is shown; for Reload
        // it is the key of the confirming action, so it is used as a key and not as a label.
        this.message = message;
    }

    /**
     * @return the kind of message
     */
    public Type getType()
    {
        return type;
    }

    /**
     * @return the key of the field the message is about, or null
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the text of the message, or for {@link Type#Reload} the key of the action that confirms
     */
    public String getMessage()
    {
        return message;
    }
}
