/*
 * Contributes a theme category to the configuration structure under the system group, with one
 * property group for what users may change and one for the default scheme. Properties are built
 * from stored settings: one permission value is split into two Boolean checkboxes, and the stored
 * theme name and a JSON map of user-defined colors become a select plus one property per color
 * key. save reverses this: a checkbox change is folded back into the permission enum, and a color
 * edit is merged into the JSON map. The color fields and the reset action are visible only while
 * the theme name equals the user-defined marker. The reset action first returns a Reload message,
 * then its follow-up key overwrites the pending values with the engine defaults.
 */
package com.inet.theme.server.structure;

import com.inet.config.ConfigurationManager;
import com.inet.config.structure.ConfigStructure.SaveState;
import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.ConfigValidationMsg.Type;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.model.UnitConfigProperty;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConditionGenerator;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.config.structure.provider.ConfigValidator;
import com.inet.lib.json.Json;
import com.inet.plugin.ServerPluginManager;
import com.inet.theme.server.ThemeEngine;
import com.inet.theme.server.ThemeEngineFactory;
import com.inet.theme.server.ThemeServerPlugin;
import com.inet.theme.server.ThemeService;
import com.inet.theme.server.ThemeService.THEMEPERMISSIONS;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides the structure for the theme specific parts of the configuration plugin.
 *
 */
