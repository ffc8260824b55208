/*
 * Opens a ZIP file on disk as a java.util.zip.ZipFile and passes each ArchiveFile call straight to
 * it, so names, entry lookups and entry streams come from that one open file. The file stays open
 * from construction until close is called.
 */
package com.inet.plugin.fs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Access to a known file archive.
 * 
 */
class FileArchiveFile implements ArchiveFile
{

    private ZipFile zip;

    /**
     * ZipFile throws ZipException here if the file is not a valid ZIP archive.
     */
    FileArchiveFile( File file ) throws ZipException, IOException
    {
        zip = new ZipFile( file );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return zip.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ZipEntry getEntry( String name )
    {
        // ZipFile returns null when no entry has this name.
        return zip.getEntry( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException
    {
        zip.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getInputStream( ZipEntry entry ) throws IOException
    {
        return zip.getInputStream( entry );
    }
}
