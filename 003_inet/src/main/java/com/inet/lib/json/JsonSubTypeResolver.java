package com.inet.lib.json;

import com.inet.annotations.InternalApi;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface to detect the implementing type of an interface or abstract base class.
 * 
 */
@InternalApi
public interface JsonSubTypeResolver<T> {

    /**
     * Get the calculated type for the interface.
     * 
     * @param object the object that has already treated values.
     * @param fieldValue the object that has not treated values. Keys are the field names.
     * @return the class that implements the type
     */
    @Nullable
    public Class<? extends T> getTypeFor( @Nonnull Map<String, Object> object, @Nonnull HashMap<String, Object> fieldValue );
}