public class ThemeStructureProvider extends AbstractStructureProvider
{
    private static final String[] COLOR_KEYS = new String[]{ //
            "@base-color", "@primary-color", "@selection-color", //
            "@success-color", "@warning-color", "@danger-color", //
            "@font-color", "@font-size"//
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void addGroupsTo( @Nonnull Set<ConfigGroup> groups,
                             boolean isDesigner,
                             @Nonnull ConfigStructureSettings settings )
    {
        // no extra groups in addition
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> categories,
                                 @Nonnull String groupKey,
                                 boolean isDesigner,
                                 @Nonnull ConfigStructureSettings settings )
    {
        // Only "categorygroup.system" contributes; any other group key adds nothing.
        switch( groupKey )
        {
            case "categorygroup.system":
                // Tests the inherited isDesigner() state, not the isDesigner parameter, so the
                // category is added only when that call returns false.
                if( !isDesigner() )
                {
                    // The key "category.theme" must match the keys tested in getCategoryIcon,
                    // addPropertyGroupsTo, addConditionsTo and validate.
                    categories.add( new ConfigCategory( 300,
                                                        "category.theme",
                                                        translate( settings, "category.theme" ),
                                                        "system-theme" ) );
                }
                break;
        }
    }

    @Override
    public URL getCategoryIcon( @Nonnull String categoryKey )
    {
        // The icon is resolved relative to this class's package; any other category key falls
        // through to null.
        switch( categoryKey )
        {
            case "category.theme":
                return getClass().getResource( "theme_48.png" );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> propertyGroups,
                                     @Nonnull String categoryKey,
                                     boolean isDesigner,
                                     @Nonnull ConfigStructureSettings settings )
    {
        switch( categoryKey )
        {
            case "category.theme":
            {
                // The second group carries the reset action, whose key is handled in action() and
                // shown or hidden by addConditionsTo.
                propertyGroups.add( new ConfigPropertyGroup( 100,
                                                             "theme.userscan.group",
                                                             translate( settings, "theme.userscan.group" ) ) );

                ConfigAction action = new ConfigAction( "theme.action.defaultvalues",
                                                        translate( settings, "theme.action.defaultvalues" ) );
                propertyGroups.add( new ConfigPropertyGroup( 101,
                                                             "theme.defaultscheme.group",
                                                             translate( settings, "theme.defaultscheme.group" ),
                                                             action ) );
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> configProperties,
                                 @Nonnull String propertyGroupKey,
                                 boolean isDesigner,
                                 @Nonnull ConfigStructureSettings settings )
    {
        switch( propertyGroupKey )
        {
            case "theme.userscan.group":
            {
                // A missing or empty stored permission counts as all, and an unknown enum name is
                // also caught and mapped to all, so the checkboxes always get a value.
                String permission = settings.getValue( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS );
                if( permission == null || permission.length() == 0 )
                {
                    permission = ThemeService.THEMEPERMISSIONS.all.name();
                }
                THEMEPERMISSIONS enumPermission = null;
                try
                {
                    enumPermission = THEMEPERMISSIONS.valueOf( permission );
                }
                catch( IllegalArgumentException e )
                {
                    enumPermission = THEMEPERMISSIONS.all;
                }
                // Mapping: all gives both checkboxes true, themeonly only selectTheme, colorsonly
                // only defineColors, none neither.
                boolean canSelectTheme = enumPermission == THEMEPERMISSIONS.all
                                         || enumPermission == THEMEPERMISSIONS.themeonly;
                boolean canDefineColors = enumPermission == THEMEPERMISSIONS.all
                                          || enumPermission == THEMEPERMISSIONS.colorsonly;
                addTo( configProperties,
                       "theme.userscan.selectTheme",
                       "Boolean",
                       Boolean.toString( canSelectTheme ),
                       settings );
                addTo( configProperties,
                       "theme.userscan.defineColors",
                       "Boolean",
                       Boolean.toString( canDefineColors ),
                       settings );
                break;
            }
            case "theme.defaultscheme.group":
            {
                // May be null when no theme name was stored; the select then shows the empty
                // default entry.
                String themeName = settings.getValue( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME );
                List<LocalizedKey> keys = new ArrayList<>();
                // The engine is looked up on every call, here and in addConditionsTo and action,
                // always under the name "Configuration".
                ThemeEngine engine = ServerPluginManager.getInstance().getSingleInstance( ThemeEngineFactory.class )
                        .getThemeEngine( "Configuration", true );
                ArrayList<String> themes = engine.getAvailableThemes();
                // A stored name that is non-empty, not the user-defined marker and not among the
                // available themes gets its own entry first, so the current value still shows.
                // Example: stored "Dark" with available [Light] gives entries "Dark" (not-found
                // label), "" (default), "Light", then the marker.
                if( themeName != null && themeName.length() > 0 //
                    && !"{?USERDEFINED?}".equals( themeName ) //
                    && !themes.contains( themeName ) )
                {
                    // themeName contains a theme that is not found, add a entry to show that
                    keys.add( new LocalizedKey( themeName,
                                                translate( settings, "theme.defaultscheme.theme.notfound", themeName ) ) );
                }
                // The empty key stands for the default theme; it comes before the available themes
                // and the marker entry is always last.
                keys.add( new LocalizedKey( "", translate( settings, "theme.defaultscheme.theme.default" ) ) );
                for( String theme : themes )
                {
                    keys.add( new LocalizedKey( theme, theme ) );
                }
                keys.add( new LocalizedKey( "{?USERDEFINED?}",
                                            translate( settings, "theme.defaultscheme.theme.userdefined" ) ) );
                addSelectTo( configProperties,
                             ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(),
                             (themeName == null ? "" : themeName),
                             "SimpleText",
                             settings,
                             keys );

                // The stored colors are a JSON object parsed into Properties; when nothing is
                // stored, an empty Properties is used.
                String userdefinedColorString = settings.getValue( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS );
                Properties userdefinedColors = new Properties();
                if( userdefinedColorString != null && userdefinedColorString.length() > 0 )
                {
                    userdefinedColors = new Json().fromJson( userdefinedColorString, Properties.class );
                }
                // Stored user colors overwrite the engine defaults key by key, so each field shows
                // the override when present and the default otherwise.
                HashMap<String, String> colorsInfo = engine.getDefaultColors();
                for( Object prop : userdefinedColors.keySet() )
                {
                    colorsInfo.put( (String)prop, userdefinedColors.getProperty( (String)prop ) );
                }
                for( String colorkey : COLOR_KEYS )
                {
                    if( colorsInfo.containsKey( colorkey ) )
                    {
                        // A pending value under the property key itself takes precedence over the
                        // merged stored-or-default value.
                        String value = settings.getValue( "theme.defaultscheme.userdefined_" + colorkey );
                        if( value == null || value.length() == 0 )
                        {
                            value = colorsInfo.get( colorkey );
                        }
                        if( "@font-size".equals( colorkey ) )
                        {
                            // Stored font sizes carry a "px" suffix that the number field must not
                            // show, e.g. "14px" becomes "14"; a value without the suffix is kept
                            // as is. save appends the suffix again.
                            if( value.endsWith( "px" ) )
                            {
                                value = value.substring( 0, value.length() - 2 );
                            }

                            List<UnitConfigProperty.Unit> units = new ArrayList<>();
                            units.add( new UnitConfigProperty.Unit( 1, "px" ) );
                            addUnitTo( configProperties,
                                       "theme.defaultscheme.userdefined_" + colorkey,
                                       value,
                                       "FixNumber",
                                       settings,
                                       units );
                        }
                        else
                        {
                            addTo( configProperties, "theme.defaultscheme.userdefined_" + colorkey, "Color", value, settings );
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addConditionsTo( @Nonnull List<ConfigConditionAction> actions,
                                 @Nonnull String category,
                                 boolean isDesigner,
                                 @Nonnull ConfigStructureSettings settings )
    {
        if( category.equals( "category.theme" ) )
        {
            ConditionGenerator conditionGenerator = new ConditionGenerator();

            // True only while the selected default theme is the "{?USERDEFINED?}" marker, so the
            // per-key fields and the reset button appear only for the user-defined scheme.
            ConfigCondition userdefinedCondition = conditionGenerator.createCondition()
                                                                     .property( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME )//
                                                                     .equals().value( "{?USERDEFINED?}" );
            ThemeEngine engine = ServerPluginManager.getInstance().getSingleInstance( ThemeEngineFactory.class )
                    .getThemeEngine( "Configuration", true );
            // One visibility action is created per key in the engine's default colors, not per
            // entry of COLOR_KEYS.
            Set<Entry<String, String>> colors = engine.getDefaultColors().entrySet();
            for( Entry<String, String> color : colors )
            {
                actions.add( conditionGenerator.visibleActionFor( userdefinedCondition,
                                                                  "theme.defaultscheme.userdefined_" + color.getKey() ) );
            }
            actions.add( conditionGenerator.visibleActionFor( userdefinedCondition,
                                                              "theme.action.defaultvalues" ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SaveState save( String key,
                           String value,
                           @Nonnull ConfigStructureSettings settings )
    {
        // For a handled key, RELOAD is returned when the edited configuration is the current one
        // and SAVE otherwise; NONE is returned for keys this provider does not handle.
        SaveState saveState;
        switch( key )
        {
            case "theme.themename":
            {
                settings.save( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME, value );
                saveState = settings.getConfiguration() == ConfigurationManager.getInstance().getCurrent() ? SaveState.RELOAD
                        : SaveState.SAVE;
                break;
            }
            case "theme.userscan.selectTheme":
            case "theme.userscan.defineColors":
            {
                // The new permission is derived from the original stored value, not the pending
                // one, and changes only the capability named by the key.
                String permission = settings.getOriginalValue( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS );
                if( permission == null || permission.length() == 0 )
                {
                    permission = ThemeService.THEMEPERMISSIONS.all.name();
                }
                THEMEPERMISSIONS enumPermission = null;
                try
                {
                    enumPermission = THEMEPERMISSIONS.valueOf( permission );
                }
                catch( IllegalArgumentException e )
                {
                    enumPermission = THEMEPERMISSIONS.all;
                }

                // Example: original colorsonly with selectTheme true gives all; original all with
                // selectTheme false gives colorsonly. Ticking an already granted capability leaves
                // the value unchanged.
                if( "theme.userscan.selectTheme".equals( key ) )
                {
                    // Boolean.valueOf is true only for "true", case-insensitive; any other string,
                    // or null, counts as false.
                    if( Boolean.valueOf( value ) )
                    {
                        if( enumPermission == THEMEPERMISSIONS.none )
                        {
                            enumPermission = THEMEPERMISSIONS.themeonly;
                        }
                        if( enumPermission == THEMEPERMISSIONS.colorsonly )
                        {
                            enumPermission = THEMEPERMISSIONS.all;
                        }
                    }
                    else
                    {
                        if( enumPermission == THEMEPERMISSIONS.all )
                        {
                            enumPermission = THEMEPERMISSIONS.colorsonly;
                        }
                        if( enumPermission == THEMEPERMISSIONS.themeonly )
                        {
                            enumPermission = THEMEPERMISSIONS.none;
                        }
                    }
                }
                else if( "theme.userscan.defineColors".equals( key ) )
                {
                    // Same folding for the color capability: themeonly with true gives all, all
                    // with false gives themeonly.
                    if( Boolean.valueOf( value ) )
                    {
                        if( enumPermission == THEMEPERMISSIONS.none )
                        {
                            enumPermission = THEMEPERMISSIONS.colorsonly;
                        }
                        if( enumPermission == THEMEPERMISSIONS.themeonly )
                        {
                            enumPermission = THEMEPERMISSIONS.all;
                        }
                    }
                    else
                    {
                        if( enumPermission == THEMEPERMISSIONS.colorsonly )
                        {
                            enumPermission = THEMEPERMISSIONS.none;
                        }
                        if( enumPermission == THEMEPERMISSIONS.all )
                        {
                            enumPermission = THEMEPERMISSIONS.themeonly;
                        }
                    }
                }
                // Stored as the enum name, which is the form that THEMEPERMISSIONS.valueOf parses
                // when the properties are built.
                settings.save( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS, enumPermission.name() );
                saveState = settings.getConfiguration() == ConfigurationManager.getInstance().getCurrent() ? SaveState.RELOAD
                        : SaveState.SAVE;
                break;
            }
            default:
            {
                if( key.startsWith( "theme.defaultscheme.userdefined_" ) )
                {
                    // Strips the prefix to get the color key, e.g.
                    // "theme.defaultscheme.userdefined_@primary-color" becomes "@primary-color".
                    key = key.substring( "theme.defaultscheme.userdefined_".length() );
                    // One edit is merged into the original JSON map, so overrides for the other
                    // keys are kept.
                    String userdefinedColorString = settings.getOriginalValue( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS );
                    Properties userdefinedColors = new Properties();
                    if( userdefinedColorString != null && userdefinedColorString.length() > 0 )
                    {
                        userdefinedColors = new Json().fromJson( userdefinedColorString, Properties.class );
                    }
                    // An empty value removes the override, so the engine default shows again the
                    // next time the properties are built.
                    if( value.length() == 0 )
                    {
                        userdefinedColors.remove( key );
                    }
                    else
                    {
                        if( "@font-size".equals( key ) )
                        {
                            // Restores the unit removed for display, e.g. "14" is stored as
                            // "14px".
                            value += "px";
                        }
                        userdefinedColors.put( key, value );
                    }
                    // The whole map is serialized again and replaces the stored JSON string.
                    value = new Json().toJson( userdefinedColors );
                    settings.save( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS, value );
                    // A reload is needed only while the pending theme name selects the
                    // user-defined scheme; otherwise the change is saved without one.
                    if( "{?USERDEFINED?}".equals( settings.getValue( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME ) ) )
                    {
                        saveState = settings.getConfiguration() == ConfigurationManager.getInstance().getCurrent()
                                ? SaveState.RELOAD
                                : SaveState.SAVE;
                    }
                    else
                    {
                        saveState = SaveState.SAVE;
                    }
                }
                else
                {
                    saveState = SaveState.NONE;
                }
            }
        }
        return saveState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate( @Nullable String category,
                          @Nonnull ArrayList<ConfigValidationMsg> validationMsgList,
                          @Nonnull ArrayList<ConfigConditionAction> conditionActionList,
                          @Nonnull ConfigStructureSettings settings )
    {
        // A null category means that all categories are being validated, so the font size is
        // checked then too.
        if( category == null || category.equals( "category.theme" ) )
        {
            Properties properties = settings.getValues();
            String key = "theme.defaultscheme.userdefined_@font-size";
            if( properties != null && properties.containsKey( key ) )
            {
                ConfigValidator validator = new ConfigValidator( validationMsgList, settings );
                // Only the pending font size is checked: it must be a number within 9 to 20 in px,
                // and the result is added to validationMsgList.
                validator.validateUnitNumberRange( key, properties.getProperty( key ), 9, 20, "px" );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void action( @Nonnull String actionkey,
                        @Nonnull ArrayList<ConfigValidationMsg> validationMsgList,
                        @Nonnull ConfigStructureSettings settings )
    {
        switch( actionkey )
        {
            case "theme.action.defaultvalues":
            {
                // The first step only returns a Reload message that carries the follow-up key
                // "theme.action.defaultvalues.ok", handled in the next case.
                validationMsgList.add( new ConfigValidationMsg( Type.Reload, "", "theme.action.defaultvalues.ok" ) );
                break;
            }
            case "theme.action.defaultvalues.ok":
            {
                // Overwrites the pending values with the engine defaults for every default key;
                // with no pending values nothing is changed.
                Properties values = settings.getValues();
                if( values != null )
                {
                    ThemeEngine engine = ServerPluginManager.getInstance().getSingleInstance( ThemeEngineFactory.class )
                            .getThemeEngine( "Configuration", true );
                    Set<Entry<String, String>> colors = engine.getDefaultColors().entrySet();
                    for( Entry<String, String> color : colors )
                    {
                        String value = color.getValue();
                        // Strips "px" from the default font size in the same way as the displayed
                        // value, e.g. "13px" becomes "13", so save can append it again.
                        if( "@font-size".equals( color.getKey() ) && value.endsWith( "px" ) )
                        {
                            value = value.substring( 0, value.length() - 2 );
                        }
                        values.setProperty( "theme.defaultscheme.userdefined_" + color.getKey(), value );
                    }
                }
                break;
            }
        }
    }
}
