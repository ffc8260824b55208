/*
 * Shared base for the JSON parsers: it collects unmatched fields of a parsed object into an
 * optional per-object side map and builds objects from buffered values. A parser fills a
 * JsonObject with field values, then calls create, which resolves the concrete class, instantiates
 * it and assigns each value by reflection. Names with no matching field go through saveExtraField,
 * whose value is read by the subclass's parseExtraFieldValue when asked.
 */
package com.inet.lib.json;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Subclasses supply parseExtraFieldValue, which reads an unmatched field's value from their own
 * input.
 */
abstract class BaseParser {

    @Nonnull
    final JsonTypeResolver typeResolver;
    /**
     * Maps each parsed object to its unmatched field names and values; null means unknown fields
     * are rejected.
     */
    @Nullable
    private final Map<Object, Map<String, Object>> extraFields;
    @Nonnull
    private final Function<Object, Object> objectPool;

    BaseParser( @Nullable Map<Object, Map<String, Object>> extraFields, @Nonnull JsonTypeResolver typeResolver, @Nonnull Function<Object, Object> objectPool ) {
        this.extraFields = extraFields;
        this.typeResolver = typeResolver;
        this.objectPool = objectPool;
    }

    /**
     * Called by saveExtraField when valueNeedParse is true, so it must consume the value at the
     * current input position.
     */
    abstract Object parseExtraFieldValue() throws JsonException, IOException;

    <T> @Nonnull T pool( @Nonnull T obj ) {
        //noinspection unchecked
        return (T)objectPool.apply( obj );
    }

    /**
     * Used when the value is still unread in the input, so it is parsed here.
     */
    void saveExtraField( @Nonnull Object obj, @Nonnull String fieldName ) throws JsonException, IOException {
        saveExtraField( obj, fieldName, null, true );
    }

    void saveExtraField( @Nonnull Object obj, @Nonnull String fieldName, @Nullable Object value, boolean valueNeedParse )
            throws JsonException, IOException {
        Map<@Nonnull Object, @Nonnull Map<@Nonnull String, @Nullable Object>> _extraFields = extraFields;
        // Without a side map, an unmatched name is an error rather than being silently dropped.
        if( _extraFields == null ) {
            throw new JsonException( "Field '" + fieldName + "' not found in " + obj.getClass().getName() + "." );
        }
        // Keyed by the object itself, so repeated names on one object overwrite earlier values.
        Map<@Nonnull String, @Nullable Object> extras = _extraFields.get( obj );
        if( extras == null ) {
            extras = new HashMap<>();
            _extraFields.put( obj, extras );
        }
        if( valueNeedParse ) {
            value = parseExtraFieldValue();
        }
        extras.put( fieldName, value );
    }

    /**
     * Buffers values until all are known, because the concrete class may depend on them.
     */
    class JsonObject {

        HashMap<String, Object> fieldValues = new HashMap<>();
        HashMap<String, Object> extraFieldValues = new HashMap<>();
        private ClassWrapper wrapper;

        JsonObject( @Nonnull ClassWrapper wrapper ) {
            this.wrapper = wrapper;
        }

        @Nonnull Object create() throws IOException {
            // The wrapper is replaced so findField below searches the resolved class, not the
            // declared one.
            wrapper = ClassWrapper.getWrapper( wrapper.getTypeFor( fieldValues, extraFieldValues ), null );
            Object obj = wrapper.create();
            setFields( obj, fieldValues.entrySet(), false );
            // Extra values are set after regular ones, so a field named in both ends with the
            // extra value.
            setFields( obj, extraFieldValues.entrySet(), true );
            return obj;
        }

        private void setFields( @Nonnull Object obj, @Nonnull Set<Map.Entry<String, Object>> entrySet, boolean isExtra )
                throws IOException {
            for( Map.Entry<String, Object> entry : entrySet ) {
                String key = entry.getKey();
                Field field = wrapper.findField( key );
                Object value = entry.getValue();
                if( field == null ) {
                    // fields that not exist are saved in extra fields, as text for the text parser
                    saveExtraField( obj, key, BaseParser.this.getClass() == JsonParser.class ? String.valueOf( value ) : value, false );
                    continue;
                }
                Type fieldType = typeResolver.getGenericType( obj, field );
                // Only the exact JsonParser class keeps extra values as text, so they are parsed
                // again into the field's type, sharing this parser's extra map and resolver.
                if( isExtra && BaseParser.this.getClass() == JsonParser.class ) {
                    // the extra field values stored as String. But extra field can be also JSon objects, lists,...  this 
                    // should be set as native object. So it need to be parsed as object.
                    JsonParser parser = new JsonParser( new FastStringReader( (String)value ), extraFields, typeResolver );
                    value = parser.parseValue( fieldType, null );
                }
                try {
                    field.set( obj, value );
                } catch( IllegalAccessException ex ) {
                    // The field stays unset and the loop goes on with the next entry.
                    ex.printStackTrace( Json.getErrorStream() );
                }
            }
        }
    }
}
