package com.inet.config.structure.model;

/**
 * A condition on the value of a property, for example "theme.themename equals {?USERDEFINED?}". It is created with
 * {@link com.inet.config.structure.provider.ConditionGenerator}.
 */
public class ConfigCondition {

    private final String key;

    private final String operator;

    private final String value;

    /**
     * @param key the key of the property whose value is compared
     * @param operator how the value is compared, for example "equals"
     * @param value the value to compare with
     */
    public ConfigCondition( String key, String operator, String value )
    {
        // None of the three values is checked or interpreted here. For "theme.themename equals
        // {?USERDEFINED?}", the key is "theme.themename", the operator is "equals", and the value
        // is "{?USERDEFINED?}".
        this.key = key;
        this.operator = operator;
        this.value = value;
    }

    /**
     * @return the key of the property whose value is compared
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return how the value is compared, for example "equals"
     */
    public String getOperator()
    {
        return operator;
    }

    /**
     * @return the value to compare with
     */
    public String getValue()
    {
        return value;
    }
}
