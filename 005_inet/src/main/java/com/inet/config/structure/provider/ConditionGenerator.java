package com.inet.config.structure.provider;

import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.report.config.structure.model.key.ConfigKey;

/**
 * Creates the conditions of a settings page, for example
 * {@code createCondition().property( key ).equals().value( "x" )}.
 */
public class ConditionGenerator {

    /**
     * Starts a new condition.
     *
     * @return the builder of the condition
     */
    public Builder createCondition()
    {
        // Each condition gets a fresh builder, so the key and operator of one condition don't
        // carry over into the next.
        return new Builder();
    }

    /**
     * Creates the action that shows a field or action only while the condition holds.
     *
     * @param condition the condition
     * @param key the key of the property or action
     * @return the action
     */
    public ConfigConditionAction visibleActionFor( ConfigCondition condition, String key )
    {
        return new ConfigConditionAction( condition, "visible", key );
    }

    /**
     * Builds one condition: the property, then the comparison, then the value.
     */
    public static class Builder {

        private String key;

        private String operator;

        /**
         * Sets the property whose value is compared.
         *
         * @param configKey the key of the property
         * @return this builder
         */
        public Builder property( ConfigKey configKey )
        {
            // Only the key name goes into the condition; the default of the key plays no part in
            // it.
            key = configKey.getKey();
            return this;
        }

        /**
         * Compares for equality.
         *
         * @return this builder
         */
        public Builder equals()
        {
            // This method takes no parameter, so it doesn't override Object.equals(Object);
            // equals(x) still calls Object's.
            operator = "equals";
            return this;
        }

        /**
         * Sets the value to compare with and ends the condition.
         *
         * @param value the value
         * @return the condition
         */
        public ConfigCondition value( String value )
        {
            // Key and operator are not reset, so a second call gives another condition on the same
            // property. If property or equals was never called, that part is null.
            return new ConfigCondition( key, operator, value );
        }
    }
}
