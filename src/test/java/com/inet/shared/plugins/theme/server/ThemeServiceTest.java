/*
 * Starts the theme plugin once in the shared ServerPluginManager, then calls
 * ThemeService.serveCorporateTheme through request and response proxies. The request proxy answers
 * one parameter, and the response proxy captures the written bytes and the content type. The tests
 * check CSS for a named theme, for a JSON colour map filled with defaults, and for an unknown and
 * a broken theme. They also check how the user's theme and the configured theme are chosen by
 * permission. One test loads the theme plugin zip from the plugins folder with a separate manager;
 * another compares compiled colours with and without the snippet flag.
 */
package com.inet.shared.plugins.theme.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigurationManager;
import com.inet.persistence.Persistence;
import com.inet.plugin.DependencyClassLoader;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.plugins.theme.server.ThemeService.THEMESERVEDSTATE;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests the theme plugin: loading its zip, and the theme CSS that {@link ThemeService} serves.
 */
public class ThemeServiceTest {

    /**
     * Set by the response proxy when setContentType is called; serve resets it to null first so a
     * value from an earlier call is never checked.
     */
    private String contentType;

    /**
     * The bytes written to the response by the last serve call, decoded as UTF-8; empty when
     * nothing was written.
     */
    private String css;

    /**
     * Registers the theme plugin from the class path with the server's plugin manager.
     */
    @BeforeAll
    public static void startThemePlugin() {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        // ThemeStructureProviderTest calls this as well, so an already started manager is handled.
        // If the theme engine factory is present, the setup is skipped; otherwise the manager is
        // reset and set up again.
        if( spm.getState() == ServerPluginManager.ServerPluginManagerState.INIT ) {
            if( !spm.get( ThemeEngineFactory.class ).isEmpty() ) {
                return;
            }
            spm.reset(); // started by another test in this JVM
        }
        spm.setPluginDir( "target/noplugins" ); // no such folder: no plugin zips
        // The plugin is registered directly from the class path, so its extensions are available
        // even though no zip is found.
        new ThemeServerPlugin().registerExtension( spm );
        spm.init( 14, null );
    }

    private THEMESERVEDSTATE serve( String parameter, String value ) {
        // Only getParameter for the given name returns the value; every other call returns null,
        // so serve(null, null) sends no parameter at all.
        HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance( getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
                        ( proxy, method, args ) -> method.getName().equals( "getParameter" ) && args[0].equals( parameter ) ? value : null );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        contentType = null;
        // Records setContentType and hands out a ServletOutputStream that writes into out; all
        // other methods return null.
        HttpServletResponse response = (HttpServletResponse)Proxy.newProxyInstance( getClass().getClassLoader(), new Class[] { HttpServletResponse.class },
                        ( proxy, method, args ) -> {
                            if( method.getName().equals( "setContentType" ) ) {
                                contentType = (String)args[0];
                            }
                            return method.getName().equals( "getOutputStream" ) ? new ServletOutputStream() {
                                @Override
                                public void write( int b ) {
                                    out.write( b );
                                }

                                @Override
                                public boolean isReady() {
                                    return true;
                                }

                                @Override
                                public void setWriteListener( WriteListener listener ) {
                                    // not used
                                }
                            } : null;
                        } );
        // A fresh ThemeService is made on each call, always with the same constructor arguments.
        THEMESERVEDSTATE state = new ThemeService( "test", false ).serveCorporateTheme( request, response );
        css = out.toString( StandardCharsets.UTF_8 );
        return state;
    }

    @Test
    public void pluginZipIsLoadedWithItsOwnClassLoader() {
        // Silver is deleted first, so its presence afterwards can only come from the plugin's init
        // run by this manager.
        Persistence.getInstance().resolve( "themes/Silver" ).deleteTree();
        // A separate manager, made as an anonymous subclass, reads the zips in the project's
        // plugins folder without touching the shared instance.
        ServerPluginManager spm = new ServerPluginManager() {};
        spm.setPluginDir( "plugins" );
        spm.init( 14, null );
        assertArrayEquals( new String[] { "theme" }, spm.getLoadedPlugins() );
        ServerPlugin plugin = spm.getPluginDescription( "theme" ).getServerPlugin();
        assertEquals( ThemeServerPlugin.class.getName(), plugin.getClass().getName() );
        // The class name matches, but the defining loader is a DependencyClassLoader, so this is a
        // different class object from the ThemeServerPlugin the test itself links against.
        assertInstanceOf( DependencyClassLoader.class, plugin.getClass().getClassLoader() );
        // its init installed the example themes through the host's persistence
        assertTrue( Persistence.getInstance().resolve( "themes/Silver/silver.less" ).exists() );
    }

