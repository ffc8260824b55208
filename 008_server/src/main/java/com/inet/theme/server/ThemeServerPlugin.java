/*
 * Plugin entry point for theming: it registers the theme engine factory, the configuration
 * structure provider and two per-user fields with the plugin manager, and adds a help provider
 * under the configuration topic. Its public constants define the keys that ThemeService reads: two
 * user fields and three global configuration keys, each configuration key with an empty string
 * default. The init, reset and restart hooks do nothing.
 */
package com.inet.theme.server;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigKey;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.permissions.Permission;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.theme.server.structure.ThemeConfigStructureProvider;
import com.inet.usersandgroups.api.UserField;

/**
 * Besides identifying the plugin, the annotation names the jar bundled with it and lists,
 * separated by semicolons, the packages it contributes.
 */
@PluginInfo(dependencies = "", optionalDependencies = "", internal = "jlessc.jar", id = "theme", version = "26.4.321", group = "system",
        packages = "com.inet.theme.server;com.inet.lib.less", icon = "com/inet/theme/server/structure/theme_48.png")
@InternalApi
public class ThemeServerPlugin implements ServerPlugin {

    /**
     * The key string equals ThemeService.KEY_USERS_THEMENAME, which ThemeService uses to look this
     * field up through the user manager, so the two must stay equal.
     */
    public static final UserField<String> USER_FIELD_THEMENAME = new UserField<String>("theme.themename") {
    };

    /**
     * Likewise must stay equal to ThemeService.KEY_USERS_THEMECOLORS; the stored value is a JSON
     * object of colors.
     */
    public static final UserField<String> USER_FIELD_THEMECOLORS = new UserField<String>("theme.themecolors") {
    };

    public static final ConfigKey             KEY_ALLUSERS_THEMENAME       =
                                                                     new ConfigKey("theme.themename", "", String.class);

    public static final ConfigKey             KEY_ALLUSERS_THEMECOLORS     =
                                                                       new ConfigKey("theme.themecolors", "",
                                                                                     String.class);

    /**
     * Holds a THEMEPERMISSIONS constant name. ThemeService treats the empty default as all and
     * passes any other value to Enum.valueOf, which throws for an unknown name.
     */
    public static final ConfigKey             KEY_ALLUSERS_THEMEPERMISSIONS =
                                                                        new ConfigKey("theme.themepermissions", "",
                                                                                      String.class);

    @Override
    public void registerHelp(HelpProviderContainer helpProviderContainer) {
        helpProviderContainer.add(new ConfigHelpProvider("configuration", 9930,
                                                         Permission.valueOfExistingOrCreate("configuration")) {
        }, "configuration");
    }

    @Override
    public void registerExtension(ServerPluginManager serverPluginManager) {
        // ThemeService obtains its engine from the single instance of this factory registered
        // here.
        serverPluginManager.register(ThemeEngineFactory.class, new ThemeEngineFactory());
        serverPluginManager.register(ConfigStructureProvider.class, new ThemeConfigStructureProvider());
        serverPluginManager.register(UserField.class, USER_FIELD_THEMENAME);
        serverPluginManager.register(UserField.class, USER_FIELD_THEMECOLORS);

    }

    @Override
    public void init(ServerPluginManager serverPluginManager) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void restart() {
    }
}
