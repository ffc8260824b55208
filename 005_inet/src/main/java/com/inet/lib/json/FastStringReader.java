/*
 * Reads chars from a fixed String by moving a single index forward, without the locking that
 * StringReader uses; close moves the index to the end, so later reads return -1.
 */
package com.inet.lib.json;

import java.io.IOException;
import java.io.Reader;

/**
 * 
 * Unsynchronized reader over a String
 * 
 */
public class FastStringReader extends Reader {
    
    private final String str;
    
    private final int length;
    
    private int idx;
    
    public FastStringReader(String str) {
        this.str = str;
        length = str.length();
    }
    
    public int read(char[] cbuf, int off, int len) throws IOException {
        if(length <= idx) {
            return -1;
        }
        // Copies only what remains; with 10 chars, idx 8 and len 5 it copies 2 and returns 2.
        int r = Math.min(length-idx, len);
        str.getChars(idx, idx+r, cbuf, off);
        idx += r;
        return r;
    }
    
    public int read() throws IOException {
        if(length <= idx) {
            return -1;
        }
        return str.charAt(idx++);
    }

    /**
     * @return the index of the next char to read
     */
    int getIndexPosition() {
        return idx;
    }

    public void close() throws IOException {
        idx = length;
    }

}
