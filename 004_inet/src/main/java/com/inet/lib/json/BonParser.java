/*
 * Decodes a binary token stream that starts with the bytes B, O, N and a version byte into Java
 * values, writing them straight into instances of the requested type. Each value begins with one
 * token byte that parseValue switches on; arrays, maps and objects recurse back into parseValue
 * with the element, key, value or field type taken from ClassWrapper and the type resolver.
 * Integers use a 7-bit variable-length encoding read by readLong, and the target type decides
 * which boxed form getObject, readFloat and readDouble return. Decoded numbers and strings go
 * through pool, and key names read in reference mode go into an index table that lasts for the
 * whole parser. Length-prefixed data fills buffers that start at CHUNK_SIZE at most and double as
 * data arrives.
 */
package com.inet.lib.json;

import com.inet.lib.io.UTF8StreamReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A BON parser which sets the read values directly in a created object.
 */
class BonParser extends BaseParser
{

    /**
     * The initial capacity for values with a length prefix. Larger values grow while their data is read.
     */
    private static final int CHUNK_SIZE = 0x2000;

    /**
     * The single source of bytes; every read method, including the UTF-8 reader made per string,
     * consumes from this same stream in order.
     */
    private final InputStream input;

    /**
     * Key names read in reference mode, stored under the Integer index they got when first seen;
     * entries are only added, so keys.size() is always the next free index.
     */
    private final HashMap<Integer, Object> keys = new HashMap<>();

    /**
     * Create a new Parser.
     * 
     * @param input the stream to parse
     * @param extraFields the map to store values that must set later
     * @param typeResolver the custom type resolver
     * @throws IOException if there is an error reading from stream
     */
    @SuppressWarnings("resource")
    BonParser( InputStream input, Map<Object, Map<String, Object>> extraFields, JsonTypeResolver typeResolver )
        throws IOException
    {
        // The function given to the base class returns the first instance it has seen that equals
        // its argument and records new ones, so equal values passed to it share one object for the
        // life of this parser.
        super( extraFields, typeResolver, new Function<Object,Object>()
        {
            private HashMap<Object, Object> objectPool = new HashMap<Object, Object>();

            @Override
            public Object apply( Object obj )
            {
                Object old = objectPool.get( obj );
                if( old != null )
                {
                    return old;
                }
                objectPool.put( obj, obj );
                return obj;
            }
        } );
        this.input = input;
        // The stream must open with the three bytes B, O, N or a JsonException is thrown before
        // anything is parsed; the fourth byte, the version, is read and discarded without being
        // checked.
        if( input.read() != 'B' )
        {
            throw new JsonException( "No valid BON data." );
        }
        if( input.read() != 'O' )
        {
            throw new JsonException( "No valid BON data." );
        }
        if( input.read() != 'N' )
        {
            throw new JsonException( "No valid BON data." );
        }
        // read version
        input.read();
    }

    /**
     * Turns the -1 end-of-stream result into a JsonException, so every caller can treat the result
     * as a byte 0..255.
     */
    private int read() throws IOException
    {
        int result;
        if( ( result = input.read() ) < 0 )
        {
            throw new JsonException( "Unexpected end of stream" );
        }
        return result;
    }

    /**
     * Parse a JSON value or object
     * 
     * @param type the expected type
     * @return the value
     * @throws IOException if there is an error reading from stream
     * @throws JsonException if the JSON data is not valid
     */
    Object parseValue( Type type ) throws IOException, JsonException
    {
        // Reads one token byte and hands it to the dispatcher; used wherever the token of the next
        // value has not been read yet.
        int token = read();
        return parseValue( token, type );
    }

