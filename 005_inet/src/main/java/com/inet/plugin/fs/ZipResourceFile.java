package com.inet.plugin.fs;

import com.inet.lib.util.IOFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A file within a ZIP file.
 * 
 */
public class ZipResourceFile implements ResourceFile
{

    private ZipFile zipFile;

    private ZipEntry entry;

    /**
     * @param zipFile the ZIP file containing the resource
     * @param pathname the path of the resource within the ZIP file
     */
    public ZipResourceFile( ZipFile zipFile, String pathname )
    {
        // Resolves the path right away to an existing entry, a synthetic folder entry or an empty
        // placeholder.
        this( zipFile, createZipEntry( zipFile, pathname ) );
    }

    private ZipResourceFile( ZipFile zipFile, ZipEntry entry )
    {
        super();
        this.zipFile = zipFile;
        this.entry = entry;
    }

    // create a fake zip entry if the file does not exists in the ZIP
    // if the entry is used as folder, it will accept an "/" at the end. Otherwise an empty zip
    // entry
    @Nonnull
    private static ZipEntry createZipEntry( ZipFile zipFile, String pathname )
    {
        String folder = pathname;
        // the folder is done with a trailing "/"
        if( !folder.endsWith( "/" ) )
        {
            folder += '/';
        }
        // Linear scan over all entries; an exact match wins only if it appears before any entry
        // inside the folder.
        for( Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); )
        {
            ZipEntry next = entries.nextElement();
            String name = next.getName();
            if( name.equals( pathname ) )
            {
                // the zip entry exists
                return next;
            }
            if( name.startsWith( folder ) )
            {
                // the folder is done with a trailing "/"
                return new ZipEntry( folder );
            }
        }
        return new ZipEntry( pathname );
    }

    /**
     * Try to create a ZIP file from a path. The path is parsed from the end to the root until a file is found.
     * 
     * @param path potentially within a ZIP.
     * @return the resource within the ZIP or null
     */
    @Nullable
    public static ZipResourceFile create( String path )
    {
        try
        {
            // The path is made canonical first so ".." and links are resolved before walking up to
            // the archive file.
            File file = new File( path ).getCanonicalFile();
            String absolutePath = file.getPath();
            do
            {
                // The deepest existing part is taken as the archive; the rest, e.g. "doc.zip" plus
                // "img/a.png", is the inner path.
                if( file.exists() )
                {
                    ZipFile zipFile = new ZipFile( file );
                    // The separator is normalised to '/' because entry names in a ZIP always use
                    // forward slashes.
                    String relPath = absolutePath.length() > file.getPath().length() ? absolutePath.substring( file.getPath().length() + 1 ).replace( '\\', '/' ) : "";
                    return new ZipResourceFile( zipFile, relPath );
                }
                file = file.getParentFile();
            }
            while( file != null );
        }
        catch( IOException ioe )
        {
            // not a readable ZIP file
        }
        return null;
    }

    @Override
    public ResourceFile createChild( String name )
    {
        String parentName = entry.getName();
        if( !parentName.endsWith( "/" ) && parentName.length() > 0 )
        {
            parentName += '/';
        }
        parentName += name;
        int i;
        // Collapses "x/../" sequences, e.g. "a/b/../c" becomes "a/c"; a leading "/../" at index 0
        // is left untouched.
        while( ( i = parentName.indexOf( "/../" ) ) > 0 )
        {
            int j = parentName.lastIndexOf( '/', i - 1 );
            parentName = parentName.substring( 0, j + 1 ) + parentName.substring( i + 4, parentName.length() );
        }
        // handle "/.." at the end of the file path
        if( parentName.endsWith( "/.." ) )
        {
            // A trailing "/.." removes the last segment, e.g. "a/b/.." becomes "a/".
            i = parentName.length() - 3;
            int j = parentName.lastIndexOf( '/', i - 1 );
            parentName = parentName.substring( 0, j + 1 );
        }
        return new ZipResourceFile( zipFile, parentName );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        String name = entry.getName();
        int i = name.lastIndexOf( '/' );
        // For folder names with a trailing slash, the last segment without the slash is returned,
        // e.g. "a/b/" gives "b".
        if( name.length() > 1 && i == name.length() - 1 )
        {
            int j = name.lastIndexOf( '/', i - 1 );
            if( j >= 0 )
            {
                return name.substring( j + 1, i );
            }
            return name.substring( 0, i );
        }
        return name.substring( i + 1 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDirectory()
    {
        return entry.isDirectory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists()
    {
        String pathname = getPath();
        String folder = pathname;
        // the folder is done with a trailing "/"
        if( !folder.endsWith( "/" ) )
        {
            folder += '/';
        }
        // Same rule as createZipEntry: true for an exact entry or for any entry under the path as
        // a folder.
        for( Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); )
        {
            ZipEntry next = entries.nextElement();
            String name = next.getName();
            if( name.equals( pathname ) )
            {
                // the zip entry exists
                return true;
            }
            if( name.startsWith( folder ) )
            {
                // the folder is done with a trailing "/"
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAbsolutePath()
    {
        return zipFile.getName() + '/' + entry.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResourceFile[] listFiles()
    {
        if( !isDirectory() )
        {
            return null;
        }
        String name = getPath();
        // The root is written "/" but entry names have no leading slash, so it is matched as the
        // empty prefix.
        if( name.equals( "/" ) )
        {
            name = "";
        }
        int nameLength = name.length();
        HashSet<ResourceFile> list = new HashSet<ResourceFile>();
        for( Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); )
        {
            ZipEntry next = entries.nextElement();
            String nextName = next.getName();
            // Only names strictly longer than the prefix count, so the folder itself is not listed
            // as its own child.
            if( nextName.length() > nameLength && nextName.startsWith( name ) )
            {
                // Deeper entries are reduced to their first sub folder; the set removes duplicates
                // since equality is by path.
                int i = nextName.indexOf( '/', nameLength + 1 );
                if( i < 0 )
                {
                    list.add( new ZipResourceFile( zipFile, next ) );
                }
                else
                {
                    list.add( new ZipResourceFile( zipFile, nextName.substring( 0, i + 1 ) ) );
                }
            }
        }
        return list.toArray( new ResourceFile[list.size()] );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArchiveFile createArchiveFile() throws ZipException, IOException
    {
        return new ZipArchiveFile( zipFile, entry );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        return entry.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long lastModified()
    {
        return entry.getTime();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return getAbsolutePath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return getPath().hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        if( obj == null )
        {
            return false;
        }
        if( getClass() != obj.getClass() )
        {
            return false;
        }
        return getPath().equals( ( (ZipResourceFile)obj ).getPath() );
    }

    @Override
    public URL getURL() throws MalformedURLException
    {
        // Builds a "jar:" URL of the form file-URL "!/" entry name, as used by the JAR URL
        // handler.
        return new URL( "jar", null, IOFunctions.getFileURL( zipFile.getName() ) + "!/" + entry.getName() );
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException
    {
        try
        {
            InputStream stream = zipFile.getInputStream( entry );
            if( stream == null )
            {
                throw new FileNotFoundException( getAbsolutePath() );
            }
            return stream;
        }
        catch( IOException ex )
        {
            // Any read error is reported as FileNotFoundException to match the interface, keeping
            // the original as cause.
            FileNotFoundException fnfe = new FileNotFoundException( ex.getMessage() );
            fnfe.initCause( ex );
            throw fnfe;
        }
    }
}
