/*
 * Describes a generic type built at runtime from a raw type and its type arguments, such as
 * HashMap with String and Integer, so the JSON parser learns element types; Json builds one when
 * generic arguments are given. Equality and hashing use only the raw type and the contents of the
 * argument array.
 */
package com.inet.lib.json;

import com.inet.annotations.InternalApi;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A type that have type parameters
 *
 */
@InternalApi
public class JsonParameterizedType implements ParameterizedType {

    private final Type rawType;

    private final Type[] typeArguments;

    public JsonParameterizedType( Type rawType, Type... typeArguments ) {
        this.rawType = rawType;
        // The array is stored as passed, so later changes by the caller show in
        // getActualTypeArguments, hashCode and equals.
        this.typeArguments = typeArguments;
    }

    @Override
    public @Nonnull Type getRawType() {
        return rawType;
    }

    @Override
    public @Nonnull Type @Nonnull [] getActualTypeArguments() {
        return typeArguments;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public int hashCode() {
        return rawType.hashCode() + Arrays.hashCode( typeArguments );
    }

    @Override
    public boolean equals( @Nullable Object obj ) {
        // Requires the exact same class, so another ParameterizedType with equal parts never
        // compares equal.
        if( obj == null || obj.getClass() != getClass() ) {
            return false;
        }
        JsonParameterizedType type = (JsonParameterizedType)obj;
        return rawType.equals( type.rawType ) && Arrays.equals( typeArguments, type.typeArguments );
    }

    @Override
    public @Nonnull String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append( "JsonParameterizedType: " + rawType.toString() + "<" );
        for( int i = 0; i < typeArguments.length; i++ ) {
            Type type = typeArguments[i];
            buf.append( type.toString() );
            // A comma follows each argument but the last, which gets the closing bracket instead.
            buf.append( i < typeArguments.length - 1 ? "," : ">" );
        }
        return buf.toString();
    }

}
