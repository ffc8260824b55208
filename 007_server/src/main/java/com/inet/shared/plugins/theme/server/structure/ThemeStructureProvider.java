/*
 * Describes the theme section of a configuration UI: a theme category under the system category
 * group (left out for the designer), two property groups, their properties, visibility rules,
 * validation and saving. Two boolean properties are views of one stored permission value. Reading
 * splits it into a select-theme flag and a define-colors flag, and save merges a changed flag back
 * into it. The default-scheme group offers the engine's themes plus a user-defined entry. User
 * colors are stored together as one JSON object of overrides, shown merged over the engine
 * defaults and visible only while the user-defined entry is selected. The reset action first
 * answers with a Reload-type message naming a second action, and that second action writes the
 * engine defaults into the field values.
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
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The Theme Configuration Provider
 */
public class ThemeStructureProvider extends AbstractStructureProvider {

    private static final String[] COLOR_KEYS = new String[] { "@base-color", "@primary-color", "@selection-color",
            "@success-color", "@warning-color", "@danger-color", "@font-color", "@font-size" };

    private static final String CAT_THEME = "category.theme";
    private static final String GROUP_USER_SCAN = "theme.userscan.group";
    private static final String GROUP_DEFAULTSCHEME = "theme.defaultscheme.group";
    private static final String ACTION_DEFAULTVALUES = "theme.action.defaultvalues";
    private static final String ACTION_DEFAULTVALUES_OK = "theme.action.defaultvalues.ok";
    private static final String KEY_SELECT_THEME = "theme.userscan.selectTheme";
    private static final String KEY_CAN_CHANGE_COLORS = "theme.userscan.defineColors";
    private static final String KEY_THEMENAME = "theme.themename";
    private static final String THEME_NOTFOUND = "theme.defaultscheme.theme.notfound";
    private static final String THEME_DEFAULT = "theme.defaultscheme.theme.default";
    private static final String THEME_USERDEFINED = "theme.defaultscheme.theme.userdefined";
    private static final String PROP_USERDEFINED_PREFIX = "theme.defaultscheme.userdefined_";

    @Override
    public void addGroupsTo(@Nonnull Set<ConfigGroup> groups, boolean advanced, @Nonnull ConfigStructureSettings settings) {
        // we do not add any group
    }

