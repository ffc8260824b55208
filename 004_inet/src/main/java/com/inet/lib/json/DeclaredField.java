package com.inet.lib.json;

import com.inet.annotations.JsonExcludeNull;
import com.inet.annotations.JsonField;

import java.lang.reflect.Field;

/**
 * Cache of the important field properties for the JSON Serializer and Deserializer.
 */
public class DeclaredField {

    final Field field;
    final boolean excludeNull;
    final String name;

    DeclaredField( Field field ) {
        this.field = field;
        // JsonField's name replaces the Java field name on the wire.
        this.excludeNull = null != field.getAnnotation( JsonExcludeNull.class );
        JsonField jsonField = field.getAnnotation( JsonField.class );
        this.name = jsonField != null ? jsonField.name() : field.getName();
    }

    /**
     * @return true if a null value is left out
     */
    public boolean isExcludeNull() {
        return excludeNull;
    }

    /**
     * @return the name in the JSON data
     */
    public String getName() {
        return name;
    }
}