    /**
     * Parse a JSON value or object
     * 
     * @param token the first token
     * @param type the expected type
     * @return the value
     * @throws IOException if there is an error reading from stream
     */
    @SuppressWarnings("fallthrough")
    private Object parseValue( int token, Type type ) throws IOException
    {
        // The first token of a value selects how the rest is read; short forms pack small strings
        // and integers into the token itself, so no further bytes follow for small integers.
        switch( token )
        {
            // array until end token
            case BonWriter.TOKEN_START_ARRAY:
                return parseArray( type );
            // object without key references
            case BonWriter.TOKEN_START_MAP:
                return parseObject( type, false );
            // object with key references
            case BonWriter.TOKEN_START_OBJECT:
                return parseObject( type, true );
            case BonWriter.TOKEN_BYTES:
                return readBytes();
            case BonWriter.TOKEN_POS_INT:
                return getObject( readLong(), type );
            case BonWriter.TOKEN_NEG_INT:
                // Negative integers are stored as their one's complement, so an encoded 0 means -1
                // and an encoded 4 means -5.
                return getObject( ~readLong(), type );
            case BonWriter.TOKEN_FALSE:
                return Boolean.FALSE;
            case BonWriter.TOKEN_TRUE:
                return Boolean.TRUE;
            case BonWriter.TOKEN_FLOAT:
                return readFloat( type );
            case BonWriter.TOKEN_DOUBLE:
                return readDouble( type );
            case BonWriter.TOKEN_NULL:
                return null;
            case BonWriter.TOKEN_ARRAY_LENGTH:
                return parseArrayWithLength( type );
            // string with the length in the next bytes
            case BonWriter.TOKEN_STRING:
                // The long string form reads a variable-length count first; both forms pass
                // readString a character count.
                return readString( readLength(), type );

            // short string with the length in the token
            case 0x40:
            case 0x41:
            case 0x42:
            case 0x43:
            case 0x44:
            case 0x45:
            case 0x46:
            case 0x47:
            case 0x48:
            case 0x49:
            case 0x4A:
            case 0x4B:
            case 0x4C:
            case 0x4D:
            case 0x4E:
            case 0x4F:
            case 0x50:
            case 0x51:
            case 0x52:
            case 0x53:
            case 0x54:
            case 0x55:
            case 0x56:
            case 0x57:
            case 0x58:
            case 0x59:
            case 0x5A:
            case 0x5B:
            case 0x5C:
            case 0x5D:
            case 0x5E:
            case 0x5F:
            case 0x60:
            case 0x61:
            case 0x62:
            case 0x63:
            case 0x64:
            case 0x65:
            case 0x66:
            case 0x67:
            case 0x68:
            case 0x69:
            case 0x6A:
            case 0x6B:
            case 0x6C:
            case 0x6D:
            case 0x6E:
            case 0x6F:
            case 0x70:
            case 0x71:
            case 0x72:
            case 0x73:
            case 0x74:
            case 0x75:
            case 0x76:
            case 0x77:
            case 0x78:
            case 0x79:
            case 0x7A:
            case 0x7B:
            case 0x7C:
            case 0x7D:
            case 0x7E:
            case 0x7F:
                // The low six bits are the length, e.g. token 0x45 reads a 5-character string and
                // 0x40 an empty one.
                return readString( token & 0x3F, type );
            case 0x80:
            case 0x81:
            case 0x82:
            case 0x83:
            case 0x84:
            case 0x85:
            case 0x86:
            case 0x87:
            case 0x88:
            case 0x89:
            case 0x8A:
            case 0x8B:
            case 0x8C:
            case 0x8D:
            case 0x8E:
            case 0x8F:
            case 0x90:
            case 0x91:
            case 0x92:
            case 0x93:
            case 0x94:
            case 0x95:
            case 0x96:
            case 0x97:
            case 0x98:
            case 0x99:
            case 0x9A:
            case 0x9B:
            case 0x9C:
            case 0x9D:
            case 0x9E:
            case 0x9F:
                // The low five bits give 0..31, e.g. 0x8A → 10.
                return getObject( token & 0x1F, type );
            case 0xA0:
            case 0xA1:
            case 0xA2:
            case 0xA3:
            case 0xA4:
            case 0xA5:
            case 0xA6:
            case 0xA7:
            case 0xA8:
            case 0xA9:
            case 0xAA:
            case 0xAB:
            case 0xAC:
            case 0xAD:
            case 0xAE:
            case 0xAF:
            case 0xB0:
            case 0xB1:
            case 0xB2:
            case 0xB3:
            case 0xB4:
            case 0xB5:
            case 0xB6:
            case 0xB7:
            case 0xB8:
            case 0xB9:
            case 0xBA:
            case 0xBB:
            case 0xBC:
            case 0xBD:
            case 0xBE:
            case 0xBF:
                // The one's complement of the low five bits gives -1..-32, e.g. 0xA3 → ~3 = -4.
                return getObject( ~( token & 0x1F ), type );
            default:
                // Any token matching no case ends the parse here.
                throw new JsonException( "Unknown type token: " + token );
        }
    }