    @Override
    public void addCategoriesTo(@Nonnull Set<ConfigCategory> categories, @Nonnull String group, boolean advanced,
            @Nonnull ConfigStructureSettings settings) {
        switch (group) {
            case "categorygroup.system":
                // we don't allow or need here themes for the client-designer
                if (!isDesigner()) {
                    categories.add(new ConfigCategory(300, ThemeStructureProvider.CAT_THEME,
                            translate(settings, ThemeStructureProvider.CAT_THEME), "system-theme"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for any id other than the theme category. The image name is resolved relative
     * to this class's package.
     */
    @Override
    public URL getCategoryIcon(@Nonnull String id) {
        switch (id) {
            case ThemeStructureProvider.CAT_THEME:
                return getClass().getResource("theme_48.png");
            default:
                break;
        }
        return null;
    }

    @Override
    public void addPropertyGroupsTo(@Nonnull Set<ConfigPropertyGroup> groups, @Nonnull String category, boolean advanced,
            @Nonnull ConfigStructureSettings settings) {
        switch (category) {
            case ThemeStructureProvider.CAT_THEME:
                // The user group only holds the two permission flags, while the default-scheme
                // group also carries the reset action.
                groups.add(new ConfigPropertyGroup(100, ThemeStructureProvider.GROUP_USER_SCAN,
                        translate(settings, ThemeStructureProvider.GROUP_USER_SCAN)));
                ConfigAction defaultAction = new ConfigAction(ThemeStructureProvider.ACTION_DEFAULTVALUES,
                        translate(settings, ThemeStructureProvider.ACTION_DEFAULTVALUES));
                groups.add(new ConfigPropertyGroup(101, ThemeStructureProvider.GROUP_DEFAULTSCHEME,
                        translate(settings, ThemeStructureProvider.GROUP_DEFAULTSCHEME), defaultAction));
                break;
            default:
                break;
        }
    }

    @Override
    public void addPropertiesTo(@Nonnull Set<ConfigProperty> properties, @Nonnull String group, boolean advanced,
            @Nonnull ConfigStructureSettings settings) {
        switch (group) {
            case GROUP_USER_SCAN:
                // A missing, empty or unknown permission value falls back to all, so both flags
                // then show true.
                String permissionString = settings.getValue(ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS);
                if (permissionString == null || permissionString.length() == 0) {
                    permissionString = ThemeService.THEMEPERMISSIONS.all.name();
                }
                ThemeService.THEMEPERMISSIONS permission;
                try {
                    permission = ThemeService.THEMEPERMISSIONS.valueOf(permissionString);
                } catch (@SuppressWarnings("unused") IllegalArgumentException e) {
                    permission = ThemeService.THEMEPERMISSIONS.all;
                }
                // themeonly sets only the first flag, colorsonly only the second, and none sets
                // neither.
                boolean canSelectTheme = (permission == ThemeService.THEMEPERMISSIONS.all || permission == ThemeService.THEMEPERMISSIONS.themeonly);
                boolean canDefineColors = (permission == ThemeService.THEMEPERMISSIONS.all || permission == ThemeService.THEMEPERMISSIONS.colorsonly);

                addTo(properties, ThemeStructureProvider.KEY_SELECT_THEME, "Boolean", Boolean.toString(canSelectTheme), settings);
                addTo(properties, ThemeStructureProvider.KEY_CAN_CHANGE_COLORS, "Boolean", Boolean.toString(canDefineColors),
                        settings);
                break;
            case GROUP_DEFAULTSCHEME:
                // add properties
                String value = settings.getValue(ThemeServerPlugin.KEY_ALLUSERS_THEMENAME);
                List<LocalizedKey> keys = new ArrayList<>();
                // The engine registered under the name Configuration supplies both the list of
                // themes and the default colors used below.
                ThemeEngineFactory factory = ServerPluginManager.getInstance().getSingleInstance(ThemeEngineFactory.class);
                ThemeEngine engine = factory.getThemeEngine("Configuration", true);
                ArrayList<String> themes = engine.getAvailableThemes();
                // A stored name that is not empty, not the user-defined marker and not an
                // available theme is added as an extra first entry labeled not-found. This way the
                // select still shows the current value instead of dropping it.
                if (value != null && value.length() > 0 && !"{?USERDEFINED?}".equals(value) && !themes.contains(value)) {
                    // create dummy to view an unknown themename
                    keys.add(new LocalizedKey(value,
                            translate(settings, ThemeStructureProvider.THEME_NOTFOUND, new Object[] { value })));
                }
                // The empty key stands for the default theme. Each available theme name serves as
                // both key and label, and the user-defined marker comes last.
                keys.add(new LocalizedKey("", translate(settings, ThemeStructureProvider.THEME_DEFAULT))); //$NON-NLS-1$
                for (String theme : themes) {
                    String key = theme;
                    keys.add(new LocalizedKey(key, key));
                }
                keys.add(new LocalizedKey("{?USERDEFINED?}", translate(settings, ThemeStructureProvider.THEME_USERDEFINED)));
                addSelectTo(properties, ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(), (value == null) ? "" : value, //$NON-NLS-1$
                        "SimpleText", settings, keys);
                // add user defined entries
                String currentColors = settings.getValue(ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS);
                Properties colors = new Properties();
                // Stored overrides are JSON; a null or empty value means there are no overrides.
                if (currentColors != null && currentColors.length() > 0) {
                    colors = new Json().fromJson(currentColors, Properties.class);
                }
                HashMap<String, String> defaultColors = engine.getDefaultColors();
                // Overrides are written over the defaults, so each key shows its effective value.
                for (Object key : colors.keySet()) {
                    defaultColors.put((String)key, colors.getProperty((String)key));
                }
                for (String key : COLOR_KEYS) {
                    if (defaultColors.containsKey(key)) {
                        // A non-empty value already present in settings for the field takes
                        // precedence over the merged value.
                        String color = settings.getValue(PROP_USERDEFINED_PREFIX + key);
                        if (color == null || color.length() == 0) {
                            color = defaultColors.get(key);
                        }
                        // The font size is shown as a number with a px unit: a stored 14px is
                        // shown as 14, and save appends px again.
                        if ("@font-size".equals(key)) {
                            if (color.endsWith("px")) {
                                color = color.substring(0, color.length() - 2);
                            }
                            List<UnitConfigProperty.Unit> units = new ArrayList<>();
                            units.add(new UnitConfigProperty.Unit(1, "px"));
                            addUnitTo(properties, PROP_USERDEFINED_PREFIX + "@font-size", color, "FixNumber",
                                    settings, units);
                        } else {
                            addTo(properties, PROP_USERDEFINED_PREFIX + key, "Color", color, settings);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void addConditionsTo(List<ConfigConditionAction> conditions, String category, boolean advanced,
            ConfigStructureSettings settings) {
        // For every key in the engine defaults, and for the reset action, adds a rule that makes
        // it visible when the theme name equals the user-defined marker. The keys come from the
        // defaults rather than COLOR_KEYS.
        if (category.equals(ThemeStructureProvider.CAT_THEME)) {
            ConditionGenerator generator = new ConditionGenerator();
            ConfigCondition condition = generator.createCondition().property(ThemeServerPlugin.KEY_ALLUSERS_THEMENAME).equals()
                    .value("{?USERDEFINED?}");
            ThemeEngineFactory factory = ServerPluginManager.getInstance().getSingleInstance(ThemeEngineFactory.class);
            ThemeEngine engine = factory.getThemeEngine("Configuration", true);
            Set<Map.Entry<String, String>> themeColors = engine.getDefaultColors().entrySet();

            for (Map.Entry<String, String> color : themeColors) {
                conditions.add(generator.visibleActionFor(condition, PROP_USERDEFINED_PREFIX + color.getKey()));
            }
            conditions.add(generator.visibleActionFor(condition, ThemeStructureProvider.ACTION_DEFAULTVALUES));
        }
    }

    @Override
    public ConfigStructure.SaveState save(String key, String value, @Nonnull ConfigStructureSettings settings) {
        switch (key) {
            case KEY_SELECT_THEME:
            case KEY_CAN_CHANGE_COLORS:
                // Starts from the original stored permission, not an edited one, and changes only
                // the right named by key. For example, colorsonly with select-theme true gives
                // all, and all with define-colors false gives themeonly. In each branch the second
                // check can't also fire, because the first check's result never matches the second
                // check's condition.
                String permissionString = settings.getOriginalValue(ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS);
                if (permissionString == null || permissionString.length() == 0) {
                    permissionString = ThemeService.THEMEPERMISSIONS.all.name();
                }
                ThemeService.THEMEPERMISSIONS permission;
                try {
                    permission = ThemeService.THEMEPERMISSIONS.valueOf(permissionString);
                } catch (@SuppressWarnings("unused") IllegalArgumentException e) {
                    permission = ThemeService.THEMEPERMISSIONS.all;
                }
                if (KEY_SELECT_THEME.equals(key)) {
                    if (Boolean.valueOf(value)) {
                        // select theme: check if we can add the rights
                        if (permission == ThemeService.THEMEPERMISSIONS.none) {
                            permission = ThemeService.THEMEPERMISSIONS.themeonly;
                        }
                        if (permission == ThemeService.THEMEPERMISSIONS.colorsonly) {
                            permission = ThemeService.THEMEPERMISSIONS.all;
                        }
                    } else {
                        // remove theme selection rights: Check if there is something to remove
                        if (permission == ThemeService.THEMEPERMISSIONS.all) {
                            permission = ThemeService.THEMEPERMISSIONS.colorsonly;
                        }
                        if (permission == ThemeService.THEMEPERMISSIONS.themeonly) {
                            permission = ThemeService.THEMEPERMISSIONS.none;
                        }
                    }
                } else if (KEY_CAN_CHANGE_COLORS.equals(key)) {
                    if (Boolean.valueOf(value)) {
                        // change colors: check if we can add the rights
                        if (permission == ThemeService.THEMEPERMISSIONS.none) {
                            permission = ThemeService.THEMEPERMISSIONS.colorsonly;
                        }
                        if (permission == ThemeService.THEMEPERMISSIONS.themeonly) {
                            permission = ThemeService.THEMEPERMISSIONS.all;
                        }
                    } else {
                        // remove theme-colors rights: Check if there is something to remove
                        if (permission == ThemeService.THEMEPERMISSIONS.colorsonly) {
                            permission = ThemeService.THEMEPERMISSIONS.none;
                        }
                        if (permission == ThemeService.THEMEPERMISSIONS.all) {
                            permission = ThemeService.THEMEPERMISSIONS.themeonly;
                        }
                    }
                }
                settings.save(ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS, permission.name());
                // RELOAD only when the edited configuration is the current one; otherwise the
                // value is only saved.
                return settings.getConfiguration() == ConfigurationManager.getInstance().getCurrent() ? ConfigStructure.SaveState.RELOAD
                        : ConfigStructure.SaveState.SAVE;
            case ThemeStructureProvider.KEY_THEMENAME:
                // new themes always save
                settings.save(ThemeServerPlugin.KEY_ALLUSERS_THEMENAME, value);
                return settings.getConfiguration() == ConfigurationManager.getInstance().getCurrent() ? ConfigStructure.SaveState.RELOAD
                        : ConfigStructure.SaveState.SAVE;
            default:
                // check if the save-key belongs to our group
                if (key.startsWith(PROP_USERDEFINED_PREFIX)) {
                    key = key.substring(PROP_USERDEFINED_PREFIX.length());
                    String currentColors = settings.getOriginalValue(ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS);
                    Properties colors = new Properties();
                    if (currentColors != null && currentColors.length() > 0) {
                        colors = new Json().fromJson(currentColors, Properties.class);
                    }
                    if (value.length() == 0) {
                        // save default value, so just remove it
                        colors.remove(key);
                    } else {
                        // get value
                        if ("@font-size".equals(key)) {
                            // The font size arrives as a bare number; px is restored, so 14 is
                            // stored as 14px.
                            value = value + "px";
                        }
                        colors.put(key, value); //$NON-NLS-1$
                    }
                    value = new Json().toJson(colors);
                    settings.save(ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS, value);
                    // color saved. Reload only if the user-defined scheme is active
                    if ("{?USERDEFINED?}".equals(settings.getValue(ThemeServerPlugin.KEY_ALLUSERS_THEMENAME))) {
                        // If the scheme is already user-defined it must be updated
                        return settings.getConfiguration() == ConfigurationManager.getInstance().getCurrent() ? ConfigStructure.SaveState.RELOAD
                                : ConfigStructure.SaveState.SAVE;
                    } else {
                        // No reload for other schemes.
                        return ConfigStructure.SaveState.SAVE;
                    }
                }
                break;
        }
        // Reached for any key that is neither a permission flag, the theme name nor a prefixed
        // color field.
        return ConfigStructure.SaveState.NONE;
    }

    @Override
    public void validate(@Nullable String category, @Nonnull ArrayList<ConfigValidationMsg> messages,
            ArrayList<ConfigConditionAction> conditions, @Nonnull ConfigStructureSettings settings) {
        // Runs for the theme category or when no category is given. The font size must lie in the
        // 9 to 20 px range and is checked only when its field is present.
        if (category == null || category.equals(CAT_THEME)) {
            // check font-size
            Properties fields = settings.getValues();
            String fontsizeKey = PROP_USERDEFINED_PREFIX + "@font-size";
            if (fields != null && fields.containsKey(fontsizeKey)) {
                ConfigValidator validator = new ConfigValidator(messages, settings);
                validator.validateUnitNumberRange(fontsizeKey, fields.getProperty(fontsizeKey), 9, 20, "px");
            }
        }
    }

    @Override
    public void action(String action, ArrayList<ConfigValidationMsg> messages, ConfigStructureSettings settings) {
        switch (action) {
            case ACTION_DEFAULTVALUES:
                // Only answers with a Reload-type message that refers to the second action;
                // nothing is changed yet.
                messages.add(new ConfigValidationMsg(ConfigValidationMsg.Type.Reload, null, ACTION_DEFAULTVALUES_OK));
                break;
            case ACTION_DEFAULTVALUES_OK:
                // Remove all changes: Use all defined colors and set the standard configuration
                Properties fields = settings.getValues();
                ThemeEngineFactory factory = ServerPluginManager.getInstance().getSingleInstance(ThemeEngineFactory.class);
                ThemeEngine engine = factory.getThemeEngine("Configuration", true);
                Set<Map.Entry<String, String>> colors = engine.getDefaultColors().entrySet();
                // Overwrites the prefixed field for every default key with the engine value,
                // stripping px from @font-size as addPropertiesTo does, so 14px becomes 14.
                for (Map.Entry<String, String> color : colors) {
                    String value = color.getValue();
                    if ("@font-size".equals(color.getKey())) {
                        if (value.endsWith("px")) {
                            value = value.substring(0, value.length() - 2);
                        }
                    }
                    fields.setProperty(PROP_USERDEFINED_PREFIX + color.getKey(), value);
                }
                break;
            default:
                break;
        }
    }

}
