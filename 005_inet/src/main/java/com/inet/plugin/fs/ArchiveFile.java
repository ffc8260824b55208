package com.inet.plugin.fs;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
 * Interface to access the content of an archive.
 */
public interface ArchiveFile
{

    /**
     * @return A text description of this file.
     */
    public String getName();

    /**
     * Get the entry within the archive.
     *
     * @param name of an file within the archive
     * @return the entry representing the file or null if the entry is not available in this archive.
     * @throws IOException forwards any IO related problems.
     */
    public ZipEntry getEntry( String name ) throws IOException;

    /**
     * Closes this archive file.
     * @throws IOException if closing fails.
     */
    public void close() throws IOException;

    /**
     * Get a stream to access the content of an file within the archive.
     *
     * @param entry representing the file (see getEntry())
     * @return the stream to read the content or null if the file is not available.
     * @throws IOException forwards any IO related problems.
     */
    public InputStream getInputStream( ZipEntry entry ) throws IOException;

}
