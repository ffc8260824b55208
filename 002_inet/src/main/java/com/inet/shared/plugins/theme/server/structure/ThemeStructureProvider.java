/*
 * Builds the admin configuration page for themes and turns edits on that page back into three
 * stored settings: the theme name, a permission enum, and a JSON map of colour overrides. Under
 * the "categorygroup.system" group it adds a theme category with two property groups. The first
 * group holds two checkboxes that together encode the permission enum. The second holds a theme
 * selector and one field per known colour key, shown only while the selector holds the
 * "{?USERDEFINED?}" marker. save() maps each edited field back to its stored setting, validate()
 * checks the font size, and action() resets the colour fields to the engine defaults in two steps.
 */
package com.inet.shared.plugins.theme.server.structure;

import com.inet.config.ConfigurationManager;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.model.UnitConfigProperty;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConditionGenerator;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.config.structure.provider.ConfigValidator;
import com.inet.lib.json.Json;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.plugins.theme.server.ThemeEngine;
import com.inet.shared.plugins.theme.server.ThemeEngineFactory;
import com.inet.shared.plugins.theme.server.ThemeServerPlugin;
import com.inet.shared.plugins.theme.server.ThemeService;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides a configuration structure for themes
 */
public class ThemeStructureProvider extends AbstractStructureProvider {

    /**
     * all colorkeys which can changed by the admin.
     */
    private static final String[] COLOR_KEYS = { "@base-color", "@primary-color", "@selection-color", "@success-color",
                                                 "@warning-color", "@danger-color", "@font-color", "@font-size" };

    /**
     * Adds no groups of its own; the theme category is attached to the existing system group in
     * addCategoriesTo.
     */
    @Override
    public void addGroupsTo( @Nonnull Set<ConfigGroup> groups, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
    }

