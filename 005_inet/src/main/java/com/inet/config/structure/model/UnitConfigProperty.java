package com.inet.config.structure.model;

import java.util.List;

/**
 * A number property with the units it can be given in. The value holds the number only.
 */
public class UnitConfigProperty extends ConfigProperty {

    private final List<Unit> units;

    /**
     * @param key the key of the property, the key that is saved
     * @param label the translated label of the field
     * @param type the type of the field, for example "FixNumber"
     * @param value the current number, without unit
     * @param units the units of the number
     */
    public UnitConfigProperty( String key, String label, String type, String value, List<Unit> units )
    {
        // A unit property has no list to select from, so null goes up as the select values and the
        // units are kept here instead.
        super( key, label, type, value, null );
        // The list is kept as given, so later changes by the caller show in getUnits.
        this.units = units;
    }

    /**
     * @return the units of the number
     */
    public List<Unit> getUnits()
    {
        return units;
    }

    /**
     * A unit of a number property.
     */
    public static class Unit {

        /**
         * For example, a unit with factor 1000 means that 2 of it are 2000 of the smallest unit.
         */
        private final int factor;

        private final String name;

        /**
         * @param factor how many of the smallest unit one of this unit is
         * @param name the name that is shown behind the number, for example "px"
         */
        public Unit( int factor, String name )
        {
            this.factor = factor;
            this.name = name;
        }

        /**
         * @return how many of the smallest unit one of this unit is
         */
        public int getFactor()
        {
            return factor;
        }

        /**
         * @return the name that is shown behind the number, for example "px"
         */
        public String getName()
        {
            return name;
        }
    }
}
