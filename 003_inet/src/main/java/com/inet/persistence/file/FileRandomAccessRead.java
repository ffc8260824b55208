package com.inet.persistence.file;

import com.inet.annotations.InternalApi;
import com.inet.persistence.RandomAccessRead;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Implementation that access files using a {@link RandomAccessFile}.
 */
@InternalApi
public class FileRandomAccessRead extends RandomAccessRead {

    /**
     * A single open handle, read-only. Reads and seeks share its file pointer, so concurrent use
     * needs outside synchronization.
     */
    private RandomAccessFile ra;

    /**
     * Create a new instance for access to the file.
     * 
     * @param file file to access
     * @throws FileNotFoundException If the file does not exists.
     */
    public FileRandomAccessRead( File file ) throws FileNotFoundException {
        // The file opens here and stays open until close(). Each instance holds a file descriptor,
        // so callers must close it.
        this.ra = new RandomAccessFile( file, "r" );
    }

    /**
     * Closes the file.
     * 
     *   @see java.io.RandomAccessFile#close()
     */
    @Override
    public void close() throws IOException {
        ra.close();
    }

    /**
     * The length of the file.
     * 
     * @return The length of the file in bytes
     * @see java.io.RandomAccessFile#length()
     */
    @Override
    public long length() throws IOException {
        return ra.length();
    }

  /**
   * Reads up to len bytes of data from this file into an array of bytes. This method blocks until at least one byte
   * of input is available.
   * 
   * @param b array to read the data into
   * @param off offset to start reading in the array b
   * @param len number of bytes to read
   * @see java.io.RandomAccessFile#read(byte[], int, int) 
   */
    @Override
    public int read( byte[] b, int off, int len ) throws IOException {
        // Returns the number of bytes actually read. This may be less than len, and is -1 at end
        // of file, so callers must loop.
        return ra.read( b, off, len );
    }

    /**
     * Read a single byte of data from a stream.
     * 
     * @return the next byte of data, or -1 if the end of the stream has been reached
     * @see java.io.RandomAccessFile#read()
     */
    @Override
    public int read() throws IOException {
        return ra.read();
    }

    /**
     * Set the offset from the beginning of the file at which the next read occurs.
     * 
     * @see java.io.RandomAccessFile#seek(long)
     */
    @Override
    public void seek( long pos ) throws IOException {
        // Seeking past the end is allowed. The following read then returns -1 rather than failing.
        ra.seek( pos );
    }
}
