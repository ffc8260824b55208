/*
 * Decodes chars in one of three forms, chosen from the first char read. Plain JSON starting with
 * '{' passes through unchanged. A leading '~' means the whole input is buffered, reversed and each
 * char lowered by one, so the '~' itself (126) becomes a closing '}' (125). Any other first char
 * starts chained XOR decoding. The form is fixed on the first bulk read and every later read uses
 * it.
 */
package com.inet.lib.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 
 * Reader that decodes InputStream
 * 
 */
public class EncodedReader extends Reader {

    private static final char OLD_DECODING = '~';
    
    /**
     * Starting key shared with EncodedWriter, so both sides begin the chain from the same value.
     */
    static final char START_XOR = 'G';

    private Reader reader;

    /**
     * Key for the next char: the low 8 bits of the last decoded char.
     */
    private int xor;

    private boolean init;

    private boolean oldDecoding;

    /**
     * @param input the encoded InputStream
     */
    public EncodedReader(InputStream input) {
        reader = new InputStreamReader(input, Json.UTF8);
    }

    /**
     * @param input the encoded chars
     */
    public EncodedReader(Reader input) {
        reader = input;
    }

    public int read() throws IOException {
        if(!init) {
            // Before the form is known, Reader.read() delegates to read(char[],int,int), which
            // does the detection.
            return super.read();
        }
        int ret;
        if(oldDecoding) {
            return reader.read();
        }
        if((ret=reader.read())<0) {
            return -1;
        }
        // XOR with the key, then keep the decoded char's low byte as the next key; with key 'G'
        // (0x47), input 0x3C gives '{' (0x7B) and the next key is 0x7B.
        ret = xor = (char)(ret ^ xor);
        xor &= 0xFF;
        return ret;
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
        int i = 0;
        if(!init) {
            if(len == 0) {
                return 0;
            }
            init = true;
            int ret = reader.read();
            if(ret<0) {
                return -1;
            }
            switch (ret) {
                case OLD_DECODING:
                    oldDecoding = true;
                    StringBuilder sb = new StringBuilder();
                    sb.append((char)ret);
                    // All remaining input is buffered because the reversal needs the last char
                    // first.
                    char[] buf = new char[1024];
                    int read;
                    while((read=reader.read(buf))>0) {
                        sb.append(buf, 0, read);
                    }
                    buf = new char[sb.length()];
                    for(int pos=0,j=buf.length-1;j>=0;pos++,j--) {
                        buf[pos] = (char)(sb.charAt(j)-1);
                    }
                    reader.close();
                    reader = new FastStringReader(String.valueOf(buf));
                    break;
                case '{':
                    oldDecoding = true;
                    cbuf[off] = (char)ret;
                    return reader.read(cbuf, off+1, len-1)+1;
                default:
                    oldDecoding = false;
                    xor = START_XOR;
                    cbuf[off] = (char)(xor = (char)(ret ^ xor));
                    xor &= 0xFF;
                    // Counts the first decoded char so the loop below fills from the next slot.
                    i++;
                    break;
            }
        }
        if(oldDecoding) {
            return reader.read(cbuf, off, len);
        }
        for(;i<len;i++) {
            int ret;
            if((ret=reader.read())<0) {
                // Returns a partial count at end of input, and -1 only when nothing was read in
                // this call.
                return i==0?-1:i;
            }
            cbuf[off+i] = (char)(xor = (char)(ret ^ xor));
            xor &= 0xFF;
        }
        return i;
    }

    public void close() throws IOException {
        reader.close();
    }
    
    public boolean isOldDecoding() {
        return oldDecoding;
    }
}
