package com.inet.lib.json;

import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.io.FastByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Binary representation of JSON data. For the collected fields please have a look at {@link BonParser}
 * and {@link BonWriter}.
 */
public class Bon
{

    /**
     * This Map will reject every use and so no field will be parsed as extraFields.
     */
    public static final Map<Object, Map<String, Object>> NULL_MAP = new HashMap<Object, Map<String, Object>>()
    {
        // Rejects the entry, so get still returns null and every extra field gets a fresh map that
        // is discarded.
        @Override
        public Map<String, Object> put( @Nullable Object key, @Nullable Map<String, Object> value )
        {
            return null;
        }

        @Override
        public void putAll( @Nonnull Map<? extends Object, ? extends Map<String, Object>> m )
        {
            // ignore all
        }
    };

    /**
     * Create the binary representation of an object.
     * 
     * @param data object to serialize
     * @return raw bytes
     */
    public byte[] toBinary( Object data )
    {
        FastByteArrayOutputStream out = new FastByteArrayOutputStream();
        toBinary( data, out );
        return out.toByteArray();
    }

    /**
     * Create the binary representation of an object.
     * 
     * @param data object to serialize
     * @param out target to write data to
     */
    public void toBinary( Object data, OutputStream out )
    {
        try
        {
            BonWriter writer = new BonWriter( out );
            writer.writeValue( data );
        }
        catch( Exception ex )
        {
            // Any failure, including I/O on the stream, is rethrown unchecked as JsonException.
            throw JsonException.create( ex );
        }
    }

    /**
     * Parse the binary data from the given source.
     * 
     * @param binaryData the binary representation of JSON
     * @param clazz destination class
     * @param generic in case of generic class the types will be given by this array.
     * @return instance of the class
     */
    public <T> T fromBinary( byte[] binaryData, Class<T> clazz, Type... generic )
    {
        // The generic arguments are bound to clazz, for example List with String for a List of
        // String.
        return fromBinary( binaryData, new JsonParameterizedType( clazz, generic ), null, null );
    }

    /**
     * Parse the binary data from the given source.
     * 
     * @param binaryData the binary representation of JSON
     * @param clazz destination class
     * @return instance of the class
     */
    public <T> T fromBinary( byte[] binaryData, Class<T> clazz )
    {
        // With extraFields null, a field the class does not know makes the parse fail.
        return fromBinary( binaryData, clazz, null, null );
    }

    /**
     * Parse the binary data from the given source.
     * 
     * @param binaryData the binary representation of JSON
     * @param type to create
     * @return created object
     */
    public <T> T fromBinary( byte[] binaryData, Type type )
    {
        return fromBinary( binaryData, type, null, null );
    }

    /**
     * Parse the binary data from the given source.
     * 
     * @param binaryData the binary representation of JSON
     * @param type to create
     * @param extraFields the parser can fill this map with fields that are not direct mapped to destination class
     * @param typeResolver enhanced control of class/object mapping
     * @return created object
     */
    public <T> T fromBinary( byte[] binaryData, Type type, Map<Object, Map<String, Object>> extraFields,
                             JsonTypeResolver typeResolver )
    {
        try
        {
            // Reading from an in-memory array, so every exception is wrapped into JsonException
            // here.
            return fromBinary( new FastByteArrayInputStream( binaryData ), type, extraFields, typeResolver );
        }
        catch( Exception ex )
        {
            throw JsonException.create( ex );
        }
    }

    /**
     * Parse the binary data from the given source.
     * 
     * @param input the binary representation of JSON
     * @param clazz destination class
     * @return instance of the class
     * @throws IOException forwarded from reader
     */
    public <T> T fromBinary( InputStream input, Class<T> clazz ) throws IOException
    {
        return fromBinary( input, clazz, null, null );
    }

    /**
     * Parse the binary data from the given source.
     * 
     * @param input the binary representation of JSON
     * @param clazz destination class
     * @param generic in case of generic class the types will be given by this array.
     * @return instance of the class
     * @throws IOException forwarded from reader
     */
    public <T> T fromBinary( InputStream input, Class<T> clazz, Type... generic ) throws IOException
    {
        return fromBinary( input, new JsonParameterizedType( clazz, generic ), null, null );
    }

    /**
     * Parse the binary data from the given source.
     * 
     * @param input the binary representation of JSON
     * @param type to create
     * @param extraFields the parser can fill this map with fields that are not direct mapped to destination class
     * @param typeResolver enhanced control of class/object mapping
     * @return created object
     * @throws IOException forwarded from reader
     */
    public <T> T fromBinary( InputStream input, Type type, Map<Object, Map<String, Object>> extraFields,
                             JsonTypeResolver typeResolver )
        throws IOException
    {
        try
        {
            // Null selects the shared default resolver.
            if( typeResolver == null )
            {
                typeResolver = JsonTypeResolver.INSTANCE;
            }
            BonParser reader = new BonParser( input, extraFields, typeResolver );
            // The cast is unchecked; a type that does not match T fails later at the caller.
            return (T)reader.parseValue( type );
        }
        catch( IOException ex )
        {
            // I/O errors pass through unchanged; only other exceptions are wrapped.
            throw ex;
        }
        catch( Exception ex )
        {
            throw JsonException.create( ex );
        }
    }

}
