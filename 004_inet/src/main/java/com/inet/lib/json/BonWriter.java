/*
 * Serializes a Java object graph into the binary BON stream. The constructor writes a four-byte
 * header, then writeValue picks an encoding from the ClassWrapper type code and recurses through
 * collections, arrays, maps and object fields. Every token is one byte. Counts and large integers
 * follow as big-endian base-128 groups in which only the last byte has its high bit set. The keys
 * map is shared by all objects written through one instance: a field name is written as a string
 * the first time and as its index after that, so a reader must consume the stream in order from
 * the start.
 */
package com.inet.lib.json;

import com.inet.lib.io.UTF8StreamWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * BonWriter is a writer for the BON format.
 */
class BonWriter {

    /**
     * Tokens that are followed by their data, or that stand alone (null, false, true, end); all of
     * them lie between 0x21 and 0x2E.
     */
    static final int TOKEN_NULL = 0x21;
    static final int TOKEN_FALSE = 0x22;
    static final int TOKEN_TRUE = 0x23;
    static final int TOKEN_POS_INT = 0x24;
    static final int TOKEN_NEG_INT = 0x25;
    static final int TOKEN_FLOAT = 0x26;
    /**
     * Declared as byte unlike its siblings; out.write(int) writes only the low eight bits, so the
     * byte on the stream is the same either way.
     */
    static final byte TOKEN_DOUBLE = 0x27;
    static final int TOKEN_START_ARRAY = 0x28;
    static final int TOKEN_START_OBJECT = 0x29;
    static final int TOKEN_START_MAP = 0x2A;
    static final int TOKEN_END = 0x2B;
    static final int TOKEN_STRING = 0x2C;
    static final int TOKEN_BYTES = 0x2D;
    static final int TOKEN_ARRAY_LENGTH = 0x2E;

    /**
     * Small values are folded into the token byte. A string of up to 31 chars is 0x40 plus its
     * length (0x40..0x5F). An integer 0..31 is 0x80 plus its value (0x80..0x9F). A negative
     * integer -1..-32 is 0xA0 plus its one's complement (0xA0..0xBF).
     */
    static final int TOKEN_SMALL_STRING_PREFIX = 0x40;
    static final int TOKEN_SMALL_POS_INT_PREFIX = 0x80;
    static final int TOKEN_SMALL_NEG_INT_PREFIX = 0xA0;

    private final OutputStream out;
    /**
     * Field names already written, mapped to the index they were given; indices count up from 0 in
     * first-seen order and last as long as this writer.
     */
    private final HashMap<String, Integer> keys = new HashMap<>();

    /**
     * Create a new BonWriter.
     * @param out the OutputStream to write to
     * @throws IOException if an I/O error occurs
     */
    BonWriter( OutputStream out ) throws IOException {
        // The bytes 'B', 'O', 'N', 0 precede the first value, and only the constructor writes
        // them.
        this.out = out;
        out.write( 'B' );
        out.write( 'O' );
        out.write( 'N' );
        out.write( 0 );
    }

