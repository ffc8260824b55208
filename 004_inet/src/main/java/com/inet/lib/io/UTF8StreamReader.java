package com.inet.lib.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;

/**
 * Decodes byte array in UTF-8 format. This has the advantage that we can easily determine if data is a valid UTF-8.
 */
public class UTF8StreamReader extends Reader
{
    private final InputStream input;
    /**
     * Low surrogate held back from a four-byte sequence, 0 when none is pending.
     */
    private int surrogate;
    /**
     * True until the first character is read; cleared there so a byte order mark is dropped only
     * at the very start.
     */
    private boolean scanBOM;

    public UTF8StreamReader( InputStream input )
    {
        this( input, true );
    }

    public UTF8StreamReader( InputStream input, boolean scanForBOM )
    {
        this.input = input;
        this.scanBOM = scanForBOM;
    }

    public int read( char buf[], int offset, int length ) throws IOException
    {
        int initialOffset = offset;
        int last = offset + length;
        while( offset < last )
        {
            int ch = read();
            if( ch < 0 )
            {
                // Returns the count read so far if end of stream comes mid-buffer; -1 only if
                // nothing was read.
                return offset > initialOffset ? offset - initialOffset : -1;
            }
            buf[offset] = (char)ch;
            offset++;
        }
        return offset - initialOffset;
    }

    public int read() throws IOException
    {
        if( scanBOM )
        {
            scanBOM = false;
            int ch = read0();
            // A leading U+FEFF is dropped and the next character returned in its place.
            if( ch != 0xFEFF )
            {
                return ch;
            }
        }
        return read0();
    }

    private int read0() throws IOException
    {
        if( surrogate != 0 )
        {
            int temp = surrogate;
            surrogate = 0;
            return temp;
        }

        int c = input.read();
        if( c < 0 )
        {
            return -1;
        }

        // The high nibble gives the sequence length; 8 to 11 are stray continuation bytes and fall
        // through to the exception.
        switch( c >> 4 )
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // 0xxxxxxx
                return c;
            case 12:
            case 13:
            {
                // 110x xxxx 10xx xxxx
                int char2 = readContinuationByte();
                return (char)( ( c & 0x1F ) << 6 | char2 & 0x3F );
            }
            case 14:
            {
                // 1110 xxxx 10xx xxxx 10xx xxxx
                int char2 = readContinuationByte();
                int char3 = readContinuationByte();
                return (char)( ( c & 0x0F ) << 12 | ( char2 & 0x3F ) << 6 | ( char3 & 0x3F ) << 0 );
            }
            case 15:
            {
                if( ( c & 8 ) != 0 )
                {
                    throw new UTFDataFormatException( "malformed input around byte " + c);
                }
                // 1111 0xxx 10xx xxxx 10xx xxxx 10xx xxxx
                int char2 = readContinuationByte();
                int char3 = readContinuationByte();
                int char4 = readContinuationByte();
                int result = ( ( c & 0x07 ) << 18 | ( char2 & 0x3F ) << 12 | ( char3 & 0x3F ) << 6 | ( char4 & 0x3F ) << 0 );
                // Code points above U+FFFF become a UTF-16 pair, for example U+1F600: 0xF600 gives
                // high 0xD83D now and low 0xDE00 on the next read.
                result -= 0x10000;
                surrogate = 0xDC00 | result & 0x3ff;
                return (char)( 0xD800 | result >> 10 );
            }
        }
        throw new UTFDataFormatException( "malformed input around byte " + c );
    }

    /**
     * read the next byte and check if it is a valid UTF-8 continuation byte 10xx xxxx.
     *
     * @return the byte read from the stream
     * @throws IOException if reading from the stream failed
     * @throws UTFDataFormatException if no valid UTF-8 continuation byte is found
     */
    private int readContinuationByte() throws IOException, UTFDataFormatException
    {
        int b = input.read();
        // End of stream, -1, fails this test too, so a truncated sequence is reported as
        // malformed.
        if( ( b & 0xC0 ) != 0x80 )
        {
            throw new UTFDataFormatException( "malformed input around byte " + b );
        }
        return b;
    }

    public void close() throws IOException
    {
        input.close();
    }

    public boolean ready() throws IOException
    {
        // Counts bytes, not characters, and ignores a pending low surrogate.
        return input.available() > 0;
    }

}
