/*
 * Writes chars to a byte stream as UTF-8 in the two forms that EncodedReader decodes. By default
 * each char is XORed with a key, which starts at START_XOR and then becomes the low byte of the
 * previous plain char. In old mode all text is buffered and written only on flush, in reverse
 * order with each char raised by one.
 */
package com.inet.lib.json;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * 
 * Writer that encodes to an OutputStream
 * 
 */
public class EncodedWriter extends Writer {

    private final OutputStream output;

    private int xor = EncodedReader.START_XOR;

    /**
     * Non-null only in old mode; all text is held here because nothing can be written until the
     * last char is known.
     */
    private StringBuilder oldWriter;

    /**
     * @param output receives the encoded data
     */
    public EncodedWriter(OutputStream output) {
        this.output = output;
    }

    /**
     * @param output receives the encoded data
     * @param oldEncode true = compatible to old decoding
     */
    public EncodedWriter(OutputStream output, boolean oldEncode) {
        if(oldEncode) {
            oldWriter = new StringBuilder();
        }
        this.output = output;
    }

    /**
     * Encodes one char as UTF-8 by hand: 1 byte below 0x80, 2 below 0x800, otherwise 3; 'é' (0xE9)
     * becomes 0xC3 0xA9, and each surrogate char is encoded on its own.
     */
    private void writeCharUtf8(char d) throws IOException {
        if(d<128) {
            output.write(d);
        } else if(d<0x800) {
            output.write(0xC0 | (d>>6));
            output.write(0x80 | (d&0x3F));
        } else if(d<0x10000) {
            output.write((0xE0 | (d>>12)));
            output.write(0x80 | ((d>>6)&0x3F));
            output.write(0x80 | (d&0x3F));
        }
    }

    public void write(int c) throws IOException {
        if(oldWriter != null) {
            oldWriter.append((char)c);
            return;
        }
        // The next key is the plain char's low byte, taken before encoding, which matches the
        // reader's use of decoded chars as keys.
        char d = (char)(c & 0xFF);
        c ^= xor;
        writeCharUtf8((char)c);
        xor = d;
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        if(oldWriter != null) {
            oldWriter.append(cbuf, off, len);
            return;
        }
        for(int i=0;i<len;i++) {
            write(cbuf[off+i]);
        }
    }

    public void flush() throws IOException {
        if(oldWriter != null) {
            // Writes the text last char first, each char raised by one, which undoes the reader's
            // reversal; the buffer is not cleared, so each flush writes the whole text again.
            for(int i=oldWriter.length()-1;i>=0;i--) {
                writeCharUtf8((char)(oldWriter.charAt(i)+1));
            }
        }
        output.flush();
    }

    public void close() throws IOException {
        flush();
        output.close();
    }
}
