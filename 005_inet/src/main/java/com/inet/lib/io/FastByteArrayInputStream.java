package com.inet.lib.io;

import java.io.ByteArrayInputStream;

/**
 * {@link java.io.InputStream} that reads from a byte array.
 */
public class FastByteArrayInputStream extends ByteArrayInputStream {

    /**
     * Create a stream that reads the given bytes.
     * @param buf the data to read; it is not copied
     */
    public FastByteArrayInputStream( byte[] buf ) {
        // The array is not copied, so changes to it before it is read show up in the stream.
        super( buf );
    }
}
