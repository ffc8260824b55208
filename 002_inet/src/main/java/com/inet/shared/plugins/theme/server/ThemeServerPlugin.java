package com.inet.shared.plugins.theme.server;

import com.inet.annotations.InternalApi;
import com.inet.report.config.structure.model.key.ConfigKey;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.permissions.Permission;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigHelpProvider;
import com.inet.usersandgroups.api.UserField;

/**
 * The main plugin for the theme plugin. This is the theme plugin to switch between different themes. This plugin has no
 * theme to it.
 */
@PluginInfo(dependencies = "", optionalDependencies = "", id = "theme", version = "5.0", //$NON-NLS-1$ //$NON-NLS-2$
        group = "system",
        description = "Provides options to customize the web interface using themes. Themes can be set globally or by individual users.", //$NON-NLS-1$ //$NON-NLS-2$
        description_de = "Stellt Optionen zum Anpassen der Weboberfl\u00e4che zur Verf\u00fcgung. Das Design kann global oder von einzelnen Benutzern festgelegt werden.", //$NON-NLS-1$ //$NON-NLS-2$
        packages = "com.inet.shared.plugins.theme.server", icon = "com/inet/shared/plugins/theme/server/structure/theme_48.png")
@InternalApi
public class ThemeServerPlugin implements ServerPlugin {

    /**
     * Theme name user field
     */
    public final static UserField<String> USER_FIELD_THEMENAME = new UserField<String>( "theme.themename", null )
    {
        // enables theme
    };

    /**
     * Theme colors user field
     */
    public final static UserField<String> USER_FIELD_THEMECOLORS = new UserField<String>( "theme.themecolors", null )
    {
        // enables theme color selection
    };

    /**
     * Config key for the theme name
     */
    public static final ConfigKey KEY_ALLUSERS_THEMENAME =
                                                         new ConfigKey( "theme.themename", //$NON-NLS-1$
                                                                        "", //$NON-NLS-1$
                                                                        String.class );

    /**
     * Config key for the theme colors
     */
    public static final ConfigKey KEY_ALLUSERS_THEMECOLORS =
                                                           new ConfigKey( "theme.themecolors", //$NON-NLS-1$
                                                                          "",
                                                                          String.class );

    /**
     * Config key for theme permissions
     */
    public static final ConfigKey KEY_ALLUSERS_THEMEPERMISSIONS =
                                                                new ConfigKey( "theme.themepermissions", //$NON-NLS-1$
                                                                               "",
                                                                               String.class );

    @Override
    public void registerHelp( HelpProviderContainer container )
    {
        // Registers the help under the "configuration" key with priority 9930, gated by the
        // configuration permission. The permission is created if it does not already exist.
        container.add( new ConfigHelpProvider( "configuration", 9930,
                Permission.valueOfExistingOrCreate( "configuration" ) ) {}, "configuration" ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // One factory is registered for the whole server, so all engines, and their caches, are
        // shared between plugins.
        spm.register( ThemeEngineFactory.class, new ThemeEngineFactory() );
        spm.register( ConfigStructureProvider.class, new com.inet.shared.plugins.theme.server.structure.ThemeStructureProvider() );
        spm.register( UserField.class, USER_FIELD_THEMENAME );
        spm.register( UserField.class, USER_FIELD_THEMECOLORS );
    }

    @Override
    public void init( ServerPluginManager spm )
    {
        // The engine of the settings page installs the example themes into the persistence.
        spm.getSingleInstance( ThemeEngineFactory.class ).getThemeEngine( "Configuration", true );
    }

    @Override
    public void reset()
    {
        // no cache at this point
    }

    @Override
    public void restart()
    {
        // nothing todo
    }
}
