/*
 * Builds plugin zips in memory and writes them to a JUnit temporary folder, where a fresh
 * ServerPluginManager loads them. Each zip holds a plugin.properties and a server.jar containing
 * the compiled test plugin class. The tests check which plugins stay loaded once the allow list,
 * the required server version and dependencies are applied. They also check that the higher
 * version of one id wins and that plugins are found in a folder inside an outer zip. A
 * StringBuilder registered by the loaded plugin is read back and must read 'registered,
 * initialized'.
 */
package com.inet.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.inet.plugin.fs.ZipResourceFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testplugin.SamplePlugin;

class ServerPluginManagerTest {

    @TempDir
    Path dir;

    /** a plugin zip with the given plugin.properties and a server.jar that holds testplugin.SamplePlugin */
    static byte[] pluginZip( String properties ) throws IOException {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        // The class bytes come from the test class path, so the jar holds exactly the class
        // compiled for these tests.
        try( ZipOutputStream zip = new ZipOutputStream( jar ); InputStream in = SamplePlugin.class.getResourceAsStream( "SamplePlugin.class" ) ) {
            zip.putNextEntry( new ZipEntry( "testplugin/SamplePlugin.class" ) );
            in.transferTo( zip );
        }
        // Every zip names the same entry point, so only the given properties differ between
        // plugins.
        return zip( "plugin.properties", ( properties + "\nentrypoint=testplugin.SamplePlugin\n" ).getBytes(), "server.jar", jar.toByteArray() );
    }

    /**
     * Arguments come in pairs of entry name (String) and content (byte[]), written in that order.
     */
    static byte[] zip( Object... namesAndContents ) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try( ZipOutputStream zip = new ZipOutputStream( out ) ) {
            for( int i = 0; i < namesAndContents.length; i += 2 ) {
                zip.putNextEntry( new ZipEntry( (String)namesAndContents[i] ) );
                zip.write( (byte[])namesAndContents[i + 1] );
            }
        }
        return out.toByteArray();
    }

    private ServerPluginManager init( String... allowed ) {
        ServerPluginManager manager = new ServerPluginManager();
        manager.setPluginDir( dir.toString() );
        // No arguments give a null allow list, so every plugin found may load.
        manager.setAllowedPlugins( allowed.length == 0 ? null : allowed );
        // 14 is the server version that requiredServerVersion is checked against, as the plugin
        // requiring 15 shows.
        manager.init( 14, null );
        return manager;
    }

    @Test
    void registersAndInitsPluginFromZip() throws IOException {
        Files.write( dir.resolve( "sample.zip" ), pluginZip( "id=sample" ) );
        ServerPluginManager manager = init();
        assertArrayEquals( new String[] { "sample" }, manager.getLoadedPlugins() );
        assertEquals( "registered, initialized", manager.get( StringBuilder.class ).get( 0 ).toString() );
    }

    @Test
    void dropsPluginsNotAllowedTooNewOrMissingDependency() throws IOException {
        Files.write( dir.resolve( "a.zip" ), pluginZip( "id=ok\ndependencies=newer;other" ) );
        Files.write( dir.resolve( "b.zip" ), pluginZip( "id=newer\nrequiredServerVersion=15" ) );
        Files.write( dir.resolve( "c.zip" ), pluginZip( "id=other" ) );
        // 'plain' requires exactly 14 and still loads, so a required version equal to the server's
        // is accepted.
        Files.write( dir.resolve( "d.zip" ), pluginZip( "id=plain\nrequiredServerVersion=14" ) );
        ServerPluginManager manager = init( "ok", "newer", "plain" );
        // "other" is not allowed, "newer" needs server 15, so "ok" misses both of its dependencies
        assertArrayEquals( new String[] { "plain" }, manager.getLoadedPlugins() );
    }

    @Test
    void higherVersionWinsWhateverTheFileOrder() throws IOException {
        // The higher version sits in the file that comes first by name, so the winner is not
        // simply the last file read.
        Files.write( dir.resolve( "a.zip" ), pluginZip( "id=sample\nversion=2.0" ) );
        Files.write( dir.resolve( "b.zip" ), pluginZip( "id=sample\nversion=1.5" ) );
        assertEquals( 2.0f, init().getPluginDescription( "sample" ).getVersion() );
    }

    @Test
    void loadsPluginsFolderInsideZip() throws IOException {
        Path outer = dir.resolve( "bundle.zip" );
        Files.write( outer, zip( "readme.txt", "x".getBytes(), "plugins/sample.zip", pluginZip( "id=sample" ) ) );
        ServerPluginManager manager = new ServerPluginManager();
        // The plugin folder is a ZipResourceFile path into the outer zip, so plugins/sample.zip is
        // read as a zip nested in a zip; readme.txt lies outside that folder.
        manager.setPluginDir( ZipResourceFile.create( outer + "/plugins" ) );
        manager.init( -1, null );
        assertEquals( Arrays.asList( "sample" ), Arrays.asList( manager.getLoadedPlugins() ) );
        assertEquals( "registered, initialized", manager.get( StringBuilder.class ).get( 0 ).toString() );
    }
}