    /**
     * Reads elements until a '+' token, with no count in front. For an array type the elements are
     * gathered in an ArrayList and copied into a new array of the component type once the end is
     * seen, since the final length is unknown until then; Object.class yields a plain ArrayList,
     * and any other type must be a Collection that ClassWrapper can create.
     */
    private Object parseArray( Type type ) throws IOException, JsonException
    {
        ClassWrapper wrapper = ClassWrapper.getWrapper( type );
        Class<?> clazz = wrapper.getClazz();
        Type[] types = wrapper.getTypeArguments();
        Collection<Object> list;
        Class<?> elementClass;
        Type elementType;
        if( clazz.isArray() )
        {
            list = new ArrayList<>();
            elementClass = clazz.getComponentType();
            // The first type argument wins when the wrapper has one; otherwise the component class
            // is the element type.
            elementType = types != null ? types[0] : elementClass;
        }
        else
        {
            if( type == Object.class )
            {
                list = new ArrayList<>();
                elementClass = null;
                elementType = Object.class;
            }
            else
            {
                elementClass = null;
                elementType = types != null ? types[0] : Object.class;
                // The cast is checked against Collection at run time, so a target type whose
                // instance is not a Collection throws ClassCastException here.
                list = (Collection<Object>)ClassWrapper.getWrapper( type ).create();
            }
        }
        for( ;; )
        {
            int token = read();
            switch( token )
            {
                case '+' :
                    if( elementClass != null )
                    {
                        int length = list.size();
                        // Array.set unwraps boxed values for primitive component types, so e.g. an
                        // int[] receives Integer elements as ints.
                        Object result = Array.newInstance( elementClass, length );
                        int i = 0;
                        for( Object value : list )
                        {
                            Array.set( result, i++, value );
                        }
                        return result;
                    }
                    return list;
                default :
                    // The token already read is passed on, so the element is decoded from it
                    // rather than from a fresh byte.
                    list.add( parseValue( token, elementType ) );
            }
        }
    }

