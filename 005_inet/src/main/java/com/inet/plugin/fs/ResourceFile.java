package com.inet.plugin.fs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipException;

import javax.annotation.Nonnull;

/**
 * Interface for all 'files'. It can be a file on file system, a file within
 * an archive, an URL resource or any other virtual resource.
 */
public interface ResourceFile
{

    /**
     * Creates a new resource with the name relative to this one.
     *
     * @param name of the new resource file
     * @return the new resource file. Never null.
     */
    public ResourceFile createChild( String name );

    /**
     * @return A text description of this file.
     */
    public String getName();

    /**
     * @return True if this file reflects an folder.
     */
    public boolean isDirectory();

    /**
     * @return True if this file currently exists.
     */
    public boolean exists();

    /**
     * @return A text description of the absolute path representing this file.
     */
    public String getAbsolutePath();

    /**
     * Lists all sub files and folders if this is a folder.
     *
     * @return all sub files an folders or null if this resource is not a folder.
     */
    public ResourceFile[] listFiles();

    /**
     * Create an access to a archive file within the given resource. If this
     * resource is not an archive an {@link ZipException} will be thrown.
     *
     * @return an object to access the content of the archive.
     * @throws ZipException is the resource does not represent an archive.
     * @throws IOException forwards any IO related problems.
     */
    public ArchiveFile createArchiveFile() throws ZipException, IOException;

    /**
     * Get the name of this resource including the full path as far as available.
     *
     * @return the full path of the resource.
     */
    public String getPath();

    /**
     * Get the time of the last modification of this resource.
     *
     * @return the modified time.
     */
    public long lastModified();

    /**
     * Get an URL to identify and access this resource, if possible.
     *
     * @return the URL to identify or null.
     * @throws MalformedURLException if no valid URL can be created
     */
    @Nonnull
    public URL getURL() throws MalformedURLException;

    /**
     * Get am stream to access the content of this resource.
     *
     * @return the stream to read the resources content
     * @throws FileNotFoundException if the resource is not available
     */
    @Nonnull
    public InputStream getInputStream() throws FileNotFoundException;

}