    /**
     * Write a value to the stream.
     * @param o the value to write
     * @throws IOException if an I/O error occurs
     */
    void writeValue( Object o ) throws IOException {
        // A null value, element, map entry or field is one TOKEN_NULL byte with no payload.
        if( o == null ) {
            out.write( TOKEN_NULL );
            return;
        }
        // The category comes from the runtime class, not any declared type, so a field declared as
        // Object that holds an ArrayList is still written as a collection.
        ClassWrapper type = ClassWrapper.getWrapper( o.getClass() );
        int jsonType = type.getJsonType();
        switch( jsonType ) {
            case ClassWrapper.JSON_BYTE:
            case ClassWrapper.JSON_SHORT:
            case ClassWrapper.JSON_INTEGER:
            case ClassWrapper.JSON_LONG:
                // byte, short, int and long all widen to long and share one integer encoding, so
                // the reader cannot tell them apart.
                writeNumber( ((Number)o).longValue() );
                return;
            case ClassWrapper.JSON_CHAR:
                // A char is written as its numeric code: 'A' is 65, which is above 31, so the
                // bytes are TOKEN_POS_INT then 0xC1.
                writeNumber( ((Character)o).charValue() );
                return;
            case ClassWrapper.JSON_BOOLEAN:
                out.write( ((Boolean)o).booleanValue() ? TOKEN_TRUE : TOKEN_FALSE );
                return;
            case ClassWrapper.JSON_FLOAT:
                writeNumber( ((Float)o).floatValue() );
                return;
            case ClassWrapper.JSON_DOUBLE:
                writeNumber( ((Double)o).doubleValue() );
                return;
            case ClassWrapper.JSON_BYTES:
                writeBytes( (byte[])o );
                return;
            case ClassWrapper.JSON_QUOTE:
                // JSON_QUOTE also covers CharSequence types and classes with a static
                // valueOf(String), all written through toString().
                writeString( o.toString() );
                return;
            case ClassWrapper.JSON_COLLECTION:
                writeCollection( (Collection<?>)o );
                break;
            case ClassWrapper.JSON_ARRAY:
                writeArray( o );
                return;
            case ClassWrapper.JSON_DATE:
                // A Date becomes its epoch milliseconds, encoded like any long.
                writeNumber( ((Date)o).getTime() );
                return;
            case ClassWrapper.JSON_MAP:
                writeMap( (Map<?, ?>)o );
                break;
            case ClassWrapper.JSON_ENUM:
                writeString( ((Enum<?>)o).name() );
                return;
            case ClassWrapper.JSON_OBJECT:
                writeObject( o, type );
                return;
            // Only the codes listed above are encoded; JSON_NON_QUOTE, which Number subclasses
            // other than the listed wrappers get, ends here with a JsonException.
            default:
                throw new JsonException( "Unknown json type: " + jsonType );
        }
    }

    private void writeString( String str ) throws IOException {
        // The length is str.length() in UTF-16 chars. For example, "abc" gives 0x43, and a 40-char
        // string gives TOKEN_STRING followed by 0xA8 (0x80 + 40).
        int len = str.length();
        if( len <= 0x1F ) {
            out.write( len + TOKEN_SMALL_STRING_PREFIX );
        } else {
            out.write( TOKEN_STRING );
            writeNumberDigits( len );
        }
        // A new UTF8StreamWriter wraps out for each string, and flushSurrogate is called on it
        // before it goes out of scope; the prefix above counts chars, not the bytes this writer
        // emits.
        UTF8StreamWriter writer = new UTF8StreamWriter( out );
        writer.write( str );
        writer.flushSurrogate();
    }

    private void writeBytes( byte[] data ) throws IOException {
        // Raw bytes follow the count directly, with no token for each byte.
        out.write( TOKEN_BYTES );
        writeNumberDigits( data.length );
        out.write( data );
    }

    private void writeArray( Object value ) throws IOException {
        // byte[] never reaches this method because getJsonType maps it to JSON_BYTES. Each other
        // primitive component type has its own loop, and every reference array falls through to
        // the Object[] cast.
        Class<?> componentType = value.getClass().getComponentType();
        if( componentType.isPrimitive() ) {
            ClassWrapper type = ClassWrapper.getWrapper( componentType );
            switch( type.getJsonType() ) {
                case ClassWrapper.JSON_BOOLEAN:
                    writeArrayImpl( (boolean[])value );
                    return;
                case ClassWrapper.JSON_SHORT:
                    writeArrayImpl( (short[])value );
                    return;
                case ClassWrapper.JSON_INTEGER:
                    writeArrayImpl( (int[])value );
                    return;
                case ClassWrapper.JSON_LONG:
                    writeArrayImpl( (long[])value );
                    return;
                case ClassWrapper.JSON_FLOAT:
                    writeArrayImpl( (float[])value );
                    return;
                case ClassWrapper.JSON_DOUBLE:
                    writeArrayImpl( (double[])value );
                    return;
                case ClassWrapper.JSON_CHAR:
                    writeArrayImpl( (char[])value );
                    return;
            }
        }
        writeArrayImpl( (Object[])value );
    }

    private void writeArrayImpl( boolean[] value ) throws IOException {
        // Every array form writes TOKEN_ARRAY_LENGTH, the element count and then the elements; no
        // end token is written, because the count bounds the elements.
        out.write( TOKEN_ARRAY_LENGTH );
        int n = value.length;
        writeNumberDigits( n );
        for( int i = 0; i < n; i++ ) {
            out.write( value[i] ? TOKEN_TRUE : TOKEN_FALSE );
        }
    }

    private void writeArrayImpl( short[] value ) throws IOException {
        out.write( TOKEN_ARRAY_LENGTH );
        int n = value.length;
        writeNumberDigits( n );
        for( int i = 0; i < n; i++ ) {
            // Each short widens to the long overload of writeNumber.
            writeNumber( value[i] );
        }
    }

