package com.inet.config.structure.model;

/**
 * What the settings page does with a field or action while a condition holds, for example "visible".
 */
public class ConfigConditionAction {

    private final ConfigCondition condition;

    private final String action;

    private final String key;

    /**
     * @param condition the condition
     * @param action what is done while the condition holds, for example "visible"
     * @param key the key of the property or action it is done with
     */
    public ConfigConditionAction( ConfigCondition condition, String action, String key )
    {
        // The key names the field or action that is acted on, which may differ from the
        // condition's key. For example, a color field can be made "visible" only while
        // "theme.themename" equals a given value.
        this.condition = condition;
        this.action = action;
        this.key = key;
    }

    /**
     * @return the condition
     */
    public ConfigCondition getCondition()
    {
        return condition;
    }

    /**
     * @return what is done while the condition holds, for example "visible"
     */
    public String getAction()
    {
        return action;
    }

    /**
     * @return the key of the property or action it is done with
     */
    public String getKey()
    {
        return key;
    }
}