    /**
     * Reads a count and then exactly that many values, with no end token. For arrays the
     * allocation starts at min(length, CHUNK_SIZE) and grows by doubling only as chunks fill, so a
     * large declared length costs memory only as its data arrives; e.g. length 20000 fills 8192
     * slots, grows to 16384, then to 20000. A length of 0 returns an empty array at once.
     */
    private Object parseArrayWithLength( Type type ) throws IOException, JsonException
    {
        int length = readLength();
        ClassWrapper wrapper = ClassWrapper.getWrapper( type );
        Class<?> clazz = wrapper.getClazz();
        if( clazz.isArray() )
        {
            Class<?> elementClass = clazz.getComponentType();
            Object array = Array.newInstance( elementClass, Math.min( length, CHUNK_SIZE ) );
            // Primitive component types are filled by the typed overloads, which decode numbers
            // straight into the array without boxing.
            if( elementClass.isPrimitive() )
            {
                wrapper = ClassWrapper.getWrapper( elementClass );
                int jsonType = wrapper.getJsonType();
                int off = 0;
                for( ;; )
                {
                    int end = Array.getLength( array );
                    switch( jsonType )
                    {
                        case ClassWrapper.JSON_BOOLEAN :
                            parseArrayImpl( (boolean[])array, off, end );
                            break;
                        case ClassWrapper.JSON_INTEGER :
                            parseArrayImpl( (int[])array, off, end );
                            break;
                        case ClassWrapper.JSON_SHORT :
                            parseArrayImpl( (short[])array, off, end );
                            break;
                        case ClassWrapper.JSON_LONG :
                            parseArrayImpl( (long[])array, off, end );
                            break;
                        case ClassWrapper.JSON_FLOAT :
                            parseArrayImpl( (float[])array, off, end );
                            break;
                        case ClassWrapper.JSON_DOUBLE :
                            parseArrayImpl( (double[])array, off, end );
                            break;
                        case ClassWrapper.JSON_CHAR :
                            parseArrayImpl( (char[])array, off, end );
                            break;
                        // could happen if e.g. array is declared as byte[]
                        default :
                            break;
                    }
                    // end is the current capacity, so when it reaches length every slot is filled;
                    // otherwise the next pass starts at the old end in a larger copy.
                    if( end >= length )
                    {
                        break;
                    }
                    off = end;
                    // grow returns a new array, so the variable must be reassigned before the next
                    // pass fills it.
                    array = grow( array, length );
                }
            }
            else
            {
                Type[] types = wrapper.getTypeArguments();
                // Elements use the first type argument if present, else the component class.
                Type elementType = types != null ? types[0] : elementClass;
                int off = 0;
                for( ;; )
                {
                    int end = Array.getLength( array );
                    parseArrayImpl( (Object[])array, off, end, elementType );
                    if( end >= length )
                    {
                        break;
                    }
                    off = end;
                    array = grow( array, length );
                }
            }
            return array;
        }
        else
        {
            Type[] types = wrapper.getTypeArguments();
            Type elementType = types != null ? types[0] : Object.class;
            // For collections the count only sizes the initial capacity, capped at CHUNK_SIZE;
            // values are still read one by one, each with the type the resolver gives for this
            // list and the declared element type.
            Collection<Object> list = (Collection<Object>)ClassWrapper.getWrapper( type ).create( Math.min( length, CHUNK_SIZE ) );
            for( int i = 0; i < length; i++ )
            {
                list.add( parseValue( typeResolver.getCollectionValueType( list, elementType ) ) );
            }
            return list;
        }
    }

    /**
     * Create a larger copy of the array, at most with the given length.
     * 
     * @param array the current array
     * @param length the final length
     * @return the new array
     */
    private static Object grow( Object array, int length )
    {
        // Doubles the size but stops at length; the product is computed as long so it cannot
        // overflow int, e.g. size 1_500_000_000 with length 2_000_000_000 gives 2_000_000_000.
        int size = Array.getLength( array );
        Object larger = Array.newInstance( array.getClass().getComponentType(), (int)Math.min( length, size * 2L ) );
        System.arraycopy( array, 0, larger, 0, size );
        return larger;
    }

    /**
     * The integer decoder maps false to 0 and true to -1, so true and any nonzero integer read as
     * true.
     */
    private void parseArrayImpl( boolean[] list, int from, int to ) throws IOException
    {
        for( int i = from; i < to; i++ )
        {
            list[i] = parseValueAsLong() != 0;
        }
    }

    /**
     * The cast keeps the low 16 bits, e.g. 70000 becomes 4464.
     */
    private void parseArrayImpl( short[] list, int from, int to ) throws IOException
    {
        for( int i = from; i < to; i++ )
        {
            list[i] = (short)parseValueAsLong();
        }
    }

    /**
     * The cast keeps the low 32 bits of the decoded long.
     */
    private void parseArrayImpl( int[] list, int from, int to ) throws IOException
    {
        for( int i = from; i < to; i++ )
        {
            list[i] = (int)parseValueAsLong();
        }
    }

    private void parseArrayImpl( long[] list, int from, int to ) throws IOException
    {
        for( int i = from; i < to; i++ )
        {
            list[i] = parseValueAsLong();
        }
    }

    /**
     * A '&' token is followed by four bytes of float bits; any other token is decoded as an
     * integer and widened, e.g. 0x83 → 3.0f.
     */
    private void parseArrayImpl( float[] list, int from, int to ) throws IOException
    {
        for( int i = from; i < to; i++ )
        {
            int token = read();
            if( token == '&' )
            {
                list[i] = readFloat();
            }
            else
            {
                list[i] = parseValueAsLong( token );
            }
        }
    }

