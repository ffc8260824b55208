/*
 * Copies a fixed set of bundled theme resources into one subfolder per theme inside a themes
 * directory, but only when the newest resource modification time differs from the time stored on a
 * ".lastupdate" marker file. installExampleThemes finds the newest last-modified time across all
 * resource URLs and compares it with the marker at whole-second precision. On a difference it
 * calls installExampleTheme for each theme and then stamps the marker with that time.
 * installExampleTheme deletes any existing folder of the theme's name, recreates it, and copies
 * each URL's content into it. The static list is filled once at class load and read by both
 * methods.
 */
package com.inet.shared.plugins.theme.server;

import com.inet.lib.util.IOFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs the example themes into the theme folder.
 *
 */
class ExampleThemes
{

    /**
     * An Example theme to install
     */
    static class ExampleTheme
    {
        private String name;

        /**
         * Each URL is copied into the theme folder under the last segment of its path; the varargs
         * array is stored as given.
         */
        private URL[] urls;

        public ExampleTheme( String name, URL... urls )
        {
            this.name = name;
            this.urls = urls;
        }

        /**
         * @return the name
         */
        public String getName()
        {
            return name;
        }

        /**
         * @return the urls
         */
        public URL[] getUrls()
        {
            return urls;
        }
    }

    /**
     * The names become folder names under the themes folder, so two entries with the same name
     * would share one folder, with the later install deleting the earlier one.
     */
    private static List<ExampleTheme> exampleThemes = new ArrayList<>();
    static
    {
        exampleThemes.add( new ExampleTheme( "Material Blue", ExampleThemes.class.getResource( "examples/material_blue/material_blue.less" ) ) );
        exampleThemes.add( new ExampleTheme( "Bubble Tea", ExampleThemes.class.getResource( "examples/bubbletea/bubbletea.less" ) ) );
        exampleThemes.add( new ExampleTheme( "Cappuccino", ExampleThemes.class.getResource( "examples/cappuccino/cappuccino.less" ) ) );
        exampleThemes.add( new ExampleTheme( "Dark", ExampleThemes.class.getResource( "examples/dark/dark.less" ) ) );
        exampleThemes.add( new ExampleTheme( "Ivy", ExampleThemes.class.getResource( "examples/ivy/ivy.less" ) ) );
        exampleThemes.add( new ExampleTheme( "Lilac", ExampleThemes.class.getResource( "examples/lilac/lilac.less" ) ) );
        exampleThemes.add( new ExampleTheme( "Ocean", ExampleThemes.class.getResource( "examples/ocean/ocean.less" ) ) );
        exampleThemes.add( new ExampleTheme( "Silver", ExampleThemes.class.getResource( "examples/silver/silver.less" ) ) );
        exampleThemes.add( new ExampleTheme( "Wildflower", ExampleThemes.class.getResource( "examples/wildflower/wildflower.less" ) ) );
    }

    /**
     * Install the example themes if the resources have changed since the last installation
     *
     * @param themesFolder theme folder
     */
     static void installExampleThemes( File themesFolder )
    {
         if (!themesFolder.isDirectory())
         {
             ThemeEngine.LOGGER.error("Theme folder not available: " + themesFolder);
             return; // we do not have any themes folder, stop here
         }
         // Stays 0 if every connection fails or reports no date.
         long maxLastModified = 0;
         for (ExampleTheme exampleTheme : exampleThemes)
         {
             URL[] urls = exampleTheme.getUrls();
             if( urls != null )
             {
                 for( URL url : urls )
                 {
                     try
                     {
                         // URLConnection.getLastModified returns 0 when the date is unknown, so
                         // such a resource never raises the maximum.
                         maxLastModified = Math.max(maxLastModified, url.openConnection().getLastModified());
                     }
                     catch( IOException e )
                     {
                         ThemeEngine.LOGGER.error( e );
                     }
                 }
             }
         }
         // install only if the resources have changed since the last update
         File updateFile = new File( themesFolder, ".lastupdate" );
         // Compares in whole seconds because file systems may store modification times at coarser
         // precision: 5123 ms becomes 5, which matches a marker read back as 5000 ms.
         maxLastModified = maxLastModified / 1000;
         // A missing marker reports 0, so any nonzero maximum triggers installation; if the
         // maximum is also 0, nothing is installed.
         if (maxLastModified != updateFile.lastModified()/1000)
         {
             for (ExampleTheme exampleTheme : exampleThemes)
             {
                 installExampleTheme(exampleTheme, themesFolder);
             }
             // The marker must exist before its timestamp can be set, because File.setLastModified
             // on a missing file does nothing and returns false.
             if (!updateFile.isFile())
             {
                 try
                 {
                    updateFile.createNewFile();
                }
                catch( IOException e )
                {
                    ThemeEngine.LOGGER.error(e);
                }
             }
             // The marker is stamped even when some themes failed, because installExampleTheme
             // logs its errors and returns instead of throwing.
             updateFile.setLastModified( maxLastModified*1000 );
         }
    }

