/*
 * Drives ThemeStructureProvider's save, validate and action methods on ConfigStructureSettings
 * built over the current configuration, after starting the theme plugin through ThemeServiceTest.
 * Saving the two 'userscan' checkboxes folds them into one permissions value, and saving scheme
 * keys merges them into a JSON colours map. Validation reports a font size it rejects. The
 * default-values action resets only on a confirming second call. The returned SaveState tells
 * whether the settings page must reload.
 */
package com.inet.shared.plugins.theme.server.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.ConfigStructure.SaveState;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.shared.plugins.theme.server.ThemeServerPlugin;
import com.inet.shared.plugins.theme.server.ThemeServiceTest;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests the save, validation and reset actions of the theme settings page.
 */
public class ThemeStructureProviderTest {

    /**
     * The prefix names the user-defined scheme, and the part after the underscore is the Less
     * variable stored in the colours map.
     */
    private static final String FONT_SIZE = "theme.defaultscheme.userdefined_@font-size";

    private final ThemeStructureProvider provider = new ThemeStructureProvider();

    @BeforeAll
    public static void start() {
        // Shares the plugin start with ThemeServiceTest, which skips the work when the theme
        // factory is already registered.
        ThemeServiceTest.startThemePlugin();
    }

    private static ConfigStructureSettings settings() {
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        // Clears the three theme keys so each test starts from defaults, whatever earlier tests
        // wrote to the shared configuration.
        config.put( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(), null );
        config.put( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS.getKey(), null );
        config.put( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(), null );
        return new ConfigStructureSettings( config, Locale.ENGLISH );
    }

    @Test
    public void savePermissionsAndColors() {
        ConfigStructureSettings settings = settings();
        // Turning off defineColors while selectTheme is still allowed stores 'themeonly' and asks
        // for a reload.
        assertEquals( SaveState.RELOAD, provider.save( "theme.userscan.defineColors", "false", settings ) );
        assertEquals( "themeonly", settings.getOriginalValue( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS ) );
        provider.save( "theme.userscan.selectTheme", "false", settings );
        assertEquals( "none", settings.getOriginalValue( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS ) );
        // With both boxes off the value was 'none'; turning colours back on alone gives
        // 'colorsonly'.
        provider.save( "theme.userscan.defineColors", "true", settings );
        assertEquals( "colorsonly", settings.getOriginalValue( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS ) );

        // colours only reload the page while the user defined scheme is chosen
        assertEquals( SaveState.SAVE, provider.save( FONT_SIZE, "16", settings ) );
        // Selecting the user-defined scheme by its placeholder name makes later colour saves
        // return RELOAD.
        assertEquals( SaveState.RELOAD, provider.save( "theme.themename", "{?USERDEFINED?}", settings ) );
        assertEquals( SaveState.RELOAD, provider.save( "theme.defaultscheme.userdefined_@primary-color", "#ff0000", settings ) );
        String colors = settings.getOriginalValue( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS );
        // The bare 16 is stored as '16px', so the provider adds the unit to the font size.
        assertTrue( colors.contains( "\"@font-size\":\"16px\"" ) && colors.contains( "\"@primary-color\":\"#ff0000\"" ), colors );
        provider.save( FONT_SIZE, "", settings );
        // An empty value removes the entry from the map instead of storing an empty string.
        assertEquals( "{\"@primary-color\":\"#ff0000\"}", settings.getOriginalValue( ThemeServerPlugin.KEY_ALLUSERS_THEMECOLORS ) );
        // Keys outside the theme settings report NONE.
        assertEquals( SaveState.NONE, provider.save( "other.key", "x", settings ) );
    }

    @Test
    public void validateFontSize() {
        ConfigStructureSettings settings = settings();
        ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
        settings.getValues().setProperty( FONT_SIZE, "20" );
        provider.validate( "category.theme", messages, null, settings );
        // A size of 20 gives no message.
        assertTrue( messages.isEmpty() );
        settings.getValues().setProperty( FONT_SIZE, "21" );
        provider.validate( null, messages, null, settings );
        provider.validate( "category.other", messages, null, settings );
        // The two calls together add one message, for the font size key, so 21 is rejected by one
        // of them while the other adds nothing.
        assertEquals( 1, messages.size() );
        assertEquals( FONT_SIZE, messages.get( 0 ).getKey() );
    }

    @Test
    public void resetToDefaultsAsksFirst() {
        ConfigStructureSettings settings = settings();
        ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
        settings.getValues().setProperty( FONT_SIZE, "18" );
        // The first call only asks: the value stays unchanged and a Reload message is queued,
        // whose text is the action to confirm.
        provider.action( "theme.action.defaultvalues", messages, settings );
        assertEquals( "18", settings.getValue( FONT_SIZE ) );
        assertEquals( ConfigValidationMsg.Type.Reload, messages.get( 0 ).getType() );
        // Passing the message text back as the action name confirms the reset and carries it out.
        provider.action( messages.get( 0 ).getMessage(), messages, settings );
        assertEquals( "14", settings.getValue( FONT_SIZE ) );
        // Both the edited size and a colour that was never set now hold the scheme's defaults.
        assertEquals( "#337ab7", settings.getValue( "theme.defaultscheme.userdefined_@primary-color" ) );
    }
}