    @Override
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> categories, @Nonnull String groupKey, boolean advanced,
                                 @Nonnull ConfigStructureSettings settings )
    {
        switch( groupKey )
        {
            case "categorygroup.system" :
                // Only the system group gets the theme category; every other group key leaves the
                // set untouched.
                categories.add( new ConfigCategory( 300, "category.theme", translate( settings, "category.theme" ),
                        "system-theme" ) );
                break;
            default :
                return;
        }
    }

    @Override
    public URL getCategoryIcon( @Nonnull String categoryKey )
    {
        switch( categoryKey )
        {
            case "category.theme" :
                // The icon is looked up relative to this class's package, and other category keys
                // get null.
                return getClass().getResource( "theme_48.png" );
            default :
                return null;
        }
    }

    @Override
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> propertyGroups, @Nonnull String categoryKey,
                                     boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        switch( categoryKey )
        {
            case "category.theme" :
                propertyGroups.add( new ConfigPropertyGroup( 100, "theme.userscan.group",
                        translate( settings, "theme.userscan.group" ) ) );
                // The action key given here is the one handled by the first case of action(),
                // which starts the reset to default colours.
                ConfigAction action = new ConfigAction( "theme.action.defaultvalues",
                        translate( settings, "theme.action.defaultvalues" ) );
                propertyGroups.add( new ConfigPropertyGroup( 101, "theme.defaultscheme.group",
                        translate( settings, "theme.defaultscheme.group" ), action ) );
                break;
            default :
                return;
        }
    }

    @Override
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String propertyGroupKey,
                                 boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        switch( propertyGroupKey )
        {
            case "theme.userscan.group" :
                // Reads the current value, which may include unsaved edits, and falls back to
                // "all" when it is missing, empty or not a valid enum name.
                String persistedPermission = settings.getValue( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS );
                if( persistedPermission == null || persistedPermission.length() == 0 )
                {
                    persistedPermission = ThemeService.THEMEPERMISSIONS.all.name();
                }
                ThemeService.THEMEPERMISSIONS permission = null;
                try
                {
                    permission = ThemeService.THEMEPERMISSIONS.valueOf( persistedPermission );
                }
                catch( IllegalArgumentException ex )
                {
                    permission = ThemeService.THEMEPERMISSIONS.all;
                }
                // The enum is split into two flags, for example themeonly gives selectTheme=true
                // and defineColors=false, while none gives false for both.
                boolean canSelectTheme = permission == ThemeService.THEMEPERMISSIONS.all
                        || permission == ThemeService.THEMEPERMISSIONS.themeonly;
                boolean canDefineColors = permission == ThemeService.THEMEPERMISSIONS.all
                        || permission == ThemeService.THEMEPERMISSIONS.colorsonly;
                addTo( configProperties, "theme.userscan.selectTheme", "Boolean", Boolean.toString( canSelectTheme ),
                        settings );
                addTo( configProperties, "theme.userscan.defineColors", "Boolean", Boolean.toString( canDefineColors ),
                        settings );
                break;
            case "theme.defaultscheme.group" :
                String usedThemeName = settings.getValue( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME );
                List<LocalizedKey> availableThemesLocalizedKeys = new ArrayList<LocalizedKey>();
                // The same engine lookup is repeated in addConditionsTo and action(), so all three
                // work from the same default colour set.
                ThemeEngine engine =
                        ServerPluginManager.getInstance().getSingleInstance( ThemeEngineFactory.class ).getThemeEngine(
                                "Configuration", true );
                ArrayList<String> availableThemes = engine.getAvailableThemes();
                // A stored theme that the engine no longer offers is listed first with a "not
                // found" label, so the selector can still show the current value instead of
                // silently dropping it.
                if( usedThemeName != null && usedThemeName.length() > 0 && !"{?USERDEFINED?}".equals( usedThemeName )
                        && !availableThemes.contains( usedThemeName ) )
                {
                    availableThemesLocalizedKeys
                            .add( new LocalizedKey( usedThemeName, translate( settings,
                                    "theme.defaultscheme.theme.notfound", usedThemeName ) ) );
                }
                // The list order is: the missing theme if any, the default entry with key "", each
                // available theme labelled by its own name, and finally the user-defined marker.
                availableThemesLocalizedKeys.add( new LocalizedKey( "",
                        translate( settings, "theme.defaultscheme.theme.default" ) ) );
                for( String theme : availableThemes )
                {
                    availableThemesLocalizedKeys.add( new LocalizedKey( theme, theme ) );
                }
                availableThemesLocalizedKeys.add( new LocalizedKey( "{?USERDEFINED?}",
                        translate( settings, "theme.defaultscheme.theme.userdefined" ) ) );
                // A null stored name is shown as "", which selects the default entry.
                addSelectTo( configProperties, ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(),
                        usedThemeName == null ? "" : usedThemeName, "SimpleText", settings, availableThemesLocalizedKeys );

                // Overrides are stored as a JSON object and parsed into Properties; when the
                // setting is empty the Properties stay empty and only engine defaults apply.
                String colors = settings.getValue( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS );
                Properties userFixedColors = new Properties();
                if( colors != null && colors.length() > 0 )
                {
                    userFixedColors = new Json().fromJson( colors, Properties.class );
                }
                HashMap<String, String> colorMap = engine.getDefaultColors();
                // Overrides win over engine defaults: if both hold "@primary-color", the stored
                // override replaces the default value in colorMap.
                for( Iterator<?> it = userFixedColors.keySet().iterator(); it.hasNext(); )
                {
                    String key = (String) it.next();
                    colorMap.put( key, userFixedColors.getProperty( key ) );
                }

                // Fields are made only for keys in COLOR_KEYS that also appear in the merged map,
                // and they follow the order of COLOR_KEYS.
                for( String key : COLOR_KEYS )
                {
                    if( !colorMap.containsKey( key ) )
                    {
                        continue;
                    }
                    // A pending edit of the field itself takes precedence; the merged default or
                    // override is used only when the field has no value.
                    String value = settings.getValue( "theme.defaultscheme.userdefined_" + key );
                    if( value == null || value.length() == 0 )
                    {
                        value = colorMap.get( key );
                    }
                    if( "@font-size".equals( key ) )
                    {
                        // The stored size carries a unit, so "14px" becomes "14" for the number
                        // field; save() appends "px" again.
                        if( value.endsWith( "px" ) )
                        {
                            value = value.substring( 0, value.length() - 2 );
                        }
                        List<UnitConfigProperty.Unit> availableUnit = new ArrayList<UnitConfigProperty.Unit>();
                        availableUnit.add( new UnitConfigProperty.Unit( 1, "px" ) );
                        addUnitTo( configProperties, "theme.defaultscheme.userdefined_@font-size", value, "FixNumber",
                                settings, availableUnit );
                    }
                    else
                    {
                        // Every other listed key becomes a colour field named with the same prefix
                        // that save() strips off.
                        addTo( configProperties, "theme.defaultscheme.userdefined_" + key, "Color", value, settings );
                    }
                }
                break;
            default :
                return;
        }
    }

    @Override
    public void addConditionsTo( List<ConfigConditionAction> actions, String categoryKey, boolean advanced,
                                 ConfigStructureSettings settings )
    {
        // Each colour field and the reset action are visible only while the theme name equals the
        // user-defined marker. The loop uses the engine's default keys, not COLOR_KEYS.
        if( categoryKey.equals( "category.theme" ) )
        {
            ConditionGenerator gen = new ConditionGenerator();
            ConfigCondition selected = gen.createCondition().property( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME )
                    .equals().value( "{?USERDEFINED?}" );
            ThemeEngine engine =
                    ServerPluginManager.getInstance().getSingleInstance( ThemeEngineFactory.class ).getThemeEngine(
                            "Configuration", true );
            for( Map.Entry<String, String> e : engine.getDefaultColors().entrySet() )
            {
                actions.add( gen.visibleActionFor( selected, "theme.defaultscheme.userdefined_" + e.getKey() ) );
            }
            actions.add( gen.visibleActionFor( selected, "theme.action.defaultvalues" ) );
        }
    }

    @Override
    public ConfigStructure.SaveState save( String key, String value, @Nonnull ConfigStructureSettings settings )
    {
        switch( key )
        {
            case "theme.themename" :
                settings.save( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME, value );
                // Saving into the configuration that is currently active asks for a reload; saving
                // into any other configuration only saves.
                return settings.getConfiguration() == ConfigurationManager.getInstance().getCurrent() ? ConfigStructure.SaveState.RELOAD
                        : ConfigStructure.SaveState.SAVE;
            case "theme.userscan.selectTheme" :
            case "theme.userscan.defineColors" :
                // Starts from the stored value rather than the pending one, so each checkbox
                // changes one flag of the permission that is already persisted; missing or invalid
                // values count as "all".
                String persistedPermission = settings.getOriginalValue( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS );
                if( persistedPermission == null || persistedPermission.length() == 0 )
                {
                    persistedPermission = ThemeService.THEMEPERMISSIONS.all.name();
                }
                ThemeService.THEMEPERMISSIONS permission = null;
                try
                {
                    permission = ThemeService.THEMEPERMISSIONS.valueOf( persistedPermission );
                }
                catch( IllegalArgumentException ex )
                {
                    permission = ThemeService.THEMEPERMISSIONS.all;
                }
                // The two checkboxes act as two flags of a four-state enum. Checking selectTheme
                // turns none into themeonly and colorsonly into all; unchecking it turns all into
                // colorsonly and themeonly into none. States that already match are left
                // unchanged.
                if( "theme.userscan.selectTheme".equals( key ) )
                {
                    if( Boolean.valueOf( value ).booleanValue() )
                    {
                        if( permission == ThemeService.THEMEPERMISSIONS.none )
                        {
                            permission = ThemeService.THEMEPERMISSIONS.themeonly;
                        }
                        if( permission == ThemeService.THEMEPERMISSIONS.colorsonly )
                        {
                            permission = ThemeService.THEMEPERMISSIONS.all;
                        }
                    }
                    else
                    {
                        if( permission == ThemeService.THEMEPERMISSIONS.all )
                        {
                            permission = ThemeService.THEMEPERMISSIONS.colorsonly;
                        }
                        if( permission == ThemeService.THEMEPERMISSIONS.themeonly )
                        {
                            permission = ThemeService.THEMEPERMISSIONS.none;
                        }
                    }
                }
                else if( "theme.userscan.defineColors".equals( key ) )
                {
                    // defineColors changes the colour flag in the same way: none becomes
                    // colorsonly and themeonly becomes all when checked, while colorsonly becomes
                    // none and all becomes themeonly when unchecked.
                    if( Boolean.valueOf( value ).booleanValue() )
                    {
                        if( permission == ThemeService.THEMEPERMISSIONS.none )
                        {
                            permission = ThemeService.THEMEPERMISSIONS.colorsonly;
                        }
                        if( permission == ThemeService.THEMEPERMISSIONS.themeonly )
                        {
                            permission = ThemeService.THEMEPERMISSIONS.all;
                        }
                    }
                    else
                    {
                        if( permission == ThemeService.THEMEPERMISSIONS.colorsonly )
                        {
                            permission = ThemeService.THEMEPERMISSIONS.none;
                        }
                        if( permission == ThemeService.THEMEPERMISSIONS.all )
                        {
                            permission = ThemeService.THEMEPERMISSIONS.themeonly;
                        }
                    }
                }
                // The enum is stored by name, the same form that addPropertiesTo parses with
                // valueOf.
                settings.save( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS, permission.name() );
                return settings.getConfiguration() == ConfigurationManager.getInstance().getCurrent() ? ConfigStructure.SaveState.RELOAD
                        : ConfigStructure.SaveState.SAVE;
        }
        // Colour fields share one JSON setting, so a single edit rewrites the whole map, starting
        // from the stored version.
        if( key.startsWith( "theme.defaultscheme.userdefined_" ) )
        {
            key = key.substring( "theme.defaultscheme.userdefined_".length() );
            String colors = settings.getOriginalValue( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS );
            Properties userFixedColors = new Properties();
            if( colors != null && colors.length() > 0 )
            {
                userFixedColors = new Json().fromJson( colors, Properties.class );
            }
            // An empty value removes the override so the engine default applies again; a font size
            // of "16" is stored as "16px".
            if( value.length() == 0 )
            {
                userFixedColors.remove( key );
            }
            else
            {
                if( "@font-size".equals( key ) )
                {
                    value += "px";
                }
                userFixedColors.put( key, value );
            }
            value = new Json().toJson( userFixedColors );
            settings.save( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS, value );
            // A reload is requested only when the user-defined scheme is active; otherwise the
            // change does not affect the visible theme and a plain save is returned.
            if( "{?USERDEFINED?}".equals( settings.getValue( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME ) ) )
            {
                return settings.getConfiguration() == ConfigurationManager.getInstance().getCurrent() ? ConfigStructure.SaveState.RELOAD
                        : ConfigStructure.SaveState.SAVE;
            }
            return ConfigStructure.SaveState.SAVE;
        }
        // Keys this provider does not own are reported as not handled.
        return ConfigStructure.SaveState.NONE;
    }

    @Override
    public void validate( @Nullable String categoryKey, @Nonnull ArrayList<ConfigValidationMsg> validationMessages,
                          ArrayList<ConfigConditionAction> conditionalActions, @Nonnull ConfigStructureSettings settings )
    {
        // A null category means the whole structure is being validated, so the theme check runs
        // then too.
        if( categoryKey == null || categoryKey.equals( "category.theme" ) )
        {
            Properties p = settings.getValues();
            String key = "theme.defaultscheme.userdefined_@font-size";
            if( p != null && p.containsKey( key ) )
            {
                ConfigValidator validator = new ConfigValidator( validationMessages, settings );
                // The font size must lie between 9 and 20 in px; the check runs only when the
                // field is among the pending values.
                validator.validateUnitNumberRange( key, p.getProperty( key ), 9, 20, "px" );
            }
        }
    }

    @Override
    public void action( String actionKey, ArrayList<ConfigValidationMsg> validationMessages,
                        ConfigStructureSettings settings )
    {
        switch( actionKey )
        {
            // The first step only returns a Reload-type message that carries the key handled by
            // the next case, so the reset happens in a second call.
            case "theme.action.defaultvalues" :
                validationMessages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Reload, null,
                        "theme.action.defaultvalues.ok" ) );
                break;
            case "theme.action.defaultvalues.ok" :
                Properties values = settings.getValues();
                ThemeEngine engine =
                        ServerPluginManager.getInstance().getSingleInstance( ThemeEngineFactory.class ).getThemeEngine(
                                "Configuration", true );
                // Writes every engine default, not only COLOR_KEYS, into the pending values with
                // "px" stripped from the font size, matching the form the fields use; nothing is
                // saved here.
                for( Map.Entry<String, String> entry : engine.getDefaultColors().entrySet() )
                {
                    String value = entry.getValue();
                    if( "@font-size".equals( entry.getKey() ) && value.endsWith( "px" ) )
                    {
                        value = value.substring( 0, value.length() - 2 );
                    }
                    values.setProperty( "theme.defaultscheme.userdefined_" + entry.getKey(), value );
                }
                break;
        }
    }
}