    /**
     * A '\'' token is followed by eight bytes of double bits; any other token is decoded as an
     * integer and widened.
     */
    private void parseArrayImpl( double[] list, int from, int to ) throws IOException
    {
        for( int i = from; i < to; i++ )
        {
            int token = read();
            if( token == '\'' )
            {
                list[i] = readDouble();
            }
            else
            {
                list[i] = parseValueAsLong( token );
            }
        }
    }

    /**
     * The cast keeps the low 16 bits as a UTF-16 unit, e.g. 65 becomes 'A'.
     */
    private void parseArrayImpl( char[] list, int from, int to ) throws IOException
    {
        for( int i = from; i < to; i++ )
        {
            list[i] = (char)parseValueAsLong();
        }
    }

    /**
     * The resolver may return a different type per index, so each slot is typed on its own.
     */
    private void parseArrayImpl( Object[] list, int from, int to, Type elementType ) throws IOException
    {
        for( int i = from; i < to; i++ )
        {
            list[i] = parseValue( typeResolver.getArrayValueType( list, i, elementType ) );
        }
    }

    /**
     * Reads the next token and decodes it as an integer.
     */
    private long parseValueAsLong() throws IOException
    {
        return parseValueAsLong( read() );
    }

    /**
     * Accepts only integer and boolean tokens, with the same encodings as parseValue; strings,
     * floats, null and containers throw, so primitive arrays may hold only these tokens.
     */
    private long parseValueAsLong( int token ) throws IOException
    {
        switch( token )
        {
            case BonWriter.TOKEN_POS_INT :
                return readLong();
            case BonWriter.TOKEN_NEG_INT :
                return ~readLong();
            case BonWriter.TOKEN_FALSE :
                return 0;
            case BonWriter.TOKEN_TRUE :
                return -1;
            case 0x80 :
            case 0x81 :
            case 0x82 :
            case 0x83 :
            case 0x84 :
            case 0x85 :
            case 0x86 :
            case 0x87 :
            case 0x88 :
            case 0x89 :
            case 0x8A :
            case 0x8B :
            case 0x8C :
            case 0x8D :
            case 0x8E :
            case 0x8F :
            case 0x90 :
            case 0x91 :
            case 0x92 :
            case 0x93 :
            case 0x94 :
            case 0x95 :
            case 0x96 :
            case 0x97 :
            case 0x98 :
            case 0x99 :
            case 0x9A :
            case 0x9B :
            case 0x9C :
            case 0x9D :
            case 0x9E :
            case 0x9F :
                return token & 0x1F;
            case 0xA0 :
            case 0xA1 :
            case 0xA2 :
            case 0xA3 :
            case 0xA4 :
            case 0xA5 :
            case 0xA6 :
            case 0xA7 :
            case 0xA8 :
            case 0xA9 :
            case 0xAA :
            case 0xAB :
            case 0xAC :
            case 0xAD :
            case 0xAE :
            case 0xAF :
            case 0xB0 :
            case 0xB1 :
            case 0xB2 :
            case 0xB3 :
            case 0xB4 :
            case 0xB5 :
            case 0xB6 :
            case 0xB7 :
            case 0xB8 :
            case 0xB9 :
            case 0xBA :
            case 0xBB :
            case 0xBC :
            case 0xBD :
            case 0xBE :
            case 0xBF :
                return ~( token & 0x1F );
            default :
                throw new JsonException( "Unknown type token: " + token );
        }
    }

