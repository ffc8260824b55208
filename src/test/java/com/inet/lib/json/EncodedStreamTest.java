/*
 * Writes one JSON text through the encoded writers and reads it back through EncodedReader,
 * checking that the text survives each format. write sends TEXT into a writer and returns the
 * bytes, reader wraps bytes in an EncodedReader, and readAll pulls characters seven at a time. The
 * formats covered are the default encoded form, the form selected by passing true, plain UTF-8,
 * the lazy writer that answers in the format its reader saw, and a reader over a character source.
 */
package com.inet.lib.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tests of the encoded JSON streams.
 */
public class EncodedStreamTest {

    private static final String TEXT = "{\"a\":\"x\\u00e4\u20ac\",\"b\":null}";

    private static byte[] write( Writer writer, ByteArrayOutputStream out ) throws IOException {
        writer.write( TEXT );
        // flush moves buffered characters into out before its bytes are taken.
        writer.flush();
        return out.toByteArray();
    }

    private static EncodedReader reader( byte[] data ) {
        return new EncodedReader( new ByteArrayInputStream( data ) );
    }

    @Test
    public void roundTrip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = write( new EncodedWriter( out ), out );
        // In the default form, the key "a" must not appear as plain text in the bytes.
        assertFalse( new String( data, StandardCharsets.UTF_8 ).contains( "\"a\"" ) );
        JsonTest.Pair pair = new Json().fromJson( reader( data ), JsonTest.Pair.class );
        // The parser turns the JSON escape into ä, so the field holds x, ä and € as characters.
        assertEquals( "x\u00e4\u20ac", pair.a );
    }

    @Test
    public void formats() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] old = write( new EncodedWriter( out, true ), out );
        EncodedReader reader = reader( old );
        assertEquals( TEXT, readAll( reader ) );
        // After reading the format written with true, the reader reports old decoding.
        assertTrue( reader.isOldDecoding() );

        EncodedReader plain = reader( TEXT.getBytes( StandardCharsets.UTF_8 ) );
        assertEquals( TEXT, readAll( plain ) );
        // Plain UTF-8 JSON is also read as old decoding.
        assertTrue( plain.isOldDecoding() );

        // the lazy writer answers in the format of the request
        out = new ByteArrayOutputStream();
        // plain saw old decoding, so the lazy writer writes plain text, and its bytes equal TEXT
        // as UTF-8.
        assertEquals( TEXT, new String( write( new LazyEncodedWriter( plain, out ), out ), StandardCharsets.UTF_8 ) );
        // out is replaced inside the argument list, so write and the new writer share one fresh
        // buffer.
        EncodedReader encoded = reader( write( new EncodedWriter( out = new ByteArrayOutputStream() ), out ) );
        assertEquals( TEXT, readAll( encoded ) );
        out = new ByteArrayOutputStream();
        // encoded saw the default form, so the lazy writer's output is not plain, and it must be
        // read back before comparing.
        assertEquals( TEXT, readAll( reader( write( new LazyEncodedWriter( encoded, out ), out ) ) ) );

        assertEquals( TEXT, readAll( new EncodedReader( new FastStringReader( TEXT ) ) ) );
    }

    private static String readAll( EncodedReader reader ) throws IOException {
        StringBuilder sb = new StringBuilder();
        // TEXT has 25 characters, so chunks of seven split it over reads of 7, 7, 7 and 4.
        char[] buf = new char[7];
        // Stops at the first read that returns no characters, whether 0 or -1.
        for( int n; (n = reader.read( buf, 0, buf.length )) > 0; ) {
            sb.append( buf, 0, n );
        }
        return sb.toString();
    }
}
