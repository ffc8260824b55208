package com.inet.lib.json;

import com.inet.annotations.InternalApi;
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
 * Class for supporting Bon only parsing and creation of data.
 */
@InternalApi
public class Bon {

    /**
     * A {@link Map}-object that ignores all insertions, for parsing without keeping extra fields.
     */
    @Nonnull
    @SuppressWarnings("serial")
    public static final Map<Object, Map<String, Object>> NULL_MAP = new HashMap<Object, Map<String, Object>>() {

        // Dropping every put means saveExtraField finds a non-null map, accepts unknown fields
        // without an error, and keeps nothing.
        @Override
        public Map<String, Object> put( @Nullable Object key, @Nullable Map<String, Object> value ) {
            // Returns null as if no previous value existed, matching the Map contract for a new
            // key.
            return null;
        }

        // Overridden as well so bulk insertion also keeps nothing; other mutators such as
        // putIfAbsent are not overridden.
        @Override
        public void putAll( @Nonnull Map<? extends Object, ? extends Map<String, Object>> m ) {
            // do nothing
        }

    };

    /**
     * Convert the {@link Object} to a Bon-binary-image. The used format is implemented in {@link BonFormat}. This is a
     * compact representation of the Json data.<br>
     * It is possible to use annotations @{@link Json}() to change the name in json or ignore fields in json. The
     * annotation can also be used with Setter and Getter.
     *
     * @param data the {@link Object}-representation of the Json data.
     * @return The created Bon-binary-image as a byte-array.
     * @throws JsonException if any error occurs on writing the data into a byte-array.
     * @see BonFormat
     * @see JsonTree
     */
    public byte @Nonnull [] toBinary( @Nonnull Object data ) throws JsonException {
        try {
            // The whole image is buffered in memory before the byte array is returned.
            FastByteArrayOutputStream out = new FastByteArrayOutputStream();
            toBinary( data, out );
            return out.toByteArray();
        } catch( Exception ex ) {
            // Every failure, including I/O errors from the in-memory stream, is reported as a
            // JsonException.
            throw JsonException.create( ex );
        }
    }