    @Test
    public void themeCssForThemeName() {
        assertEquals( THEMESERVEDSTATE.served, serve( "theme", "Dark" ) );
        assertEquals( "text/css", contentType );
        // The Dark theme's CSS holds its background colour and an invert filter chain.
        assertTrue( css.contains( "background-color: #222222;" ), css );
        assertTrue( css.contains( "filter: invert(" ), css );
    }

    @Test
    public void themeCssForColorMapFilledWithDefaults() {
        // Only @primary and @font-size are given; the success colour checked below shows the rest
        // of the map is filled from defaults.
        assertEquals( THEMESERVEDSTATE.served, serve( "themecolors", "{\"@primary\":\"#ff0000\",\"@font-size\":\"18px\"}" ) );
        assertTrue( css.contains( "color: #ff0000;" ), css );
        assertTrue( css.contains( "font-size: 18px;" ), css );
        assertTrue( css.contains( "color: #5cb85c;" ), css ); // default success colour
    }

    @Test
    public void pluginSnippetIsCachedApart() throws IOException {
        // The engine comes from the factory registered in startThemePlugin.
        ThemeEngine engine = ServerPluginManager.getInstance().getSingleInstance( ThemeEngineFactory.class ).getThemeEngine( "snippettest", true );
        Map<String, String> colors = Collections.singletonMap( "@primary", "#00ff00" );
        byte[] full = engine.getCompiledThemeColors( colors, false, false, false ).readAllBytes();
        byte[] snippet = engine.getCompiledThemeColors( colors, false, true, false ).readAllBytes();
        // Same colours, and only the third flag differs. The shorter result shows that the flag
        // selects different output rather than returning the full CSS again.
        assertTrue( snippet.length < full.length );
    }

    @Test
    public void unknownThemeIsNotServed() {
        assertEquals( THEMESERVEDSTATE.notheme, serve( "theme", "Unknown" ) );
        // notheme writes nothing, so css is the empty string.
        assertEquals( "", css );
    }

    @Test
    public void brokenThemeGivesErrorCss() throws IOException {
        // The Broken theme refers to an undefined variable, so compiling it fails.
        Persistence.getInstance().resolve( "themes/Broken/broken.less" ).setInputStream( new ByteArrayInputStream( "a { color: @missing; }".getBytes() ) );
        assertEquals( THEMESERVEDSTATE.error, serve( "theme", "Broken" ) );
        // The error response is still written: it starts with an error marker and names the
        // undefined variable.
        assertTrue( css.startsWith( "#ErrorStartMarker" ) && css.contains( "@missing" ), css );
    }

    @Test
    public void userChoiceNeedsThePermissionElseConfiguration() {
        UserAccount user = new UserAccount();
        user.setValue( ThemeServerPlugin.USER_FIELD_THEMENAME, "Ivy" );
        UserManager.getInstance().setCurrentUserAccount( user );
        // The configured all-users theme is Ocean and the user's own choice is Ivy. With
        // 'themeonly' Ivy is served; with 'colorsonly' Ocean is served.
        ConfigurationManager.getInstance().getCurrent().put( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(), "Ocean" );
        ConfigurationManager.getInstance().getCurrent().put( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(), "themeonly" );
        try {
            // No request parameter, so the theme comes from the user account and the
            // configuration.
            assertEquals( THEMESERVEDSTATE.served, serve( null, null ) );
            assertTrue( css.contains( "background-color: #f4f9f4;" ), css ); // Ivy
            ConfigurationManager.getInstance().getCurrent().put( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(), "colorsonly" );
            assertEquals( THEMESERVEDSTATE.served, serve( null, null ) );
            assertTrue( css.contains( "background-color: #f0f7fa;" ), css ); // Ocean
        } finally {
            // Restores the shared user and configuration, since the other tests serve against the
            // same current configuration.
            UserManager.getInstance().setCurrentUserAccount( null );
            ConfigurationManager.getInstance().getCurrent().put( ThemeServerPlugin.KEY_ALLUSERS_THEMENAME.getKey(), null );
            ConfigurationManager.getInstance().getCurrent().put( ThemeServerPlugin.KEY_ALLUSERS_THEMEPERMISSIONS.getKey(), null );
        }
    }
}
