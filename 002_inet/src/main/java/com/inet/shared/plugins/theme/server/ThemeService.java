package com.inet.shared.plugins.theme.server;

import com.inet.annotations.InternalApi;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.lib.json.Json;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.servlet.ServletUtils;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Resolves which theme CSS a request gets: request parameters first, then the current user's
 * stored choice, then the configuration for all users. The theme engine is fixed at construction.
 */
@InternalApi
public class ThemeService
{

    /**
     * Enum which describes the theming user permissions.
     */
    @InternalApi
    public static enum THEMEPERMISSIONS
    {
        /** user could not change anything */
        none,
        /** user could only change theme name */
        themeonly,
        /** user could only change theme colors */
        colorsonly,
        /** user could change theme name and theme colors */
        all;
    }

    /**
     * Enum which describes the theming state after the request.
     */
    @InternalApi
    public static enum THEMESERVEDSTATE
    {
        /** theme not served (-> use default not themed css) */
        notheme,
        /** theme served (->use theme css) */
        served,
        /** check if already the current theme is correct delivered (-> use theme css which is served once) */
        notmodified,
        /** theme configured but with errors */
        error;
    }

    /**
     * The key for a theme name in the {@link UserManager}.
     */
    public final static String KEY_USERS_THEMENAME = "theme.themename";

    /**
     * The key for theme theme colors in the {@link UserManager}.
     */
    public final static String KEY_USERS_THEMECOLORS = "theme.themecolors";
    
    /**
     * key to store in {@link ThemeService#KEY_USERS_THEMENAME} to indicate that the user defined theme is used.
     */
    public final static String VALUE_USERDEFINED = "{?USERDEFINED?}";

    private final ThemeEngine themeEngine;

    /**
     * Create new instance to find default theme.
     *
     * @param appKey key to get applications main css file
     */
    public ThemeService( String appKey )
    {
        // Delegates with bootstrap included.
        this( appKey, true );
    }

    /**
     * Create new instance to find default theme.
     *
     * @param appKey key to get applications main css file
     * @param includeBootstrap if the bootstrap css should be added.
     */
    public ThemeService( String appKey, boolean includeBootstrap )
    {
        // Exactly one ThemeEngineFactory must be registered; otherwise getSingleInstance throws an
        // IllegalStateException.
        ThemeEngineFactory factory = ServerPluginManager.getInstance().getSingleInstance( ThemeEngineFactory.class );
        themeEngine = factory.getThemeEngine( appKey, includeBootstrap );
    }

