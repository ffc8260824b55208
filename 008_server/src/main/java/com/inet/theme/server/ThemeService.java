/*
 * Decides for each request whether a theme applies and which one, then serves it as CSS. A theme
 * is either a named one or the marker VALUE_USERDEFINED paired with a JSON map of colors. The
 * choice comes from the request parameters theme and themecolors, else from the current user's
 * account fields, else from the global configuration, and the global permissions setting limits
 * what a user may pick. serveCorporateTheme resolves that choice, merges the engine's default
 * colors into user-defined ones and streams the compiled stylesheet. isThemeingActive and
 * isThemeingConfigured answer yes/no questions over the same sources, and all compiling and theme
 * lookup go through the ThemeEngine obtained in the constructor.
 */
package com.inet.theme.server;

import com.inet.annotations.InternalApi;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.lib.json.Json;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.servlet.ServletUtils;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@InternalApi
public class ThemeService {
    
    
    private final ThemeEngine themeEngine;
    public static final String  KEY_USERS_THEMENAME = "theme.themename";
    
    /**
     * Stored as a theme name to mean that the color map is used instead of a named theme. The
     * checks below treat colors as meaningful only when paired with this value.
     */
    public static final String VALUE_USERDEFINED = "{?USERDEFINED?}";

    public static final String KEY_USERS_THEMECOLORS = "theme.themecolors";
    
    /**
     * Global limit on user choices, read from KEY_ALLUSERS_THEMEPERMISSIONS. themeonly allows only
     * named themes, colorsonly allows only color maps, and an empty setting counts as all.
     */
    @InternalApi
    public static enum THEMEPERMISSIONS {
        none,
        themeonly,
        colorsonly,
        all
    }
    
    /**
     * In serveCorporateTheme, error is returned whenever the engine flags its last compile as
     * failed, even when CSS was written.
     */
    @InternalApi
    public static enum THEMESERVEDSTATE {
        notheme,
        served,
        notmodified,
        error
        
    }

    public ThemeService(String appKey) {
        this(appKey, true);
    }
    
    /**
     * appKey and includeBootstrap are handed to the factory's getThemeEngine; the one-argument
     * constructor passes true.
     */
    public ThemeService(String appKey, boolean includeBootstrap) {
        this.themeEngine = ((ThemeEngineFactory) ServerPluginManager.getInstance().getSingleInstance(ThemeEngineFactory.class)).getThemeEngine(appKey, includeBootstrap);
    }
    
