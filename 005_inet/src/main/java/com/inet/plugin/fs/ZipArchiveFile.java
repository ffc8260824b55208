/*
 * Reads a ZIP stored as an entry inside another ZIP through a forward-only ZipInputStream. One
 * shared stream and its current entry serve all calls. getEntry scans ahead, and at the end of the
 * stream it reopens the inner archive from the outer ZIP. getInputStream moves that same stream to
 * the requested entry and returns it, so a returned stream is only valid until the next lookup.
 */
package com.inet.plugin.fs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Access to an archive in another archive.
 * 
 */
class ZipArchiveFile implements ArchiveFile
{

    private ZipFile zip;

    private ZipEntry mainEntry;

    private ZipInputStream zipStream;

    /**
     * The entry the shared stream currently sits on; null until the first lookup.
     */
    private ZipEntry entry;

    ZipArchiveFile( ZipFile zip, ZipEntry mainEntry ) throws IOException, FileNotFoundException
    {
        this.zip = zip;
        this.mainEntry = mainEntry;

        InputStream is = zip.getInputStream( mainEntry );
        if( is == null )
        {
            throw new FileNotFoundException( zip.getName() + '/' + mainEntry.getName() );
        }
        zipStream = new ZipInputStream( is );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return mainEntry.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ZipEntry getEntry( String name ) throws IOException
    {
        String oldEntryName = entry == null ? null : entry.getName();
        if( name.equals( oldEntryName ) )
        {
            return entry;
        }
        // scan forward through the stream, restarting at the beginning once, until the entry is found
        while( true )
        {
            // Each call moves the stream past the previous entry's data.
            entry = zipStream.getNextEntry();
            if( entry == null )
            {
                zipStream.close();
                InputStream is = zip.getInputStream( mainEntry );
                zipStream = new ZipInputStream( is );
                entry = zipStream.getNextEntry();
                // With no earlier position, the first pass already covered every entry. For
                // entries A, B, C and a request for X, the scan reads A, B, C, reaches the end,
                // reopens, reads A and returns null.
                if( oldEntryName == null )
                {
                    return null;
                }
            }
            String nextName = entry.getName();
            if( nextName.equals( name ) )
            {
                return entry;
            }
            // Coming back to the starting entry means one full cycle. From B, a request for X
            // reads C, reaches the end, reopens, reads A, then reads B and returns null.
            if( nextName.equals( oldEntryName ) )
            {
                return null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException
    {
        zipStream.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getInputStream( ZipEntry entry ) throws IOException
    {
        // This is an identity check against the entry that the last getEntry call returned.
        if( entry == this.entry )
        {
            return zipStream;
        }
        entry = getEntry( entry.getName() );
        if( entry != null )
        {
            return zipStream;
        }
        return null;
    }
}
