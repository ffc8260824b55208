package com.inet.lib.json;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Base parser for the building of an object.
 */
abstract class BaseParser
{

    /**
     * Null means unknown fields are an error rather than being collected; see saveExtraField.
     */
    private final Map<Object, Map<String, Object>> extraFields;

    final JsonTypeResolver typeResolver;

    private final Function<Object, Object> objectPool;

    /**
     * Create a new Parser.
     *
     * @param extraFields optional map to fill with fields that are part of the json text, but the class of the
     *            destination object has no such field.
     * @param typeResolver resolver to provide class mappings
     * @param objectPool function to put parsed objects in a pool that will understand references.
     */
    BaseParser( Map<Object, Map<String, Object>> extraFields, JsonTypeResolver typeResolver,
                Function<Object, Object> objectPool )
    {
        this.extraFields = extraFields;
        this.typeResolver = typeResolver;
        this.objectPool = objectPool;
    }

    <T> T pool( T obj )
    {
        // The pool may return a different instance than the one passed in, so callers must use the
        // returned object.
        return (T)objectPool.apply( obj );
    }

    void saveExtraField( Object obj, String fieldName ) throws JsonException, IOException
    {
        saveExtraField( obj, fieldName, null, true );
    }

    void saveExtraField( Object obj, String fieldName, Object value, boolean valueNeedParse )
        throws JsonException, IOException
    {
        // Without a map any field missing from the target class fails the parse.
        if( extraFields == null )
        {
            throw new JsonException( "Field '" + fieldName + "' not found in " + obj.getClass().getName() + "." );
        }
        // Extras are grouped per destination object, so the map key identity of obj matters.
        Map<String, Object> extras = extraFields.get( obj );
        if( extras == null )
        {
            extras = new HashMap<String, Object>();
            extraFields.put( obj, extras );
        }
        // When valueNeedParse is true the given value is ignored and the next value is read from
        // the input instead.
        if( valueNeedParse )
        {
            value = parseExtraFieldValue();
        }
        extras.put( fieldName, value );
    }

    abstract Object parseExtraFieldValue() throws JsonException, IOException;

    class JsonObject
    {
        private ClassWrapper wrapper;

        HashMap<String, Object> fieldValues = new HashMap<>();

        HashMap<String, Object> extraFieldValues = new HashMap<>();

        /**
         * Create a new JsonObject
         *
         * @param wrapper related class wrapper
         */
        JsonObject( ClassWrapper wrapper )
        {
            this.wrapper = wrapper;
        }

        /**
         * Use all collected data to create a Object.
         * 
         * @return the parsed object
         * @throws IOException forwarded from reader
         */
        Object create() throws IOException
        {
            // The concrete type may depend on the collected values, so the wrapper is replaced
            // before the object is created.
            wrapper = ClassWrapper.getWrapper( wrapper.getTypeFor( fieldValues, extraFieldValues ) );
            Object obj = wrapper.create();
            //handle fields
            setFields( obj, fieldValues.entrySet(), false );
            setFields( obj, extraFieldValues.entrySet(), true );
            return obj;
        }

        private void setFields( Object obj, Set entrySet, boolean isExtra ) throws IOException
        {
            for( Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>)entrySet )
            {
                String key = entry.getKey();
                Field field = wrapper.findField( key );

                Object value = entry.getValue();
                if( field == null )
                {
                    // A key the resolved class does not have is stored as its string form for the text
                    // parser, and as the value itself for other parsers.
                    saveExtraField( obj, key, BaseParser.this.getClass() == JsonParser.class ? String.valueOf( value ) : value, false );
                }
                else
                {
                    Type fieldType = typeResolver.getGenericType( obj, field );

                    // Extra values are JSON text only for the text parser; for other parsers the
                    // raw value is assigned unchanged.
                    if( isExtra && BaseParser.this.getClass() == JsonParser.class )
                    {
                        // Extra Fields and encoded JSON start/branch
                        JsonParser parser = new JsonParser( new FastStringReader( (String)value ),
                                                            (Map)extraFields,
                                                            typeResolver );
                        value = parser.parseValue( fieldType );
                    }

                    try
                    {
                        field.set( obj, value );
                    }
                    catch( IllegalAccessException ex )
                    {
                        // An inaccessible field is printed and skipped; parsing continues with the
                        // remaining fields.
                        ex.printStackTrace( System.err );
                    }
                }
            }
        }
    }

}
