package com.inet.persistence;

import java.io.Closeable;
import java.io.IOException;

/**
 * Random read access to the data of a persistence entry.
 */
public abstract class RandomAccessRead implements Closeable {

    /**
     * The length of the data.
     *
     * @return the length in bytes
     * @throws IOException if an I/O error occurs
     */
    public abstract long length() throws IOException;

    /**
     * Reads up to len bytes into the array b.
     *
     * @param b array to read the data into
     * @param off offset to start in the array b
     * @param len maximum number of bytes to read
     * @return the number of bytes read, or -1 at the end of the data
     * @throws IOException if an I/O error occurs
     */
    public abstract int read( byte[] b, int off, int len ) throws IOException;

    /**
     * Reads a single byte.
     *
     * @return the next byte, or -1 at the end of the data
     * @throws IOException if an I/O error occurs
     */
    public abstract int read() throws IOException;

    /**
     * Sets the offset from the beginning of the data at which the next read occurs.
     *
     * @param pos the new offset
     * @throws IOException if an I/O error occurs
     */
    public abstract void seek( long pos ) throws IOException;
}
