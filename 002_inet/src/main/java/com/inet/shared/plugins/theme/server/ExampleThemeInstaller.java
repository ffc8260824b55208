/*
 * Copies a fixed set of bundled .less theme resources into a persistence directory, one
 * subdirectory per theme name. The static initializer builds the list once when the class loads.
 * installExamples walks that list, and installExample replaces each theme's subdirectory, then
 * writes each resource under the last segment of its URL path. An IOException logs the error and
 * abandons only that theme, keeping any files already written.
 */
package com.inet.shared.plugins.theme.server;

import com.inet.persistence.PersistenceEntry;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs the example themes to the persisted directory.
 */
class ExampleThemeInstaller
{
    /**
     * Pairs a theme's display name, which is also its directory name, with the resource URLs that
     * make up the theme.
     */
    static class ExampleTheme
    {
        private String name;
        private URL[] urls;

        public ExampleTheme( String name, URL... urls )
        {
            this.name = name;
            this.urls = urls;
        }

        public String getName()
        {
            return name;
        }

        public URL[] getUrls()
        {
            return urls;
        }
    }

    /**
     * Filled once by the static initializer; its order is the order of installation.
     */
    private static List<ExampleTheme> examples;

    static
    {
        examples = new ArrayList<>();
        examples.add( new ExampleTheme( "Material Blue", ExampleThemeInstaller.class.getResource( "examples/material_blue/material_blue.less" ) ) );
        examples.add( new ExampleTheme( "Bubble Tea", ExampleThemeInstaller.class.getResource( "examples/bubbletea/bubbletea.less" ) ) );
        examples.add( new ExampleTheme( "Cappuccino", ExampleThemeInstaller.class.getResource( "examples/cappuccino/cappuccino.less" ) ) );
        examples.add( new ExampleTheme( "Dark", ExampleThemeInstaller.class.getResource( "examples/dark/dark.less" ) ) );
        examples.add( new ExampleTheme( "Ivy", ExampleThemeInstaller.class.getResource( "examples/ivy/ivy.less" ) ) );
        examples.add( new ExampleTheme( "Lilac", ExampleThemeInstaller.class.getResource( "examples/lilac/lilac.less" ) ) );
        examples.add( new ExampleTheme( "Ocean", ExampleThemeInstaller.class.getResource( "examples/ocean/ocean.less" ) ) );
        examples.add( new ExampleTheme( "Silver", ExampleThemeInstaller.class.getResource( "examples/silver/silver.less" ) ) );
        examples.add( new ExampleTheme( "Wildflower", ExampleThemeInstaller.class.getResource( "examples/wildflower/wildflower.less" ) ) );
    }

    static void installExamples( PersistenceEntry examplesDir )
    {
        for( ExampleTheme theme : examples )
        {
            installExample( theme, examplesDir );
        }
    }

    private static void installExample( ExampleTheme theme, PersistenceEntry examplesDir )
    {
        // Deleting the old directory first means a reinstall also drops files that are no longer
        // listed, rather than only overwriting them.
        PersistenceEntry persistedTheme = examplesDir.resolve( theme.getName() );
        if( persistedTheme.exists() )
        {
            persistedTheme.deleteTree();
        }
        for( URL url : theme.getUrls() )
        {
            try (InputStream is = url.openConnection().getInputStream())
            {
                // For example, ".../examples/ocean/ocean.less" yields "ocean.less", stored under
                // "Ocean".
                String[] pathSegments = url.getPath().split( "/" );
                String fileName = pathSegments[pathSegments.length - 1];
                PersistenceEntry file = persistedTheme.resolve( fileName );
                file.setInputStream( is );
            }
            catch( IOException ex )
            {
                ThemeEngine.LOGGER.error( "Error installing example theme '" + theme.getName() + "':" );
                ThemeEngine.LOGGER.error( ex );
                // Returning skips the success message for this theme only; installExamples still
                // goes on to the next one.
                return;
            }
        }
        ThemeEngine.LOGGER.info( "Example theme '" + theme.getName() + "' successfully installed." );
    }

}
