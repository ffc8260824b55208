/*
 * Wraps a java.io.File so that a file-system path can be used through the ResourceFile interface,
 * with each method passing on to the matching File call. Children and listed entries are wrapped
 * the same way, so a folder tree can be walked as ResourceFile objects.
 */
package com.inet.plugin.fs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipException;

import javax.annotation.Nonnull;

/**
 * A resource that is a file or folder on the file system.
 */
public class FileResourceFile implements ResourceFile
{

    /**
     * Fixed for the life of the object; the path need not exist.
     */
    private final File file;

    /**
     * @param pathname the path of the file or folder
     */
    public FileResourceFile( String pathname )
    {
        this( new File( pathname ) );
    }

    /**
     * @param file the file or folder
     */
    private FileResourceFile( File file )
    {
        this.file = file;
    }

    @Override
    public ResourceFile createChild( String name )
    {
        // The child path is built even if this folder or the child does not exist.
        return new FileResourceFile( new File( file, name ) );
    }

    @Override
    public String getName()
    {
        return file.getName();
    }

    @Override
    public boolean isDirectory()
    {
        return file.isDirectory();
    }

    @Override
    public boolean exists()
    {
        return file.exists();
    }

    @Override
    public String getAbsolutePath()
    {
        return file.getAbsolutePath();
    }

    @Override
    public ResourceFile[] listFiles()
    {
        File[] files = file.listFiles();
        // File.listFiles gives null if this is not a folder or cannot be read, and callers get
        // that null rather than an empty array.
        if( files == null )
        {
            return null;
        }
        ResourceFile[] result = new ResourceFile[files.length];
        for( int i = 0; i < files.length; i++ )
        {
            result[i] = new FileResourceFile( files[i] );
        }
        return result;
    }

    @Override
    public ArchiveFile createArchiveFile() throws ZipException, IOException
    {
        return new FileArchiveFile( file );
    }

    @Override
    public String getPath()
    {
        return file.getPath();
    }

    @Override
    public long lastModified()
    {
        return file.lastModified();
    }

    @Override
    @Nonnull
    public URL getURL() throws MalformedURLException
    {
        // Going through toURI gives a file: URL with characters such as spaces escaped.
        return file.toURI().toURL();
    }

    @Override
    @Nonnull
    public InputStream getInputStream() throws FileNotFoundException
    {
        // The caller owns the stream and must close it; a missing file or a folder throws
        // FileNotFoundException.
        return new FileInputStream( file );
    }
}
