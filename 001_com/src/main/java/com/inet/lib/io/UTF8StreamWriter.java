package com.inet.lib.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A <code>{@linkplain Writer}</code> having an API for writing a character-based
 * UTF-8 output stream.
 */
public class UTF8StreamWriter extends Writer
    {

    private final OutputStream output;

    /**
     * A high surrogate held back until the next char shows whether it starts a pair, or 0 when
     * none is pending.
     */
    private int surrogate;

    /**
     * Create a new writer operating directly on a stream.<br>
     * The output stream will be closed with calling close on the <code>{@link UTF8StreamWriter}</code>, too.
     *
     * @param output the outputStream to write
     */
    public UTF8StreamWriter( OutputStream output )
        {
        this.output = output;
        }

    /**
     * Write a character as UTF-8 byte sequence. This requires between 1 and 4 bytes.
     *
     * @param c The character
     * @throws IOException if an error occurs
     */
    private void writeCharUtf8( int c ) throws IOException
        {
        if( c < 0x80 )
            {
            output.write( c );
            }
        else if( c < 0x800 )
            {
            output.write( 0xC0 | (c >> 6) );
            output.write( 0x80 | (c & 0x3F) );
            }
        else if( c < 0x10000 )
            {
            output.write( 0xE0 | (c >> 12) );
            output.write( 0x80 | ((c >> 6) & 0x3F) );
            output.write( 0x80 | (c & 0x3F) );
            }
        else
            {
            // Example: U+1F600 gives the bytes F0 9F 98 80.
            output.write( 0xF0 | ((c >> 18) & 0x7) );
            output.write( 0x80 | ((c >> 12) & 0x3F) );
            output.write( 0x80 | ((c >> 6) & 0x3F) );
            output.write( 0x80 | (c & 0x3F) );
            }
        }

    @Override
    public void write( int ch ) throws IOException
        {
        if( surrogate != 0 )
            {
            // A high surrogate followed by anything other than a low surrogate is written on its
            // own as a 3-byte sequence, and the new char is then handled as usual.
            if( Character.isLowSurrogate( (char)ch ) )
                {
                // combine the surrogate pair to the code point
                ch = (((surrogate & 0x3FF) << 10) | (ch & 0x3FF)) + 0x10000;
                }
            else
                {
                // A second high surrogate here is written as a plain char and is not held for
                // pairing.
                writeCharUtf8( surrogate );
                }
            surrogate = 0;
            writeCharUtf8( ch );
            }
        else if( Character.isHighSurrogate( (char)ch ) )
            {
            surrogate = ch;
            }
        else
            {
            // Casting to char keeps only the low 16 bits of the int, as Writer.write(int)
            // requires.
            writeCharUtf8( (char)ch );
            }
        }

    @Override
    public void write( char[] cbuf, int off, int len ) throws IOException
        {
        int end = off + len;
        while( off < end )
            {
            // Each char goes through write(int), so surrogate pairs are joined even when they span
            // separate write calls.
            write( cbuf[off++] );
            }
        }

    @Override
    public void write( String str, int off, int len ) throws IOException
        {
        int end = off + len;
        while( off < end )
            {
            write( str.charAt( off++ ) );
            }
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public Writer append( final CharSequence csq ) throws IOException
        {
        if( csq == null )
            {
            write( "null" );
            }
        else
            {
            append( csq, 0, csq.length() );
            }
        return this;
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public Writer append( final CharSequence csq, final int start, final int end ) throws IOException
        {
        if( csq == null )
            {
            write( "null" );
            }
        else
            {
            int s = start;
            while( s < end )
                {
                write( csq.charAt( s++ ) );
                }
            }
        return this;
        }

    @Override
    public void flush() throws IOException
        {
        // A pending high surrogate is written unpaired, so flushing between the two halves of a
        // pair splits it.
        flushSurrogate();
        output.flush();
        }

    /**
     * Write a pending high surrogate into the output stream.
     *
     * @throws IOException if an error occurs
     */
    public void flushSurrogate() throws IOException
        {
        if( surrogate != 0 )
            {
            writeCharUtf8( surrogate );
            surrogate = 0;
            }
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException
        {
        flushSurrogate();
        output.close();
        }
    }
