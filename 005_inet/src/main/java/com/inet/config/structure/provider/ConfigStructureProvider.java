package com.inet.config.structure.provider;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Adds its part to the settings page, validates and saves the values of its fields. A plugin registers it with
 * {@link com.inet.plugin.ServerPluginManager#register(Class, Object)}; the program that shows the settings page asks
 * every registered provider.
 */
public interface ConfigStructureProvider {

    /**
     * Adds the groups of this provider.
     *
     * @param groups the groups of the page
     * @param advanced true if the advanced settings are shown
     * @param settings the state of the page
     */
    public void addGroupsTo( Set<ConfigGroup> groups, boolean advanced, ConfigStructureSettings settings );

    /**
     * Adds the categories of this provider to a group.
     *
     * @param categories the categories of the group
     * @param group the key of the group
     * @param advanced true if the advanced settings are shown
     * @param settings the state of the page
     */
    public void addCategoriesTo( Set<ConfigCategory> categories, String group, boolean advanced,
                                 ConfigStructureSettings settings );

    /**
     * Returns the icon of a category.
     *
     * @param id the key of the category
     * @return the icon, or null if the category is not of this provider
     */
    public URL getCategoryIcon( String id );

    /**
     * Adds the property groups of this provider to a category.
     *
     * @param groups the property groups of the category
     * @param category the key of the category
     * @param advanced true if the advanced settings are shown
     * @param settings the state of the page
     */
    public void addPropertyGroupsTo( Set<ConfigPropertyGroup> groups, String category, boolean advanced,
                                     ConfigStructureSettings settings );

    /**
     * Adds the properties of this provider to a property group.
     *
     * @param properties the properties of the property group
     * @param group the key of the property group
     * @param advanced true if the advanced settings are shown
     * @param settings the state of the page
     */
    public void addPropertiesTo( Set<ConfigProperty> properties, String group, boolean advanced,
                                 ConfigStructureSettings settings );

    /**
     * Adds the conditions under which fields and actions of a category are shown.
     *
     * @param conditions the conditions of the category
     * @param category the key of the category
     * @param advanced true if the advanced settings are shown
     * @param settings the state of the page
     */
    public void addConditionsTo( List<ConfigConditionAction> conditions, String category, boolean advanced,
                                 ConfigStructureSettings settings );

    /**
     * Saves an entered value if the key belongs to this provider.
     *
     * @param key the key of the field
     * @param value the entered value
     * @param settings the state of the page
     * @return NONE if the key is not of this provider, else SAVE or RELOAD
     */
    public ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings settings );

    /**
     * Checks the entered values of {@link ConfigStructureSettings#getValues()} and adds a message for each wrong one.
     *
     * @param category the key of the category that is checked, or null for all
     * @param messages the messages of the page
     * @param conditions the conditions of the page
     * @param settings the state of the page
     */
    public void validate( String category, ArrayList<ConfigValidationMsg> messages,
                          ArrayList<ConfigConditionAction> conditions, ConfigStructureSettings settings );

    /**
     * Runs an action, for example a button of a property group.
     *
     * @param action the key of the action
     * @param messages the messages of the page
     * @param settings the state of the page
     */
    public void action( String action, ArrayList<ConfigValidationMsg> messages, ConfigStructureSettings settings );
}