    /**
     * Three modes set by objectType: 2 when the wrapper reports hasGetTypeFor, where values are
     * buffered in a JsonObject whose create() builds the result at the end token; 1 for a Map,
     * typed by the map's type arguments; 0 for other objects, where each key names a field set by
     * reflection. The key flag selects indexed key references over keys decoded as plain values.
     * Entries run until a '+' token.
     */
    Object parseObject( Type type, boolean key ) throws IOException, JsonException
    {
        ClassWrapper wrapper = ClassWrapper.getWrapper( type );
        Object obj;
        int objectType;
        Type keyGenericType;   // the declared type of the key values that must be used for reading 
        Type valueGenericType; // the declared type of the value values that must be used for reading
        if( wrapper.hasGetTypeFor() )
        {
            obj = new JsonObject( wrapper );
            objectType = 2;
            keyGenericType = String.class;
            valueGenericType = null;
        }
        else
        {
            if( type == Object.class ) //TODO: What if the provided class is for a field and the json data has nothig to do with the class of the field but contains some hints to a differnt type?
            {
                // With no target type the data is read as a Map.
                wrapper = ClassWrapper.getWrapper( Map.class );
            }
            obj = wrapper.create();
            if( obj instanceof Map )
            {
                objectType = 1;
                Type[] types = wrapper.getTypeArguments();
                if( types != null )
                {
                    keyGenericType = types[0];
                    valueGenericType = types[1];
                }
                else
                {
                    // A map without type arguments reads both keys and values as Object.
                    keyGenericType = valueGenericType = Object.class;
                }
            }
            else
            {
                objectType = 0;
                keyGenericType = String.class;
                valueGenericType = null;
            }
        }
        for( ;; )
        {
            int token = read();
            switch( token )
            {
                // The end token returns the result; only the buffered mode needs a final create()
                // step.
                case '+' :
                    if( objectType == 2 )
                    {
                        return ((JsonObject)obj).create();
                    }
                    return obj;
                default :
                    Object fieldName;
                    if( key )
                    {
                        // Keys may be indexes into the table of earlier names.
                        fieldName = parseKeyName( token );
                    }
                    else
                    {
                        // Without key references a key is a full value decoded with the map's key
                        // type, so map keys need not be strings.
                        fieldName = parseValue( token, keyGenericType );
                    }

                    switch( objectType )
                    {
                        case 0 : {
                            // Fields are looked up by the key's string form.
                            Field field = wrapper.findField( String.valueOf( fieldName ) );
                            if( field == null )
                            {
                                // The field's value is still unread in the stream when
                                // saveExtraField is called.
                                saveExtraField( obj, String.valueOf( fieldName ) );
                            }
                            else
                            {
                                // The resolver picks the value type from the target object and
                                // field, not only from the field's declaration.
                                Type fieldType = typeResolver.getGenericType( obj, field );
                                Object value = parseValue( fieldType );
                                try
                                {
                                    field.set( obj, value );
                                }
                                catch( IllegalAccessException ex )
                                {
                                    // On IllegalAccessException the value is printed to System.err
                                    // and dropped; parsing goes on with the next key.
                                    ex.printStackTrace( System.err );
                                }
                            }
                            break;
                        }
                        case 1 : {
                            // The resolved type is kept per entry, so every entry starts from the
                            // declared value type.
                            Type entryType = typeResolver.getMapValueType( fieldName, valueGenericType );
                            Object value = parseValue( entryType );
                            ((Map<Object,Object>)obj).put( fieldName, value );
                            break;
                        }
                        case 2 : {
                            // This mode uses the field's declared generic type without the
                            // resolver; unknown names are decoded as Object and kept in
                            // extraFieldValues.
                            Field field = wrapper.findField( String.valueOf( fieldName ) );
                            if( field != null )
                            {
                                Type fieldType = field.getGenericType();
                                Object value = parseValue( fieldType );
                                ((JsonObject)obj).fieldValues.put( String.valueOf( fieldName ), value );
                            }
                            else
                            {
                                ((JsonObject)obj).extraFieldValues.put( String.valueOf( fieldName ), parseValue( Object.class ) );
                            }
                            break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads one value with no expected type, so objects come back as maps and arrays as lists.
     */
    @Override
    Object parseExtraFieldValue() throws JsonException, IOException
    {
        return parseValue( Object.class );
    }

    /**
     * In reference mode a numeric key token (long form or 0x80..0x9F) is an index into keys; any
     * other token is decoded as a String and stored under the next index, so the first new name
     * gets 0 and the second 1. As keys lives as long as the parser, an index can name a key from
     * any earlier object; an index never assigned yields null.
     */
    private Object parseKeyName( int token ) throws IOException
    {
        switch( token )
        {
            // reference to a previously read key
            case BonWriter.TOKEN_POS_INT :
            case 0x80 :
            case 0x81 :
            case 0x82 :
            case 0x83 :
            case 0x84 :
            case 0x85 :
            case 0x86 :
            case 0x87 :
            case 0x88 :
            case 0x89 :
            case 0x8A :
            case 0x8B :
            case 0x8C :
            case 0x8D :
            case 0x8E :
            case 0x8F :
            case 0x90 :
            case 0x91 :
            case 0x92 :
            case 0x93 :
            case 0x94 :
            case 0x95 :
            case 0x96 :
            case 0x97 :
            case 0x98 :
            case 0x99 :
            case 0x9A :
            case 0x9B :
            case 0x9C :
            case 0x9D :
            case 0x9E :
            case 0x9F :
                // Decoding with Integer.class makes the index match the Integer keys of the table.
                return keys.get( parseValue( token, Integer.class ) );

            default :
                Object key = parseValue( token, String.class );
                keys.put( keys.size(), key );
                return key;
        }
    }

    /**
     * length counts chars produced by a UTF-8 reader over the shared stream; the buffer starts at
     * min(length, CHUNK_SIZE) and doubles up to length as it fills. The string is then converted
     * to the target type by ClassWrapper, and only a result that is the very same String is
     * pooled; converted values are returned as they are.
     */
    private Object readString( int length, Type type ) throws IOException
    {
        UTF8StreamReader reader = new UTF8StreamReader( input, false );
        char[] value = new char[Math.min( length, CHUNK_SIZE )];
        int off = 0;
        while( length - off > 0 )
        {
            if( off == value.length )
            {
                // The doubling is computed as long and capped at length so it cannot overflow int.
                value = Arrays.copyOf( value, (int)Math.min( length, value.length * 2L ) );
            }
            int count = reader.read( value, off, value.length - off );
            // A reader that ends before length chars are read ends the parse with a JsonException.
            if( count < 0 )
            {
                throw new JsonException( "Unexpected end of stream" );
            }
            off += count;
        }
        String str = new String( value );
        Object obj = ClassWrapper.getWrapper( type ).valueOf( str, true );
        return obj == str ? pool( obj ) : obj;
    }

    /**
     * Same growing-buffer scheme with raw bytes; always returns a byte[] whatever the expected
     * type. The loop is needed because InputStream.read may return fewer bytes than asked.
     */
    private Object readBytes() throws IOException, JsonException
    {
        int len = readLength();
        byte[] value = new byte[Math.min( len, CHUNK_SIZE )];
        int off = 0;
        while( len - off > 0 )
        {
            if( off == value.length )
            {
                value = Arrays.copyOf( value, (int)Math.min( len, value.length * 2L ) );
            }
            int count = input.read( value, off, value.length - off );
            if( count < 0 )
            {
                throw new JsonException( "Unexpected end of stream" );
            }
            off += count;
        }
        return value;
    }

    /**
     * Boxes a decoded integer as the type the target wants. For Object it picks Integer when the
     * value fits and Long otherwise, e.g. 5 → Integer and 3_000_000_000 → Long. Narrowing casts
     * keep the low bits, a Date takes the value as milliseconds since the epoch, and any other
     * JSON type throws.
     */
    private Object getObject( long value, Type type )
    {
        int jsonType = ClassWrapper.getWrapper( type ).getJsonType();
        switch( jsonType )
        {
            case ClassWrapper.JSON_OBJECT :
                // use an Integer if the value fits, otherwise a Long
                if( value < Integer.MIN_VALUE || value > Integer.MAX_VALUE )
                {
                    return pool( value );
                }
                return pool( (int)value );
            case ClassWrapper.JSON_INTEGER :
                return pool( (int)value );
            case ClassWrapper.JSON_BYTE :
                return pool( (byte)value );
            case ClassWrapper.JSON_SHORT :
                return pool( (short)value );
            case ClassWrapper.JSON_LONG :
                return pool( value );
            case ClassWrapper.JSON_FLOAT :
                return pool( (float)value );
            case ClassWrapper.JSON_DOUBLE :
                return pool( (double)value );
            case ClassWrapper.JSON_BOOLEAN :
                return pool( value != 0 );
            case ClassWrapper.JSON_CHAR :
                return pool( (char)value );
            case ClassWrapper.JSON_DATE :
                return pool( new Date( value ) );
        }
        throw new JsonException( "Unknown number type: " + jsonType );
    }

    /**
     * Each byte adds 7 bits, most significant group first, and the byte with the high bit set is
     * the last one; e.g. 0x01 0x85 → (1 << 7) + 5 = 133, and a single 0x8A → 10.
     */
    private long readLong() throws IOException
    {
        int next;
        long value = 0;
        do
        {
            next = read();
            value = ( value << 7 ) + ( next & 0x7F );
        }
        while( ( next & 0x80 ) == 0 );
        return value;
    }

    /**
     * Lengths must fit an int; values from readLong that reach the sign bit come out negative and
     * are rejected as well.
     */
    private int readLength() throws IOException
    {
        long length = readLong();
        if( length < 0 || length > Integer.MAX_VALUE )
        {
            throw new JsonException( "Invalid length: " + length );
        }
        return (int)length;
    }

    /**
     * Four bytes, most significant first, form the raw float bits.
     */
    private float readFloat() throws IOException
    {
        int bits = read() << 24 | read() << 16 | read() << 8 | read();
        return Float.intBitsToFloat( bits );
    }

    /**
     * Object and Float targets get a Float; integer targets truncate toward zero, e.g. 2.7f → 2
     * for an int, and a Date target throws.
     */
    private Object readFloat( Type type ) throws IOException
    {
        float value = readFloat();
        int jsonType = ClassWrapper.getWrapper( type ).getJsonType();
        switch( jsonType )
        {
            case ClassWrapper.JSON_OBJECT :
            case ClassWrapper.JSON_FLOAT :
                return pool( value );
            case ClassWrapper.JSON_DOUBLE :
                return pool( (double)value );
            case ClassWrapper.JSON_INTEGER :
                return pool( (int)value );
            case ClassWrapper.JSON_LONG :
                return pool( (long)value );
            case ClassWrapper.JSON_SHORT :
                return pool( (short)value );
            case ClassWrapper.JSON_BYTE :
                return pool( (byte)value );
            case ClassWrapper.JSON_BOOLEAN :
                return pool( value != 0 );
            case ClassWrapper.JSON_CHAR :
                return pool( (char)value );
        }
        throw new JsonException( "Unknown number type: " + jsonType );
    }

    /**
     * The first four bytes form an int whose sign extension is shifted out by the 32-bit shift,
     * leaving only those bytes in the high half.
     */
    private double readDouble() throws IOException
    {
        long bits = read() << 24 | read() << 16 | read() << 8 | read();
        bits <<= 32;
        // The cast to long before the shift keeps a first byte of 0x80 or more from sign-extending
        // into the high half already set.
        bits |= (long)read() << 24 | read() << 16 | read() << 8 | read();
        return Double.longBitsToDouble( bits );
    }

    /**
     * Same conversions as readFloat, with Object giving a Double and a Float target narrowed.
     */
    private Object readDouble( Type type ) throws IOException
    {
        double value = readDouble();
        int jsonType = ClassWrapper.getWrapper( type ).getJsonType();
        switch( jsonType )
        {
            case ClassWrapper.JSON_FLOAT :
                return pool( (float)value );
            case ClassWrapper.JSON_OBJECT :
            case ClassWrapper.JSON_DOUBLE :
                return pool( value );
            case ClassWrapper.JSON_INTEGER :
                return pool( (int)value );
            case ClassWrapper.JSON_LONG :
                return pool( (long)value );
            case ClassWrapper.JSON_SHORT :
                return pool( (short)value );
            case ClassWrapper.JSON_BYTE :
                return pool( (byte)value );
            case ClassWrapper.JSON_BOOLEAN :
                return pool( value != 0 );
            case ClassWrapper.JSON_CHAR :
                return pool( (char)value );
        }
        throw new JsonException( "Unknown number type: " + jsonType );
    }
}