    private void writeArrayImpl( int[] value ) throws IOException {
        out.write( TOKEN_ARRAY_LENGTH );
        int n = value.length;
        writeNumberDigits( n );
        for( int i = 0; i < n; i++ ) {
            writeNumber( value[i] );
        }
    }

    private void writeArrayImpl( long[] value ) throws IOException {
        out.write( TOKEN_ARRAY_LENGTH );
        int n = value.length;
        writeNumberDigits( n );
        for( int i = 0; i < n; i++ ) {
            writeNumber( value[i] );
        }
    }

    private void writeArrayImpl( float[] value ) throws IOException {
        out.write( TOKEN_ARRAY_LENGTH );
        int n = value.length;
        writeNumberDigits( n );
        for( int i = 0; i < n; i++ ) {
            // Integral floats within ±2^21 come out as integer tokens, so one array can mix
            // integer and TOKEN_FLOAT elements.
            writeNumber( value[i] );
        }
    }

    private void writeArrayImpl( double[] value ) throws IOException {
        out.write( TOKEN_ARRAY_LENGTH );
        int n = value.length;
        writeNumberDigits( n );
        for( int i = 0; i < n; i++ ) {
            writeNumber( value[i] );
        }
    }

    private void writeArrayImpl( char[] value ) throws IOException {
        out.write( TOKEN_ARRAY_LENGTH );
        int n = value.length;
        writeNumberDigits( n );
        for( int i = 0; i < n; i++ ) {
            // Each char is boxed and sent through writeValue, where it ends up as its numeric
            // code.
            writeValue( value[i] );
        }
    }

    private void writeArrayImpl( Object[] value ) throws IOException {
        out.write( TOKEN_ARRAY_LENGTH );
        int n = value.length;
        writeNumberDigits( n );
        for( int i = 0; i < n; i++ ) {
            writeValue( value[i] );
        }
    }

    private void writeCollection( Collection<?> col ) throws IOException {
        // The count is written before iterating, so it comes from size(), not from the elements
        // actually visited.
        out.write( TOKEN_ARRAY_LENGTH );
        int expected = col.size();
        int i = 0;
        writeNumberDigits( expected );
        for( Iterator<?> it = col.iterator(); it.hasNext(); i++ ) {
            Object o = it.next();
            writeValue( o );
        }
        // If iteration yields a different number of elements than size() reported, the count
        // already on the stream no longer matches the elements. This check throws only after all
        // the elements have been written.
        if( expected != i ) {
            throw new JsonException( "Size of collection has changed on serializing from " + expected + " to " + i + " of " + col.getClass().getName() );
        }
    }

    private void writeMap( Map<?, ?> map ) throws IOException {
        // Maps carry no count: entries run until TOKEN_END. Keys go through writeValue, so a
        // non-string key keeps its own encoding.
        out.write( TOKEN_START_MAP );
        for( Iterator<? extends Map.Entry<?, ?>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<?, ?> entry = it.next();
            writeValue( entry.getKey() );
            writeValue( entry.getValue() );
        }
        out.write( TOKEN_END );
    }

