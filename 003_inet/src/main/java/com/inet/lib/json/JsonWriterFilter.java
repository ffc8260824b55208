package com.inet.lib.json;

import com.inet.annotations.InternalApi;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface to transform or filter Json values or fields during the write of a serializable object.
 * 
 */
@InternalApi
public interface JsonWriterFilter {

    /**
     * Exclude null values.
     */
    public static final JsonWriterFilter EXCLUDE_NULL = new ExcludeNullJsonWriterFilter();

    /**
     * Determines, whether a field should be ignored or not.
     * 
     * @param declaredField the serializable field
     * @param value the read value
     * @return true, if the field should be ignored, else false.
     */
    public default boolean fieldShouldBeIgnored( @Nonnull DeclaredField declaredField, @Nullable Object value ) {
        return value == null && declaredField.isExcludeNull();
    }

    /**
     * Transform the field name. The name must be mapped to the same value, during deserialization.
     * 
     * @param declaredField the serializable field
     * @return the transformed name
     */
    public default @Nonnull String transformFieldName( @Nonnull DeclaredField declaredField ) {
        return declaredField.getName();
    }

    /**
     * Transform the Json value. The value must be deserializable to the same value.
     * 
     * @param declaredField the serializable field
     * @param value the read value
     * @return the transformed value
     */
    public default @Nullable Object transformValue( @Nonnull DeclaredField declaredField, @Nullable Object value ) {
        return value;
    }

    /**
     * Filter that ignores all fields with a null value.
     */
    @InternalApi
    static class ExcludeNullJsonWriterFilter implements JsonWriterFilter {

        /**
         * Leaves out every null value, whatever the field's own exclude-null setting says.
         */
        @Override
        public boolean fieldShouldBeIgnored( @Nonnull DeclaredField declaredField, @Nullable Object value ) {
            return value == null;
        }
    }
}