    private static void installExampleTheme( ExampleTheme exampleTheme, File themesFolder )
    {
        // The display name is used directly as the folder name, e.g. "Material Blue".
        File themeFolder = new File( themesFolder, exampleTheme.getName() );
        if( themeFolder.isDirectory() )
        {
            try
            {
                // remove the existing theme folder with all its contents
                Files.walkFileTree( themeFolder.toPath(), new SimpleFileVisitor<Path>()
                {

                    @Override
                    public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) throws IOException
                    {
                        // Files are removed as they are visited, which leaves each directory empty
                        // by the time postVisitDirectory runs.
                        Files.deleteIfExists( file );
                        return super.visitFile( file, attrs );
                    }

                    @Override
                    public FileVisitResult postVisitDirectory( Path dir, IOException exc ) throws IOException
                    {
                        // Runs after all of the directory's entries are deleted, so the directory
                        // can be removed; the theme folder itself is the last directory removed.
                        Files.deleteIfExists( dir );
                        return super.postVisitDirectory( dir, exc );
                    }

                } );
            }
            catch( IOException e )
            {
                ThemeEngine.LOGGER.error( "A theme folder with the name '" + exampleTheme.getName() + "' could not be cleaned." );
                ThemeEngine.LOGGER.error( e );
                // Skips this theme entirely; a partly deleted folder may remain.
                return;
            }
        }
        // mkdir creates only the last level and returns false if the folder still exists, which
        // leads to the else branch.
        if (themeFolder.mkdir())
        {
            for (URL url : exampleTheme.getUrls())
            {
                InputStream input = null;
                OutputStream output = null;
                try
                {
                    URLConnection urlConnection = url.openConnection();
                    input = urlConnection.getInputStream();
                    // The file name is the last path segment, e.g. ".../examples/dark/dark.less"
                    // gives "dark.less"; two URLs with the same final segment would overwrite each
                    // other.
                    String[] split = url.getPath().split( "/" );
                    String fileName = split[split.length - 1];
                    output = new FileOutputStream(new File(themeFolder, fileName));
                    IOFunctions.copyData( input, output );
                }
                catch( IOException e )
                {
                    ThemeEngine.LOGGER.error( "Error installing example theme '" + exampleTheme.getName() + "':" );
                    ThemeEngine.LOGGER.error( e );
                    // Stops copying the remaining URLs and skips the success log; the finally
                    // block still closes both streams.
                    return;
                }
                finally
                {
                    // Close failures are swallowed so they neither replace the logged copy error
                    // nor stop the other stream from being closed.
                    if (output != null)
                    {
                        try
                        {
                            output.close();
                        }
                        catch( IOException e )
                        {
                            // ignore
                        }
                    }
                    if( input != null )
                    {
                        try
                        {
                            input.close();
                        }
                        catch( IOException ignore )
                        {
                            // ignore
                        }
                    }
                }
            }
        }
        else
        {
            ThemeEngine.LOGGER.error( "A theme folder with the name '" + exampleTheme.getName() + "' could not be created." );
            return;
        }
        // Reached only when every URL of the theme was copied.
        ThemeEngine.LOGGER.info( "Example theme '" + exampleTheme.getName() + "' successfully installed." );
    }
}
