/*
 * Writes characters to an output stream through a writer picked on first use: getOut builds it
 * once from the reader's isOldDecoding result, and every write, append, flush and close delegates
 * to it. The choice is fixed at that first call, so the reader must already be in the state that
 * decides the encoding before anything is written.
 */
package com.inet.lib.json;

import com.inet.lib.io.UTF8StreamWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Wrapper for EncodedReader to create output the appropriate instance between UTF8Stream and OldJson.
 */
public class LazyEncodedWriter extends Writer {

    /**
     * Consulted only once, when the delegate writer is first created.
     */
    private EncodedReader reader;
    private OutputStream out;
    private Writer writer;

    /**
     * Create a new instance,
     *
     * @param reader the reader to select the instance
     * @param out    the output stream
     */
    public LazyEncodedWriter( EncodedReader reader, OutputStream out ) {
        this.reader = reader;
        this.out = out;
    }

    private Writer getOut() {
        if( writer == null ) {
            // Checked at first output rather than in the constructor; true selects
            // UTF8StreamWriter, otherwise EncodedWriter wraps the same stream.
            writer = reader.isOldDecoding() ? new UTF8StreamWriter( out ) : new EncodedWriter( out );
        }
        return writer;
    }

    @Override
    public void write( int c ) throws IOException {
        getOut().write( c );
    }

    @Override
    public void write( char[] cbuf ) throws IOException {
        getOut().write( cbuf );
    }

    @Override
    public void write( char[] cbuf, int off, int len ) throws IOException {
        getOut().write( cbuf, off, len );
    }

    @Override
    public void write( String str ) throws IOException {
        getOut().write( str );
    }

    @Override
    public void write( String str, int off, int len ) throws IOException {
        getOut().write( str, off, len );
    }

    @Override
    public Writer append( CharSequence csq ) throws IOException {
        return getOut().append( csq );
    }

    @Override
    public Writer append( CharSequence csq, int start, int end ) throws IOException {
        return getOut().append( csq, start, end );
    }

    @Override
    public Writer append( char c ) throws IOException {
        return getOut().append( c );
    }

    @Override
    public void flush() throws IOException {
        getOut().flush();
    }

    @Override
    public void close() throws IOException {
        // If nothing was written yet, this still creates the writer and then closes it.
        getOut().close();
    }

}
