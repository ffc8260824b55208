package com.inet.lib.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;

/**
 * A <code>{@linkplain Reader}</code> having an API for reading a character-based
 * UTF-8 input stream.<br><br>
 *
 * See also <a href="http://en.wikipedia.org/wiki/UTF-8">Wikipedia: UTF-8</a>.
 * A leading byte order mark is skipped.
 */
public class UTF8StreamReader extends Reader
    {

    private final InputStream input;

    /**
     * A pending low surrogate from a 4-byte sequence, or 0 when nothing is pending; the next read0
     * returns it first.
     */
    private int surrogate;

    /**
     * Only the very first char of the stream is checked for a byte order mark.
     */
    private boolean scanBOM = true;

    /**
     * Create a new stream reader.
     *
     * @param input the inputStream to read
     */
    public UTF8StreamReader( InputStream input )
        {
        this.input = input;
        }

    @Override
    public int read( char[] cbuf, int off, int len ) throws IOException
        {
        // count holds the starting offset, so off - count is the number of chars stored so far.
        int count = off;
        int end = off + len;
        while( off < end )
            {
            int ch = read();
            if( ch < 0 )
                {
                // A partial read returns what was read, and -1 is returned only when no char was
                // stored.
                return off > count ? off - count : -1;
                }
            cbuf[off] = (char)ch;
            off++;
            }
        return off - count;
        }

    @Override
    public int read() throws IOException
        {
        if( scanBOM )
            {
            scanBOM = false;
            int ch = read0();
            // End of stream (-1) is also returned here, since it is never U+FEFF.
            if( ch != '\uFEFF' )
                {
                return ch;
                }
            }
        return read0();
        }

    /**
     * Read the next character without any byte order mark handling.
     *
     * @return the character or -1 at the end of the stream
     * @throws IOException if an error occurs or the input is not valid UTF-8
     */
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
        // The top nibble of the lead byte selects the sequence length; nibbles 8 to 11 are
        // continuation bytes and are rejected as lead bytes.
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
                // 110x xxxx   10xx xxxx
                int char2 = readContinuationByte();
                // Example: bytes C3 A9 give ((0x03) << 6) | 0x29 = 0xE9.
                return (char)(((c & 0x1F) << 6) | ((char2 & 0x3F) << 0));
                }
            case 14:
                {
                // 1110 xxxx  10xx xxxx  10xx xxxx

                int char2 = readContinuationByte();
                int char3 = readContinuationByte();
                return (char)(((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
                }
            case 15:
                {
                // 4 byte encoding - the value does not fit in a single Java char, so we have to use
                // 2 chars with surrogates

                // 1111 0xxx  10xx xxxx  10xx xxxx  10xx xxxx
                int char2;
                int char3;
                int char4;
                // A lead byte of F8 to FF is not a valid 4-byte lead.
                if( (c & 8) != 0 )
                    {
                    throw new UTFDataFormatException( "malformed input around byte " + c );
                    }
                char2 = readContinuationByte();
                char3 = readContinuationByte();
                char4 = readContinuationByte();
                // calculate unicode value for this surrogate pair
                int result =
                    ((c & 7) << 18) | ((char2 & 0x3F) << 12) | ((char3 & 0x3F) << 6) | ((char4 & 0x3F) << 0);
                // Example: U+1F600 gives 0xF600 here, so the high part is 0xD83D and the low part
                // is 0xDE00.
                result -= 0x10000;
                surrogate = (0xdc00 | (result & 0x3FF)); // low ten bits
                return (char)((0xd800 | (result >> 10))); // high 10 bits
                }
            default:
                throw new UTFDataFormatException( "malformed input around byte " + c );
            }
        }

    /**
     * Read a continuation byte of a multi byte character and ensure that it begins with binary 10.
     *
     * @return the byte read
     * @throws IOException if an error occurs while reading
     * @throws UTFDataFormatException if the continuation byte does not have a leading 10 or the stream has ended
     */
    private int readContinuationByte() throws IOException, UTFDataFormatException
        {
        int b = input.read();
        // End of stream (-1) has all bits set, so it also fails this check and counts as malformed
        // input.
        if( (b & 0xC0) != 0x80 )
            {
            throw new UTFDataFormatException( "malformed input around byte " + b );
            }
        return b;
        }

    /**
     * The actual internal reader will be closed.
     *
     * @see java.io.Reader#close()
     */
    @Override
    public void close() throws IOException
        {
        input.close();
        }

    @Override
    public boolean ready() throws IOException
        {
        return input.available() > 0;
        }
    }