    /**
     * Return theming is active for a application.
     * <p>
     * This is the case if
     * <ol>
     * <li>a theme is defined and active but</li>
     * <li>not {@link THEMEPERMISSIONS#none} which is set.
     * </ol>
     *
     * @param request the request
     * @return true if theming is active or any theme would be active
     */
    public boolean isThemeingActive( HttpServletRequest request )
    {
        /*
         * is themeing active in application level
         */
        String selectedThemeColors = request.getParameter( "themecolors" );
        // Colors given as a request parameter count as active even without a theme name.
        if( selectedThemeColors != null && !selectedThemeColors.isEmpty() )
        {
            return true;
        }

        String selectedTheme = request.getParameter( "theme" );
        // The user-defined marker alone does not count; it only matters together with colors.
        if( selectedTheme != null && !selectedTheme.isEmpty() && !VALUE_USERDEFINED.equals( selectedTheme ) )
        {
            return true;
        }

        /*
         * check theme preference for all users 
         */
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        // At this point selectedTheme is overwritten, so the colors check below tests the
        // configured name, not the request parameter.
        selectedTheme = config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getDefault() );
        if( selectedTheme != null && !selectedTheme.isEmpty() && !VALUE_USERDEFINED.equals( selectedTheme ) )
        {
            return true;
        }
        selectedThemeColors =
                config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getDefault() );
        // Configured colors only count when the configured theme name is the user-defined marker.
        if( selectedThemeColors != null && !selectedThemeColors.isEmpty() && VALUE_USERDEFINED.equals( selectedTheme ) )
        {
            return true;
        }

        /*
         * has theming a theme at all and any allowed user rights 
         */
        String perm =
                config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getDefault() );
        if( perm == null || perm.isEmpty() )
        {
            perm = THEMEPERMISSIONS.all.name(); // default
        }
        // valueOf throws IllegalArgumentException for any stored text that is not exactly an enum
        // constant name.
        THEMEPERMISSIONS permission = THEMEPERMISSIONS.valueOf( perm );
        if( permission == THEMEPERMISSIONS.none )
        {
            return false;
        }

        /*
         * if a theme is active (server side) and the user not logged in (-> no user permission) 
         */
        UserAccount user = UserManager.getInstance().getCurrentUserAccount();
        // Without a logged-in user nothing is active, so a theme can only reach anonymous requests
        // through parameters or the all-users configuration.
        if( user == null )
        {
            return false; // no user     -> no permission
        }

        return true;
    }
    
    /**
     * Return theming is configured for a application or user.
     * <p>
     * This is the case if
     * <ol>
     * <li>a theme is defined but</li>
     * <li>not {@link THEMEPERMISSIONS#none} which is set.
     * </ol>
     *
     * @param request the request
     * @return true if theming is configured (and not active because of permissions) or any theme would be active
     */
    public boolean isThemeingConfigured( HttpServletRequest request )
    {
        /*
         * is themeing active in application level
         */
        String selectedThemeColors = request.getParameter( "themecolors" );
        if( selectedThemeColors != null && !selectedThemeColors.isEmpty() )
        {
            return true;
        }

        String selectedTheme = request.getParameter( "theme" );
        if( selectedTheme != null && !selectedTheme.isEmpty() && !VALUE_USERDEFINED.equals( selectedTheme ) )
        {
            return true;
        }

        /*
         * check theme preference for all users 
         */
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        selectedTheme = config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getDefault() );
        // Unlike isThemeingActive, a named theme only counts here if the engine still lists it as
        // available.
        if( selectedTheme != null && !selectedTheme.isEmpty() && !VALUE_USERDEFINED.equals( selectedTheme ) )
        {
            ArrayList<String> availableThemes = listAvailableThemes();
            if( availableThemes != null && availableThemes.contains( selectedTheme ) )
            {
                return true;
            }
        }
        selectedThemeColors =
                config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getDefault() );
        if( selectedThemeColors != null && !selectedThemeColors.isEmpty() && VALUE_USERDEFINED.equals( selectedTheme ) )
        {
            return true;
        }

        /*
         * has theming a theme at all and any allowed user rights 
         */
        String perm =
                config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getDefault() );
        if( perm == null || perm.isEmpty() )
        {
            perm = THEMEPERMISSIONS.all.name(); // default
        }
        THEMEPERMISSIONS permission = THEMEPERMISSIONS.valueOf( perm );
        if( permission == THEMEPERMISSIONS.none )
        {
            return false;
        }

        /*
         * if a theme is active (server side) and the user not logged in (-> no user permission) 
         */
        UserManager um = UserManager.getInstance();
        UserAccount user = um.getCurrentUserAccount();
        if( user == null )
        {
            return false; // no user     -> no permission
        }

        // The user's stored choice is read only after the permission check, yet the permission
        // itself is not applied to it here.
        selectedTheme = (String)user.getValue( um.getField( KEY_USERS_THEMENAME ) );
        if( selectedTheme != null && !selectedTheme.isEmpty() && !VALUE_USERDEFINED.equals( selectedTheme ) )
        {
            ArrayList<String> availableThemes = listAvailableThemes();
            if( availableThemes != null && availableThemes.contains( selectedTheme ) )
            {
                return true;
            }
        }
        selectedThemeColors = (String)user.getValue( um.getField( KEY_USERS_THEMECOLORS ) );
        // Stored colors only count when the stored theme name is the user-defined marker.
        if( selectedThemeColors != null && !selectedThemeColors.isEmpty() && VALUE_USERDEFINED.equals( selectedTheme ) )
        {
            return true;
        }
        return false;
    }

    /**
     * Serves the correct theme to the client.
     *
     * @param request request
     * @param response response
     * @return see return value, it is also possible that an exception will occur.
     */
    public THEMESERVEDSTATE serveCorporateTheme( HttpServletRequest request, HttpServletResponse response )
    {
        Configuration config = ConfigurationManager.getInstance().getCurrent();

        // is themeing active in application level
        String selectedTheme = request.getParameter( "theme" );
        String selectedThemeColors = request.getParameter( "themecolors" );
        // Non-empty colors in the request force the user-defined marker, overriding any "theme"
        // parameter.
        if( selectedThemeColors != null && selectedThemeColors.length() > 0 )
        {
            selectedTheme = VALUE_USERDEFINED;
        }
        boolean activeUser = false;

        // The user and configuration lookup runs only when neither parameter is present. An empty
        // "theme" parameter still skips it and yields an empty name.
        if( selectedTheme == null && selectedThemeColors == null )
        {
            // has theming a theme at all and any allowed user rights 
            String perm = config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS
                    .getDefault() );
            if( perm == null || perm.isEmpty() )
            {
                perm = THEMEPERMISSIONS.all.name(); // default
            }
            THEMEPERMISSIONS permission = THEMEPERMISSIONS.valueOf( perm );
            if( permission != THEMEPERMISSIONS.none )
            {
                // A "themetimestamp" parameter skips the user lookup and goes straight to the
                // all-users configuration.
                String themeTimeStamp = request.getParameter( "themetimestamp" );
                if( themeTimeStamp == null )
                {
                    /*
                     * if a theme is active (server side) and the user not logged in (-> no user permission) 
                     */
                    UserManager um = UserManager.getInstance();
                    UserAccount user = um.getCurrentUserAccount();
                    if( user != null )
                    {
                        selectedTheme = (String)user.getValue( um.getField( KEY_USERS_THEMENAME ) );
                        selectedThemeColors = (String)user.getValue( um.getField( KEY_USERS_THEMECOLORS ) );
                    }

                    // The steps below narrow the user's choice by permission. Colors survive only
                    // with the user-defined marker and with the all or colorsonly permission.
                    if( selectedThemeColors != null && !selectedThemeColors.isEmpty() && !VALUE_USERDEFINED.equals( selectedTheme ) )
                    {
                        selectedThemeColors = null;
                    }

                    if( selectedThemeColors != null )
                    {
                        if( !(permission == THEMEPERMISSIONS.all || permission == THEMEPERMISSIONS.colorsonly) )
                        {
                            selectedThemeColors = null;
                        }
                    }
                    if( VALUE_USERDEFINED.equals( selectedTheme ) )
                    {
                        if( selectedThemeColors == null || selectedThemeColors.length() == 0 )
                        {
                            // "{}" stands for an empty color map, so the user-defined marker still
                            // yields a color-only theme built from defaults.
                            selectedThemeColors = "{}";
                        }
                    }
                    if( VALUE_USERDEFINED.equals( selectedTheme ) )
                    {
                        // With themeonly, a user-defined theme is dropped entirely.
                        if( permission == THEMEPERMISSIONS.themeonly )
                        {
                            selectedTheme = null;
                            selectedThemeColors = null;
                        }
                    }
                    if( selectedTheme != null && !VALUE_USERDEFINED.equals( selectedTheme ) )
                    {
                        if( !(permission == THEMEPERMISSIONS.all || permission == THEMEPERMISSIONS.themeonly) )
                        {
                            selectedTheme = null;
                            selectedThemeColors = null;
                        }
                    }
                    // A stored theme that no longer exists falls back to the configuration, not to
                    // an error.
                    if( selectedTheme != null && !VALUE_USERDEFINED.equals( selectedTheme ) )
                    {
                        ArrayList<String> availableThemes = listAvailableThemes();
                        if( availableThemes == null || !availableThemes.contains( selectedTheme ) )
                        {
                            selectedTheme = null;
                            selectedThemeColors = null;
                        }
                    }
                    // activeUser decides whether the user's choice wins over the configuration. If
                    // every check cleared it, the all-users values are used.
                    if( (selectedThemeColors != null && !selectedThemeColors.isEmpty()) || (selectedTheme != null && !selectedTheme.isEmpty()) )
                    {
                        activeUser = true;
                    }
                }
            }
            if( !activeUser )
            {
                // use application level
                selectedTheme =
                        config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getDefault() );
                selectedThemeColors =
                        config.get( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getDefault() );
            }
        }

        // Applied again to every source, including request parameters and configuration, so colors
        // never pair with a named theme.
        if( selectedThemeColors != null && !selectedThemeColors.isEmpty() && !VALUE_USERDEFINED.equals( selectedTheme ) )
        {
            // colors are only used together with the user defined theme
            selectedThemeColors = null;
        }
        if( VALUE_USERDEFINED.equals( selectedTheme ) )
        {
            if( selectedThemeColors == null || selectedThemeColors.length() == 0 )
            {
                selectedThemeColors = "{}";
            }
        }

        if( selectedTheme == null && selectedThemeColors == null )
        {
            return THEMESERVEDSTATE.notheme;
        }

        try
        {
            boolean isTheme = selectedTheme != null && !selectedTheme.isEmpty() && !VALUE_USERDEFINED.equals( selectedTheme );
            TreeMap<String, String> colorDefinitionsSorted = null;
            if( selectedThemeColors != null && !selectedThemeColors.isEmpty() )
            {
                // The TreeMap orders the keys, so the same colors give the same map whatever order
                // the JSON had. Invalid JSON or a non-object value fails here at runtime.
                colorDefinitionsSorted = new TreeMap<String, String>( (HashMap<String, String>)( new Json()).fromJson( selectedThemeColors, HashMap.class ) );
                // add missing color values, compare: lessModifyCssValue, lessAddVariables, createTreeMapForColors
                HashMap<String, String> colorDefinitionsDefault = themeEngine.getDefaultColors();
                if( colorDefinitionsDefault != null )
                {
                    for( Map.Entry<String, String> specialColor : colorDefinitionsDefault.entrySet() )
                    {
                        // Defaults fill only the keys the colors left out. Values whose key ends
                        // in "size" get "px" appended, e.g. default 14 for "fontsize" becomes
                        // "14px".
                        if( !colorDefinitionsSorted.containsKey( specialColor.getKey() ) )
                        {
                            String value = specialColor.getValue();
                            if( specialColor.getKey().endsWith( "size" ) ) // this is not full hack to identify a pixel css value
                            {
                                value += "px";
                            }
                            colorDefinitionsSorted.put( specialColor.getKey(), value );
                        }
                    }
                }
            }
            else
            {
                selectedThemeColors = null; // no color definitions -> set to null to avoid later errors
            }

            InputStream theme = null;
            if( isTheme )
            {
                theme = themeEngine.getCompiledTheme( selectedTheme );
            }
            else
            {
                if( selectedThemeColors != null )
                {
                    theme = themeEngine.getCompiledThemeColors( colorDefinitionsSorted );
                }
            }
            if( theme == null )
            {
                ThemeEngine.LOGGER.warn( "Current Theme (" + (isTheme ? selectedTheme : selectedThemeColors) + ") could not be served!" );
                // When nothing can be compiled, the result depends on whether the last compile
                // reported an error.
                return themeEngine.isErrorOnLastCompile() ? THEMESERVEDSTATE.error : THEMESERVEDSTATE.notheme;
            }
            response.setContentType( "text/css" );
            ServletUtils.sendBinaryData( theme, response.getOutputStream() );
        }
        catch( IOException e )
        {
            // An IOException while writing is only logged. The method then still reports served or
            // error.
            ThemeEngine.LOGGER.error( e );
        }
        // The error flag is read after serving, so a theme that compiled with errors is sent and
        // still reported as error.
        return themeEngine.isErrorOnLastCompile() ? THEMESERVEDSTATE.error : THEMESERVEDSTATE.served;
    }

    /**
     * Creates a list of all available themes.
     *
     * @return list of all available themes
     */
    public ArrayList<String> listAvailableThemes()
    {
        // The caller receives the engine's list as returned, and it may be null.
        return themeEngine.getAvailableThemes();
    }

    /**
     * Returns the engine's default color map, which serveCorporateTheme uses to fill missing color
     * keys.
     */
    public HashMap<String, String> getDefaultColors()
    {
        return themeEngine.getDefaultColors();
    }
}