    /**
     * Convert the {@link Object} to a Bon-binary-image. The used format is implemented in {@link BonFormat}. This is a
     * compact representation of the Json data.<br>
     * It is possible to use annotations @{@link Json}() to change the name in json or ignore fields in json. The
     * annotation can also be used with Setter and Getter.
     *
     * @param data the {@link Object}-representation of the Json data.
     * @param out the stream that is used to write the Bon-binary-image.
     * @throws JsonException if any error occurs on writing the data into the stream. Exceptions from the stream are not
     *             claimed.
     * @throws IOException if an I/O error occurs.
     * @see BonFormat
     * @see JsonTree
     */
    public void toBinary( @Nonnull Object data, @Nonnull OutputStream out ) throws IOException, JsonException {
        // BonWriter writes straight to the stream; on failure part of the image may already be
        // written.
        try {
            BonWriter writer = new BonWriter( out );
            writer.writeValue( data );
        } catch( IOException ex ) {
            // I/O errors from the caller's stream pass through unchanged; only other failures are
            // wrapped in a JsonException.
            throw ex;
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * Create an {@link Object} from a Bon-binary-image of a json data type. The binary data format are
     * implemented in {@link BonFormat}.
     *
     * @param binaryData the binary data to parse
     * @param clazz the data representation of the json data class.
     * @param generic If the data contains {@link List}s, this is the entry data type of the list. This parameter can
     *            computed by {@link Json#toGenericClass(Object, String, Object...)}.
     * @return the created Object from the binary data.
     * @throws JsonException if any error occurs on read the binary data or build the {@link Object} structure.
     * @see BonFormat
     */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T fromBinary( byte @Nonnull [] binaryData, @Nonnull Class<T> clazz, @Nullable Type... generic )
            throws JsonException {
        // The class and its generic arguments are combined into one parameterized type, for
        // example List with String gives a type for a list of strings.
        return (T)fromBinary( binaryData, new JsonParameterizedType( clazz, generic ), null, null );
    }

    /**
     * Create an {@link Object} from a Bon-binary-image of a Json data type. The binary data format are
     * implemented in {@link BonFormat}.
     *
     * @param binaryData the binary data to parse
     * @param clazz the data representation of the json data class.
     * @return the created Object from the binary data.
     * @throws JsonException if any error occurs on read the binary data or build the {@link Object} structure.
     * @see BonFormat
     */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T fromBinary( byte @Nonnull [] binaryData, @Nonnull Class<T> clazz ) throws JsonException {
        // With null extra fields any field missing from the target class makes the parse fail.
        return (T)fromBinary( binaryData, clazz, null, null );
    }

    /**
     * Create an {@link Object} from a Bon-binary-image of a Json data type. The binary data format are
     * implemented in {@link BonFormat}.
     *
     * @param binaryData the binary data to parse
     * @param type the data representation of the json data class with {@link GenericArrayType} and
     *            {@link ParameterizedType}
     * @return the created Object from the binary data.
     * @throws JsonException if any error occurs on read the binary data or build the {@link Object} structure.
     * @see BonFormat
     */
    public <T> @Nullable T fromBinary( byte @Nonnull [] binaryData, @Nonnull Type type ) throws JsonException {
        // Same behaviour as the class variant: no extra field map and the default type resolver.
        return fromBinary( binaryData, type, null, null );
    }

    /**
     * Create an {@link Object} from a Bon-binary-image of a Json data type. The binary data format are
     * implemented in {@link BonFormat}.
     *
     * @param binaryData the binary data to parse
     * @param type the data representation of the json data class with {@link GenericArrayType} and
     *            {@link ParameterizedType}
     * @param extraFields if set extra fields are added to a global map. This extra fields are not used for the generated
     *            java-objects. They can get accessed later. {@link Object} -&gt; extra-key -&gt; value
     * @param typeResolver the object that can get the type of a field with a generic type. Can be null
     * @return the created Object from the binary data.
     * @throws JsonException if any error occurs on read the binary data or build the {@link Object} structure.
     * @see BonFormat
     */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T fromBinary( byte @Nonnull [] binaryData, @Nonnull Type type,
            @Nonnull Map<Object, Map<String, Object>> extraFields, @Nullable JsonTypeResolver typeResolver )
            throws JsonException {
        try {
            // Any exception, including I/O errors, becomes a JsonException because this variant
            // declares no IOException.
            return (T)fromBinary( new FastByteArrayInputStream( binaryData ), type, extraFields, typeResolver );
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * Create an {@link Object} from a Bon-binary-image of a json data type. The binary data format are
     * implemented in {@link BonFormat}.
     *
     * @param input the stream with the binary data to parse
     * @param clazz the java class to create the data
     * @return the created java object.
     * @throws JsonException if any error occurs on read the Bon-binary-image.
     * @throws IOException if an I/O error occurs.
     * @see BonFormat
     */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T fromBinary( @Nonnull InputStream input, @Nonnull Class<T> clazz )
            throws IOException, JsonException {
        // Null extra fields and type resolver select strict parsing with the default resolver.
        return (T)fromBinary( input, clazz, null, null );
    }

    /**
     * Create an {@link Object} from a Bon-binary-image of a json data type. The binary data format are
     * implemented in {@link BonFormat}.
     *
     * @param input the stream with the binary data to parse
     * @param clazz the data representation of the json data class.
     * @param generic If the data contains {@link List}s, this is the entry data type of the list. This parameter can
     *            computed by {@link Json#toGenericClass(Object, String, Object...)}.
     * @return the created java object.
     * @throws JsonException if any error occurs on read the Bon-binary-image.
     * @throws IOException if an I/O error occurs.
     * @see BonFormat
     */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T fromBinary( @Nonnull InputStream input, @Nonnull Class<T> clazz, @Nullable Type... generic )
            throws IOException, JsonException {
        // Unlike the byte-array variant, I/O errors from the stream reach the caller unwrapped.
        return (T)fromBinary( input, new JsonParameterizedType( clazz, generic ), null, null );
    }

    /**
     * Create an {@link Object} from a Bon-binary-image of a json data type. The binary data format are
     * implemented in {@link BonFormat}.
     *
     * @param input the stream with the binary data to parse
     * @param type the data representation of the json data class with {@link GenericArrayType} and
     *            {@link ParameterizedType}
     * @param extraFields if set extra fields are added to a global map. This extra fields are not used for the generated
     *            java-objects. They can get accessed later. {@link Object} -&gt; extra-key -&gt; value
     * @param typeResolver the object that can get the type of a field with a generic type. Can be null
     * @return the created java object.
     * @throws JsonException if any error occurs on read the Bon-binary-image.
     * @throws IOException if an I/O error occurs.
     * @see BonFormat
     */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T fromBinary( @Nonnull InputStream input, @Nonnull Type type,
            @Nonnull Map<Object, Map<String, Object>> extraFields, @Nullable JsonTypeResolver typeResolver )
            throws IOException, JsonException {
        try {
            // A null type resolver falls back to the shared default instance.
            JsonTypeResolver _typeResolver = typeResolver == null ? JsonTypeResolver.INSTANCE : typeResolver;
            BonParser reader = new BonParser( input, extraFields, _typeResolver );
            // The cast is unchecked; a type mismatch between the data and T shows up later at the
            // caller's assignment.
            T value = (T)reader.parseValue( type, null );
            return value;
        } catch( IOException ex ) {
            // I/O errors are rethrown as they are so callers can tell stream failures from format
            // errors.
            throw ex;
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

}