    private void writeObject( Object o, ClassWrapper type ) throws IOException {
        // Fields are written in getDeclaredFields order, superclass fields first, as name-or-index
        // and value pairs, with no class name; TOKEN_END closes the object.
        out.write( TOKEN_START_OBJECT );
        DeclaredField[] declaredFields = type.getDeclaredFields();
        for( int i = 0; i < declaredFields.length; i++ ) {
            try {
                DeclaredField declaredField = declaredFields[i];
                Field f = declaredField.field;
                Object value = f.get( o );
                // A null field is skipped only when the field carries excludeNull; otherwise its
                // name is written followed by TOKEN_NULL.
                if( value != null || !declaredField.excludeNull ) {
                    String fname = declaredField.name;
                    // For example, the first object with fields "a" and "b" writes both names as
                    // strings and records indices 0 and 1; every later object with those fields
                    // writes 0x80 and 0x81 instead.
                    Integer key = keys.get( fname );
                    if( key == null ) {
                        writeString( fname );
                        // keys.size() is read before the put, so new names get 0, 1, 2 and so on
                        // in the order they are first seen.
                        keys.put( fname, keys.size() );
                    } else {
                        writeNumber( key.intValue() );
                    }
                    writeValue( value );
                }
            } catch( IllegalAccessException ex ) {
                // ignore non public access
                ex.printStackTrace( System.err );
            } catch( StackOverflowError err ) {
                // When a deep or cyclic graph overflows the stack, each writeObject frame the
                // error unwinds through adds a JsonException naming its object. Each note has an
                // empty stack trace, and the suppressed list reads as the chain of objects being
                // written.
                JsonException currentEx = new JsonException( String.valueOf( o ) );
                currentEx.setStackTrace( new StackTraceElement[0] );
                err.addSuppressed( currentEx );
                // An error created with suppression disabled silently ignores addSuppressed. In
                // that case a new StackOverflowError with the same message and stack trace carries
                // the note instead, if it accepts suppressed exceptions.
                if( err.getSuppressed().length == 0 ) {
                    StackOverflowError e2 = new StackOverflowError( err.getMessage() );
                    e2.addSuppressed( currentEx );
                    if( e2.getSuppressed().length > 0 ) {
                        e2.setStackTrace( err.getStackTrace() );
                        throw e2;
                    }
                }
                // Otherwise the original error, now carrying the note, propagates to the next
                // frame.
                throw err;
            }
        }
        out.write( TOKEN_END );
    }

    private void writeNumber( float f ) throws IOException {
        // An integral float within ±2^21 is written as an integer: 3.0f becomes 3, which is the
        // single byte 0x83. 0.5f casts to 0, which differs from 0.5, so it falls through to the
        // 4-byte form.
        int i = (int)f;
        if( i == f && i < 1 << 21 && i >= -(1 << 21) ) {
            // use integer representation
            writeNumber( i );
            return;
        }

        // The IEEE bits are written big-endian; out.write keeps only the low eight bits of each
        // shifted value.
        i = Float.floatToIntBits( f );
        out.write( TOKEN_FLOAT );
        out.write( i >> 24 );
        out.write( i >> 16 );
        out.write( i >> 8 );
        out.write( i );
    }

    private void writeNumber( double d ) throws IOException {
        long i = (long)d;
        // The same integral test applies to doubles. For example, 1e10 is integral but exceeds
        // 2^21, so it is written as an 8-byte TOKEN_DOUBLE.
        if( i == d && i < 1l << 21 && i >= -(1l << 21) ) {
            // use integer representation
            writeNumber( i );
            return;
        }

        i = Double.doubleToLongBits( d );
        out.write( TOKEN_DOUBLE );
        out.write( (int)(i >> 56) );
        out.write( (int)(i >> 48) );
        out.write( (int)(i >> 40) );
        out.write( (int)(i >> 32) );
        out.write( (int)(i >> 24) );
        out.write( (int)(i >> 16) );
        out.write( (int)(i >> 8) );
        out.write( (int)i );
    }

    private void writeNumber( long value ) throws IOException {
        if( value >= 0 ) {
            if( value <= 0x1F ) {
                out.write( (int)value + TOKEN_SMALL_POS_INT_PREFIX );
                return;
            }
            out.write( TOKEN_POS_INT );

        } else {
            // XOR with all ones gives -value-1, so -1 becomes 0 and is written as 0xA0, while -33
            // becomes 32 and is written as TOKEN_NEG_INT then 0xA0. Long.MIN_VALUE maps to
            // Long.MAX_VALUE without overflow.
            value = (value ^ 0xFFFFFFFFFFFFFFFFl);
            if( value <= 0x1F ) {
                out.write( (int)value + TOKEN_SMALL_NEG_INT_PREFIX );
                return;
            }
            out.write( TOKEN_NEG_INT );
        }
        // The magnitude follows the sign token as base-128 digits.
        writeNumberDigits( value );
    }

    private void writeNumberDigits( long i ) throws IOException {
        // The higher groups come first with the high bit clear, and the last group gets the high
        // bit. For example, 200 gives 0x01 then 0xC8, and 0 gives the single byte 0x80.
        writeNumberDigitRecursivly( i >>> 7 );
        out.write( (byte)(0x80 + (i & 0x7f)) );
    }

    private void writeNumberDigitRecursivly( long i ) throws IOException {
        // Recursion stops at zero, so leading zero groups are never written and a 64-bit value
        // needs at most ten bytes.
        if( i == 0 ) {
            return;
        }
        writeNumberDigitRecursivly( i >>> 7 );
        out.write( (byte)(i & 0x7f) );
    }
}
