package com.inet.plugin.fs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import javax.annotation.Nonnull;

/**
 * Implementation for a temporary file to export to a stream.
 */
public class VirtualFile implements ResourceFile
{

    /**
     * The name doubles as the absolute path and the path; no directory structure is modelled.
     */
    private String name;

    private long lastModified;

    private InputStream content;

    /**
     * Create a temporary file to export an stream.
     *
     * @param name the fully qualified name of the file
     * @param lastModified the last modification time of the stream
     * @param content the stream containing the content of the file
     */
    public VirtualFile( String name, long lastModified, InputStream content )
    {
        this.name = name;
        this.lastModified = lastModified;
        // The stream is returned as is by getInputStream(), so it can be read only once and every
        // caller shares its position.
        this.content = content;
    }

    /**
     * @return a new virtual file with the given name and without content
     */
    @Override
    public ResourceFile createChild( String name )
    {
        // Children have no content, so their getInputStream() always throws FileNotFoundException.
        return new VirtualFile( name, 0L, null );
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean isDirectory()
    {
        return false;
    }

    @Override
    public boolean exists()
    {
        // Always true, even without content; callers cannot rely on exists() to predict whether
        // getInputStream() succeeds.
        return true;
    }

    @Override
    public String getAbsolutePath()
    {
        return name;
    }

    @Override
    public ResourceFile[] listFiles()
    {
        return null;
    }

    @Override
    public ArchiveFile createArchiveFile() throws ZipException, IOException
    {
        // A virtual file is never treated as an archive: the returned view has no entries and
        // gives no streams.
        return new ArchiveFile()
        {
            @Override
            public String getName()
            {
                return VirtualFile.this.name;
            }

            @Override
            public InputStream getInputStream( ZipEntry entry ) throws IOException
            {
                return null;
            }

            @Override
            public ZipEntry getEntry( String name ) throws IOException
            {
                return null;
            }

            @Override
            public void close() throws IOException
            {
                // nothing
            }
        };
    }

    @Override
    public String getPath()
    {
        return name;
    }

    @Override
    public long lastModified()
    {
        return lastModified;
    }

    @Override
    @Nonnull
    public URL getURL() throws MalformedURLException
    {
        // Returns null although the method is annotated @Nonnull, so callers must still check the
        // result.
        return null;
    }

    @Override
    @Nonnull
    public InputStream getInputStream() throws FileNotFoundException
    {
        if( content == null )
        {
            throw new FileNotFoundException( "There is no content available for '" + name + "'" );
        }
        return content;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finalize() throws Throwable
    {
        // Closes the content stream when the object is collected, in case no reader closed it; a
        // close failure is ignored.
        if( content != null )
        {
            try
            {
                content.close();
            }
            catch( IOException e )
            {
                // ignore
            }
        }
    }

}
