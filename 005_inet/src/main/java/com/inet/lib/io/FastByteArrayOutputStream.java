package com.inet.lib.io;

import java.io.ByteArrayOutputStream;

/**
 * {@link java.io.OutputStream} that collects the written bytes in memory; {@link #toByteArray()} returns them.
 */
public class FastByteArrayOutputStream extends ByteArrayOutputStream {
}