    /**
     * Returns true as soon as a request parameter or the global configuration selects a theme.
     * Otherwise it returns true for any logged-in user unless permissions are none, without
     * reading that user's own theme fields.
     */
    public boolean isThemeingActive(HttpServletRequest request) {
        
        String themeColors = request.getParameter("themecolors");
        if(themeColors != null && !themeColors.isEmpty())
            return true;
            
        String themeName = request.getParameter("theme");
        if(themeName != null && !themeName.isEmpty() && !VALUE_USERDEFINED.equals(themeName))
            return true;
        
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        themeName = config.get(ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getDefault());
        if(themeName != null && !themeName.isEmpty() && !VALUE_USERDEFINED.equals(themeName))
            return true;
        
        themeColors = config.get(ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getDefault());
        // themeName here holds the configured name, so configured colors count only when the
        // configured name is VALUE_USERDEFINED.
        if(themeColors != null && !themeColors.isEmpty() && VALUE_USERDEFINED.equals(themeName))
            return true;
        
        
        String config_permissions = config.get(ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getDefault());
        if (config_permissions == null || config_permissions.isEmpty())
            config_permissions = THEMEPERMISSIONS.all.name();
        // valueOf throws IllegalArgumentException for a value that is not a constant name, and
        // that exception propagates out of this method.
        if(THEMEPERMISSIONS.valueOf(config_permissions) == THEMEPERMISSIONS.none)
            return false;
        
        final UserManager userManager = UserManager.getInstance();
        UserAccount user = userManager.getCurrentUserAccount();
        if (user == null)
            return false;
        return true;
        
    }
    /**
     * Unlike isThemeingActive, a named theme from configuration or from the user counts only when
     * listAvailableThemes contains it. A logged-in user counts only with a usable theme or color
     * setting of their own.
     */
    public boolean isThemeingConfigured(HttpServletRequest request) {
        String themeColors = request.getParameter("themecolors");
        if(themeColors != null && !themeColors.isEmpty()) {
            return true;
        }
        String themeName = request.getParameter("theme");
        if(themeName != null && !themeName.isEmpty() && !VALUE_USERDEFINED.equals(themeName)) {
            return true;
        }
        
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        themeName = config.get(ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getDefault());
        if(themeName != null && !themeName.isEmpty() && !VALUE_USERDEFINED.equals(themeName)) {
            ArrayList<String> availableThemes = listAvailableThemes();
            if(availableThemes != null && availableThemes.contains(themeName)) {
                return true;
            }
        }
        themeColors = config.get(ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getDefault());
        if(themeColors != null && !themeColors.isEmpty() && VALUE_USERDEFINED.equals(themeName)) {
            return true;
        }
        
        String config_permissions = config.get(ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getDefault());
        if (config_permissions == null || config_permissions.isEmpty())
            config_permissions = THEMEPERMISSIONS.all.name();
        if(THEMEPERMISSIONS.valueOf(config_permissions) == THEMEPERMISSIONS.none)
            return false;

        final UserManager userManager = UserManager.getInstance();
        UserAccount user = userManager.getCurrentUserAccount();
        if (user == null)
            return false;
        themeName = (String)user.getValue(userManager.getField(KEY_USERS_THEMENAME));
        if(themeName != null && !themeName.isEmpty() && !VALUE_USERDEFINED.equals(themeName)) {
            ArrayList<String> availableThemes = listAvailableThemes();
            if(availableThemes != null && availableThemes.contains(themeName)) {
                return true;
            }
        }
        themeColors = (String)user.getValue(userManager.getField(KEY_USERS_THEMECOLORS));
        if(themeColors != null && !themeColors.isEmpty() && VALUE_USERDEFINED.equals(themeName)) {
            return true;
        }
        return false;
    }
    /**
     * Request parameters win, and a non-empty themecolors forces the user-defined marker as the
     * name. Only when both parameters are absent is the user's choice tried, then the global
     * configuration. Returns notheme when nothing is selected or nothing compiled, and error when
     * the engine reports a failed last compile.
     */
    public THEMESERVEDSTATE serveCorporateTheme(HttpServletRequest request, HttpServletResponse response) {
        
        
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        boolean themeUserBased = false;
        try {
            String themeName = null;
            String themeColors = null;
            
            themeName = request.getParameter("theme");
            themeColors = request.getParameter("themecolors");
            if (themeColors != null && themeColors.length() > 0)
                themeName = ThemeService.VALUE_USERDEFINED;

            
            // An empty theme parameter is not null, so it skips both the user and configuration
            // lookups.
            if (themeName == null && themeColors == null)
            {
                String config_permissions = config.get(ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getDefault());
                if (config_permissions == null || config_permissions.isEmpty())
                    config_permissions = THEMEPERMISSIONS.all.name();
                THEMEPERMISSIONS permissions = THEMEPERMISSIONS.valueOf(config_permissions);
                
                String timestamp = request.getParameter("themetimestamp");
                // A themetimestamp parameter makes the request skip the user's settings and use
                // the global ones.
                if (permissions != THEMEPERMISSIONS.none && timestamp == null) {

                    final UserManager userManager = UserManager.getInstance();
                    UserAccount user = userManager.getCurrentUserAccount();
                    if (user != null) {
                        themeName = (String)user.getValue(userManager.getField(KEY_USERS_THEMENAME));
                        themeColors = (String)user.getValue(userManager.getField(KEY_USERS_THEMECOLORS));
                    }
                    
                    // The filters below drop what permissions disallow: colors without the marker,
                    // and colors unless all or colorsonly. A marker with no colors becomes an
                    // empty map, and the marker is dropped under themeonly. A named theme is
                    // dropped under colorsonly, and so is one that is not available. For example,
                    // with colorsonly and a user theme of Ocean, the name is cleared and the
                    // configured theme is used instead.
                    if (themeColors != null && !themeColors.isEmpty() && !VALUE_USERDEFINED.equals(themeName)) {
                        themeColors = null;
                    }
                    if(themeColors != null && (permissions != THEMEPERMISSIONS.all && permissions != THEMEPERMISSIONS.colorsonly))
                        themeColors = null;
                    
                    if (VALUE_USERDEFINED.equals(themeName) && (themeColors == null || themeColors.length() == 0)) {
                        themeColors = "{}";
                    }
                    if(VALUE_USERDEFINED.equals(themeName) && themeColors!=null && (permissions == THEMEPERMISSIONS.themeonly)) {
                        themeName = null;
                        themeColors = null;
                    }
                    if(themeName != null && !VALUE_USERDEFINED.equals(themeName) && (permissions != THEMEPERMISSIONS.all && permissions != THEMEPERMISSIONS.themeonly)) {
                        themeName = null;
                        themeColors = null;
                    }
                    if(themeName != null && !VALUE_USERDEFINED.equals(themeName) && !listAvailableThemes().contains(themeName)) {
                        themeName = null;
                        themeColors = null;
                    }
                    // Anything that survives the filters overrides the configuration; otherwise
                    // the global values are read below.
                    themeUserBased = (themeColors != null && !themeColors.isEmpty()) || (themeName != null && !themeName.isEmpty());
                }
                
                if (!themeUserBased) {
                    themeName = config.get(ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getDefault());
                    themeColors = config.get(ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getKey(), ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getDefault());
                }
            }
            // Repeated here because request and configuration values have not passed through the
            // filters above.
            if (themeColors != null && !themeColors.isEmpty() && !VALUE_USERDEFINED.equals(themeName)) {
                themeColors = null;
            }
            
            if (VALUE_USERDEFINED.equals(themeName) && (themeColors == null || themeColors.length() == 0)) {
                themeColors = "{}";
            }
            // With the empty configuration defaults both values are empty strings rather than
            // null. They pass this check and end in the warning branch below, which returns
            // notheme unless the last compile failed.
            if (themeName == null && themeColors == null) {
                return THEMESERVEDSTATE.notheme;
            }
            
            boolean useTheme = false;
            Map<String, String> colors = null;
            if (themeColors != null && !themeColors.isEmpty()) {
                // The JSON is expected to be an object with string values; the TreeMap copy keeps
                // the colors sorted by key.
                HashMap<String, String> themeColorsMap = (HashMap<String, String>)new Json().fromJson(themeColors, HashMap.class);
                colors = new TreeMap<>(themeColorsMap);
                HashMap<String, String> defaultColors = themeEngine.getDefaultColors();
                if (defaultColors != null) {
                    // fill in the default value of every color that is not set by the user
                    for (Map.Entry<String, String> entry : defaultColors.entrySet()) {
                        if (!colors.containsKey(entry.getKey())) {
                            String value = entry.getValue();
                            // A default whose key ends in size gets a px unit, so a default of 14
                            // under a key fontsize becomes 14px. Values the user supplied are kept
                            // unchanged.
                            if (entry.getKey().endsWith("size")) {
                                value += "px";
                            }
                            colors.put(entry.getKey(), value);
                        }
                    }
                }
                
            } else {
                themeColors = null;
            }
            InputStream compiledTheme = null;
            // A named theme takes precedence. Colors were already cleared for any name other than
            // the marker, so both branches never apply together.
            if (themeName != null && !themeName.isEmpty() && !VALUE_USERDEFINED.equals(themeName)) {
                useTheme = true;
                compiledTheme = themeEngine.getCompiledTheme(themeName);
            } else if (themeColors != null) {
                compiledTheme = themeEngine.getCompiledThemeColors(colors);
            }
            if (compiledTheme != null) {
                response.setContentType("text/css");
                ServletUtils.sendBinaryData(compiledTheme, response.getOutputStream());
            }
            else {
                // useTheme only selects which value the warning names.
                ThemeEngine.LOG.warn("Current Theme (" + (useTheme ? themeName : themeColors) + ") could not be served!");
                return themeEngine.isErrorOnLastCompile() ? THEMESERVEDSTATE.error : THEMESERVEDSTATE.notheme;
            }
        } catch (IOException e) {
            // An I/O failure while writing is only logged, and the method still falls through to
            // report served or error.
            ThemeEngine.LOG.error(e);
        }
        return themeEngine.isErrorOnLastCompile() ? THEMESERVEDSTATE.error : THEMESERVEDSTATE.served;
    }

    /**
     * serveCorporateTheme and isThemeingConfigured compare chosen theme names against this list.
     */
    public ArrayList<String> listAvailableThemes() {
        return themeEngine.getAvailableThemes();
    }
    public HashMap<String, String> getDefaultColors() {
        return themeEngine.getDefaultColors();
    }
}
