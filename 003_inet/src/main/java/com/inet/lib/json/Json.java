package com.inet.lib.json;

import com.inet.annotations.InternalApi;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.io.UTF8StreamReader;
import com.inet.lib.io.UTF8StreamWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converter of a java type to Json data and to read Json data in java types.
 */
@InternalApi
public class Json {

    /**
     * Resolved by the legacy alias "UTF8"; a JVM without that alias fails when this class is first
     * loaded, before any method runs.
     */
    public static final Charset UTF8 = Charset.forName("UTF8");

    public static final String JSON_DATA_PRODUCES_NULL_VALUE = "JSON data produces NULL value";

    /**
     * A map that ignores all entries put into it.
     */
    @Nonnull
    public static final Map<Object, Map<String, String>> NULL_MAP = new HashMap<Object, Map<String, String>>() {

        // Returning null tells the caller there was no previous mapping, so the map always stays
        // empty and reads on it always miss.
        @Override
        public Map<String, String> put( @Nullable Object key, @Nullable Map<String, String> value ) {
            return null;
        }

        // Overridden too, so a bulk add cannot reach the inherited map storage and the map stays
        // empty.
        @Override
        public void putAll( @Nonnull Map<? extends Object, ? extends Map<String, String>> m ) {
        }
    };

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param input as byte array to read and parse
     * @param clazz of the result or primitive type.
     * @return object with the type
     * @throws JsonException if the input is invalid JSON or does not produce a value
     */
    public <T> @Nonnull T fromJson( byte @Nonnull [] input, @Nonnull Class<T> clazz ) throws JsonException {
        try {
            // The byte array is read through the UTF-8 stream path, so the bytes must be UTF-8
            // encoded; both the extraFields map and the resolver are null here.
            return fromJson( new FastByteArrayInputStream( input ), clazz, null, null );
        } catch( Exception ex ) {
            // The byte array source has no IOException of its own to report, so every failure,
            // including read errors, reaches the caller as a JsonException.
            throw JsonException.create( ex );
        }
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param input as byte array to read and parse
     * @param clazz of the result or primitive type.
     * @param generic Info for collections: E.g. for List&lt;String&gt;: ArrayList.class, String.class. For
     *            Map&lt;String,Integer&gt;: HashMap.class, String.class, Integer.class
     * @return object with the type
     * @throws JsonException if the input is invalid JSON or does not produce a value
     */
    public <T> T fromJson( byte @Nonnull [] input, @Nonnull Class<T> clazz, Type... generic ) throws JsonException {
        try {
            return fromJson( new FastByteArrayInputStream( input ), clazz, generic );
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param input as binary to read and parse. The data should use UTF8 character encoding.
     * @param clazz of the result or primitive type.
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     */
    public <T> @Nonnull T fromJson( @Nonnull InputStream input, @Nonnull Class<T> clazz ) throws IOException, JsonException {
        // The two nulls mean no extra-field collection and the default type resolver.
        return fromJson( input, clazz, null, null );
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param input as binary to read and parse. The data should use UTF8 character encoding.
     * @param clazz of the result or primitive type.
     * @param generic Info for collections: E.g. for List&lt;String&gt;: ArrayList.class, String.class. For
     *            Map&lt;String,Integer&gt;: HashMap.class, String.class, Integer.class
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull InputStream input, @Nonnull Class<T> clazz, Type... generic ) throws IOException, JsonException {
        try {
            // Decoding is always UTF-8, whatever charset the stream was written in.
            return fromJson( new UTF8StreamReader( input ), clazz, generic );
        } catch( IOException ex ) {
            // I/O failures are rethrown unchanged so callers can tell a broken stream from bad
            // JSON; only other exceptions are wrapped.
            throw ex;
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param input as binary to read and parse. The data should use UTF8 character encoding.
     * @param clazz of the result or primitive type.
     * @param typeResolver resolver for sub types
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     */
    public <T> @Nonnull T fromJson( @Nonnull InputStream input, @Nonnull Class<T> clazz, JsonTypeResolver typeResolver ) throws IOException, JsonException {
        return fromJson( input, clazz, null, typeResolver );
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param input as binary to read and parse. The data should use UTF8 character encoding.
     * @param clazz of the result or primitive type.
     * @param extraFields a map to collect all unused fields of all objects in the JSON data. The key of the outer map
     *            is the object that contains the unused fields (the object that contains the @JsonExtraFields fields.)
     *            The key of the inner map is the name of the unused field. The value of the inner map is content of the
     *            unused field.
     * @param typeResolver resolver for sub types
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     */
    public <T> @Nonnull T fromJson( @Nonnull InputStream input, @Nonnull Type clazz, Map<Object, Map<String, String>> extraFields,
                                           JsonTypeResolver typeResolver ) throws IOException, JsonException {
        // The reader wrapping the stream is never closed here; the caller keeps ownership of the
        // stream and must close it.
        return fromJson( new UTF8StreamReader( input ), clazz, extraFields, typeResolver );
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse
     * @param clazz of the result or primitive type.
     * @return object with the type
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull String jsonData, @Nonnull Class<T> clazz ) throws JsonException {
        // The cast picks the extraFields overload; a bare null would be ambiguous with the
        // overloads that take a JsonTypeResolver or Type varargs.
        return fromJson( jsonData, clazz, (Map<Object, Map<String, String>>)null, null );
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse
     * @param clazz of the result or primitive type.
     * @param typeResolver resolver for sub types
     * @return object with the type
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull String jsonData, @Nonnull Class<T> clazz, JsonTypeResolver typeResolver ) throws JsonException {
        return fromJson( jsonData, clazz, (Map<Object, Map<String, String>>)null, typeResolver );
    }

    /**
     *
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse
     * @param clazz of the result of primitive type.
     * @return object with the type
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull String jsonData, @Nonnull Type clazz ) throws JsonException {
        return fromJson( jsonData, clazz, (Map<Object, Map<String, String>>)null, null );
    }

    /**
     *
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse
     * @param clazz of the result of primitive type.
     * @param extraFields a map to collect all unused fields of all objects in the JSON data. The key of the outer map
     *            is the object that contains the unused fields (the object that contains the @JsonExtraFields fields.)
     *            The key of the inner map is the name of the unused field. The value of the inner map is content of the
     *            unused field.
     * @return object with the type
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull String jsonData, @Nonnull Type clazz,
                                           Map<Object, Map<String, String>> extraFields ) throws JsonException {
        return fromJson( jsonData, clazz, extraFields, null );
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse
     * @param clazz of the result of primitive type.
     * @param extraFields a map to collect all unused fields of all objects in the JSON data. The key of the outer map
     *            is the object that contains the unused fields (the object that contains the @JsonExtraFields fields.)
     *            The key of the inner map is the name of the unused field. The value of the inner map is content of the
     *            unused field.
     * @param typeResolver resolver for sub types
     * @return object with the type
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull String jsonData, @Nonnull Type clazz, Map<Object, Map<String, String>> extraFields,
                                 JsonTypeResolver typeResolver ) throws JsonException {
        // Declared outside the try so the catch block can read how far the parser got.
        FastStringReader reader = null;
        try {
            reader = new FastStringReader( jsonData );
            return fromJson( reader, clazz, extraFields, typeResolver );
        } catch( Exception ex ) {
            JsonException jsonEx = JsonException.create( ex );
            // the exception should point to the position of the error in the source
            if( reader != null ) {
                // The reader index has already moved past the offending character, so one is
                // subtracted. Example: a reader index of 10 reports position 9.
                int idx = reader.getIndexPosition() - 1;
                // The excerpt is up to 30 characters either side of the error, clamped to the
                // string. Example: with idx 5 and length 20 the excerpt is substring(0, 20).
                int from = Math.max( 0, idx - 30 );
                int to = Math.min( idx + 30, jsonData.length() );
                String excerpt = jsonData.substring( from, to );
                // The position and excerpt are attached as a suppressed exception, so the original
                // cause stays the primary one.
                jsonEx.addSuppressed( new JsonException( "Syntax error in JSON data at position " + idx + ". Nearby excerpt: " + excerpt ) );
            }
            throw jsonEx;
        }
    }

    /**
     *
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse
     * @param clazz of the result of primitive type. The data should use UTF8 character encoding.
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull Reader jsonData, @Nonnull Class<T> clazz ) throws IOException, JsonException {
        return fromJson( jsonData, clazz, (Map<Object, Map<String, String>>)null, null );
    }

    /**
     *
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse
     * @param clazz of the result of primitive type. The data should use UTF8 character encoding.
     * @param typeResolver resolver for sub types
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull Reader jsonData, @Nonnull Class<T> clazz, JsonTypeResolver typeResolver ) throws IOException, JsonException {
        return fromJson( jsonData, clazz, (Map<Object, Map<String, String>>)null, typeResolver );
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse. The data should use UTF8 character encoding.
     * @param clazz of the result of primitive type.
     * @param extraFields a map to collect all unused fields of all objects in the JSON data. The key of the outer map
     *            is the object that contains the unused fields (the object that contains the @JsonExtraFields fields.)
     *            The key of the inner map is the name of the unused field. The value of the inner map is content of the
     *            unused field.
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull Reader jsonData, @Nonnull Class<T> clazz,
                                           Map<Object, Map<String, String>> extraFields ) throws IOException, JsonException {
        return fromJson( jsonData, clazz, extraFields, null );
    }

    /**
     *
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse. The data should use UTF8 character encoding.
     * @param clazz of the result of primitive type. The data should use UTF8 character encoding.
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull Reader jsonData, @Nonnull Type clazz ) throws IOException, JsonException {
        return fromJson( jsonData, clazz, (Map<Object, Map<String, String>>)null, null );
    }

    /**
     *
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse. The data should use UTF8 character encoding.
     * @param clazz of the result of primitive type. The data should use UTF8 character encoding.
     * @param typeResolver resolver for sub types
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull Reader jsonData, @Nonnull Type clazz, JsonTypeResolver typeResolver ) throws IOException, JsonException {
        return fromJson( jsonData, clazz, (Map<Object, Map<String, String>>)null, typeResolver );
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse. The data should use UTF8 character encoding.
     * @param clazz of the result of primitive type.
     * @param extraFields a map to collect all unused fields of all objects in the JSON data. The key of the outer map
     *            is the object that contains the unused fields (the object that contains the @JsonExtraFields fields.)
     *            The key of the inner map is the name of the unused field. The value of the inner map is content of the
     *            unused field.
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull Reader jsonData, @Nonnull Type clazz,
                                           Map<Object, Map<String, String>> extraFields ) throws IOException, JsonException {
        return fromJson( jsonData, clazz, extraFields, null );
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type of the object
     * @param jsonData as binary to read and parse. The data should use UTF8 character encoding.
     * @param clazz of the result of primitive type.
     * @param extraFields a map to collect all unused fields of all objects in the JSON data. The key of the outer map
     *            is the object that contains the unused fields (the object that contains the @JsonExtraFields fields.)
     *            The key of the inner map is the name of the unused field. The value of the inner map is content of the
     *            unused field.
     * @param typeResolver resolver for sub types
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull Reader jsonData, @Nonnull Type clazz, Map<Object, Map<String, String>> extraFields,
                                           JsonTypeResolver typeResolver ) throws IOException, JsonException {
        try {
            // The nullable parse result is read first, so that a JSON null and a failed parse can
            // be told apart.
            T result = fromJsonNullable( jsonData, clazz, extraFields, typeResolver );
            if( result == null ) {
                // A JSON null, or an empty result, becomes an exception here so the @Nonnull
                // return holds.
                throw new JsonException( JSON_DATA_PRODUCES_NULL_VALUE );
            }
            return result;
        } catch( IOException ex ) {
            throw ex;
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * Same as {@link #fromJson(Reader, Type, JsonTypeResolver)} but method does not check nullness of result.
     *
     * @param <T> the generic return type
     * @param jsonData as binary to read and parse. The data should use UTF8 character encoding.
     * @param clazz the result type.
     * @param extraFields a map to collect all unused fields of all objects in the JSON data. The key of the outer map
     *            is the object that contains the unused fields (the object that contains the @JsonExtraFields fields.)
     *            The key of the inner map is the name of the unused field. The value of the inner map is content of the
     *            unused field.
     * @param typeResolver a resolver to find specific classes based on information in the JSON data. If null the
     *            default resolver will be used.
     * @return the result instance or null
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON
     *
     */
    @Deprecated
    public <T> @Nullable T fromJsonNullable( @Nonnull Reader jsonData, @Nonnull Type clazz, Map<Object, Map<String, String>> extraFields,
                                                    JsonTypeResolver typeResolver ) throws IOException, JsonException {
        try {
            // A null resolver means the shared default instance.
            if( typeResolver == null ) {
                typeResolver = JsonTypeResolver.INSTANCE;
            }
            JsonParser parser = new JsonParser( jsonData, extraFields, typeResolver );
            // The cast is unchecked; a type mismatch shows up as a ClassCastException at the
            // caller's assignment, not here.
            return (T)parser.parseValue( clazz );
        } catch( IOException ex ) {
            throw ex;
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type
     * @param jsonData as binary to read and parse
     * @param clazz of the result or primitive type.
     * @param generic Info for collections: E.g. for List&lt;String&gt;: ArrayList.class, String.class. For
     *            Map&lt;String,Integer&gt;: HashMap.class, String.class, Integer.class
     * @return object with the type
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull String jsonData, @Nonnull Class<T> clazz, Type... generic ) throws JsonException {
        // Null extraFields means unused fields are not collected.
        return fromJson( jsonData, null, clazz, generic );
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type
     * @param jsonData as binary to read and parse
     * @param extraFields a map to collect all unused fields of all objects in the JSON data. The key of the outer map
     *            is the object that contains the unused fields (the object that contains the @JsonExtraFields fields.)
     *            The key of the inner map is the name of the unused field. The value of the inner map is content of the
     *            unused field.
     * @param clazz of the result or primitive type.
     * @param generic Info for collections: E.g. for List&lt;String&gt;: ArrayList.class, String.class. For
     *            Map&lt;String,Integer&gt;: HashMap.class, String.class, Integer.class
     * @return object with the type
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull String jsonData, @Nullable Map<Object, Map<String, String>> extraFields, @Nonnull Class<T> clazz, Type ... generic )
                    throws JsonException {
        try {
            // String input has no real I/O, so every failure, including one typed as an
            // IOException, is wrapped as a JsonException.
            return fromJson( new FastStringReader( jsonData ), extraFields, clazz, generic );
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type
     * @param jsonData as binary to read and parse. The data should use UTF8 character encoding.
     * @param clazz of the result or primitive type.
     * @param generic Info for collections: E.g. for List&lt;String&gt;: ArrayList.class, String.class. For
     *            Map&lt;String,Integer&gt;: HashMap.class, String.class, Integer.class
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull Reader jsonData, @Nonnull Class<T> clazz, Type ... generic ) throws IOException, JsonException {
        return fromJson( jsonData, null, clazz, generic );
    }

    /**
     * converts JSON input into an object of the specified type
     *
     * @param <T> the type
     * @param jsonData as binary to read and parse. The data should use UTF8 character encoding.
     * @param extraFields a map to collect all unused fields of all objects in the JSON data. The key of the outer map
     *            is the object that contains the unused fields (the object that contains the @JsonExtraFields fields.)
     *            The key of the inner map is the name of the unused field. The value of the inner map is content of the
     *            unused field.
     * @param clazz of the result or primitive type.
     * @param generic Info for collections: E.g. for List&lt;String&gt;: ArrayList.class, String.class. For
     *            Map&lt;String,Integer&gt;: HashMap.class, String.class, Integer.class
     * @return object with the type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce a value
     *
     */
    public <T> @Nonnull T fromJson( @Nonnull Reader jsonData, Map<Object, Map<String, String>> extraFields, @Nonnull Class<T> clazz, Type ... generic )
                    throws IOException, JsonException {
        try {
            // This path always uses the default resolver; no custom resolver can be passed
            // together with generic arguments.
            JsonParser parser = new JsonParser( jsonData, extraFields, JsonTypeResolver.INSTANCE );
            // Without generic arguments the raw class is used as is. Example: ArrayList.class with
            // String.class becomes the type ArrayList<String>.
            Type type = generic == null || generic.length == 0 ? clazz : new JsonParameterizedType( clazz, generic );
            T result = (T)parser.parseValue( type );
            if( result == null ) {
                throw new JsonException( JSON_DATA_PRODUCES_NULL_VALUE );
            }
            return result;
        } catch( IOException ex ) {
            throw ex;
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * converts JSON input into an list of objects of the specified types
     *
     * @param jsonData as binary to read and parse
     * @param classes of the results. The length of this array shows the number of items to read. The data should use
     *            UTF8 character encoding.
     * @return a list of the objects with the specified type
     * @throws IOException if the input can not be read
     * @throws JsonException if the input is invalid JSON or does not produce values
     *
     */
    public Object[] fromJson( @Nonnull Reader jsonData, @Nonnull Type @Nonnull [] classes ) throws IOException, JsonException {
        try {
            JsonParser parser = new JsonParser( jsonData, null, JsonTypeResolver.INSTANCE );
            // One value is read for each entry in classes, in order; an empty array reads no
            // values.
            return parser.parseValues( classes );
        } catch( IOException ex ) {
            throw ex;
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * converts a java type into the content of a JSON file
     *
     * @param data the data that should be converted
     * @return Json String
     * @throws JsonException if the data are not serializable
     *
     */
    public @Nonnull String toJson( @Nonnull Object data ) throws JsonException {
        return toJson( data, (JsonWriterFilter)null );
    }

    /**
     * converts a java type into the content of a JSON file
     *
     * @param data the data that should be converted
     * @param filter the filter that can hide values from the result
     * @return Json String
     * @throws JsonException if the data are not serializable
     *
     */
    public @Nonnull String toJson( @Nonnull Object data, @Nullable JsonWriterFilter filter ) throws JsonException {
        StringBuilder buffer = new StringBuilder();
        // A StringBuilder cannot throw IOException, so this overload only declares JsonException.
        toJson( data, buffer, filter );
        return buffer.toString();
    }

    /**
     * converts a java type into the content of a JSON file
     *
     * @param value the data that should be converted
     * @param writer where to write to the JSON content
     * @throws IOException if the content can not be written
     * @throws JsonException if there occurs any other problem during serialization
     *
     */
    public void toJson( @Nonnull Object value, @Nonnull Appendable writer ) throws IOException, JsonException {
        toJson( value, writer, null );
    }

    /**
     * converts a java type into the content of a JSON file
     *
     * @param value the data that should be converted
     * @param writer where to write to the JSON content
     * @param filter the filter that can hide values from the result
     * @throws IOException if the content can not be written
     * @throws JsonException if there occurs any other problem during serialization
     *
     */
    public void toJson( @Nonnull Object value, @Nonnull Appendable writer, @Nullable JsonWriterFilter filter ) throws IOException, JsonException {
        try {
            // The filter is optional; without one every value is written.
            JsonWriter jsonWriter = new JsonWriter( writer );
            if( filter != null ) {
                jsonWriter.setWriterFilter( filter );
            }
            jsonWriter.writeValue( value );
        } catch( IOException ex ) {
            throw ex;
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * converts a java type into the content of a JSON file
     *
     * @param value the data that should be converted
     * @param builder where to write to the JSON content
     * @throws JsonException if the data are not serializable
     *
     */
    public void toJson( @Nonnull Object value, @Nonnull StringBuilder builder ) throws JsonException {
        toJson( value, builder, null );
    }

    /**
     * converts a java type into the content of a JSON file
     *
     * @param value the data that should be converted
     * @param builder where to write to the JSON content
     * @param filter the filter that can hide values from the result
     * @throws JsonException if the data are not serializable
     */
    public void toJson( @Nonnull Object value, @Nonnull StringBuilder builder, @Nullable JsonWriterFilter filter) throws JsonException {
        // A null value is rejected here before anything is written; the deprecated variant below
        // lets null through.
        Objects.requireNonNull( value, "value must non null" );
        toJsonNullable( value, builder, filter );
    }

    /**
     * Same as {@link #toJson(Object, StringBuilder, JsonWriterFilter)} but method does not check nullness of value.
     *
     * @param value the data that should be converted
     * @param builder where to write to the JSON content
     * @param filter the filter that can hide values from the result
     * @throws JsonException if the data are not serializable
     */
    @Deprecated
    public void toJsonNullable( @Nullable Object value, @Nonnull StringBuilder builder, @Nullable JsonWriterFilter filter) throws JsonException {
        try {
            JsonWriter parser = new JsonWriter( builder );
            if( filter != null ) {
                parser.setWriterFilter( filter );
            }
            // Every failure, including one raised while appending, is wrapped as a JsonException.
            parser.writeValue( value );
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * converts a java type into the content of a JSON file
     *
     * @param value the data that should be converted
     * @param output where to write to the JSON content
     * @throws IOException if the content can not be written
     * @throws JsonException if there occurs any other problem during serialization
     *
     */
    public void toJson( @Nonnull Object value, @Nonnull OutputStream output ) throws IOException, JsonException {
        // Checked before the writer is created, so a null value writes nothing to the stream.
        Objects.requireNonNull( value, "value must non null" );
        // Output is always UTF-8 encoded.
        UTF8StreamWriter writer = new UTF8StreamWriter( output );
        toJson( value, writer );
        try {
            // The flush is needed to push buffered bytes to the stream; the stream is left open
            // for the caller.
            writer.flush();
        } catch( IOException ex ) {
            throw ex;
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * Register a SubTypeResolver for a special class and sub classes
     *
     * @param clazz the base type that should be handled.
     * @param resolver the resolver for sub types
     * @param <T> the type for the SubTypeResolver
     */
    public static <T> void registerTypeResolver( @Nonnull Class<T> clazz, @Nullable JsonSubTypeResolver<T> resolver ) {
        // The resolver is set on the shared wrapper for the class, so it is static state and
        // affects every Json instance; passing null clears it.
        ClassWrapper.getWrapper( clazz ).setSubTypeResolver( resolver );
    }

    /**
     * Get the target stream for error outputs
     *
     * @return the default error stream
     */
    public static @Nonnull PrintStream getErrorStream() {
        // Always System.err, looked up on each call.
        return System.err;
    }

}
