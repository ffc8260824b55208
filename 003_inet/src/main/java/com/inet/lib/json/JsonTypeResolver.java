package com.inet.lib.json;

import com.inet.annotations.InternalApi;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Resolver for the requested types. Be aware that each call to a type must resolve it. Caching results may be a good idea.
 * 
 */
@InternalApi
public class JsonTypeResolver {

	/**
	 * The default resolver returns the declared types unchanged.
	 */
	@Nonnull
	static final JsonTypeResolver INSTANCE = new JsonTypeResolver();

	/**
	 * Get the generic type of a field.
	 * 
	 * @param obj the parent object
	 * @param field the field to parse
	 * @return the caller provided type
	 */
	protected @Nonnull Type getGenericType( Object obj, Field field ) {
		return field.getGenericType();
	}

	/**
	 * Get the type for a map entry.
	 * 
	 * @param key the key of the current map entry
	 * @param valueGenericType the generic map type
	 * @return the caller provided type
	 */
	protected @Nonnull Type getMapValueType( Object key, @Nonnull Type valueGenericType ) {
		return valueGenericType;
	}

	/**
	 * Get the type for a collection value entry.
	 * 
	 * @param list the current list
	 * @param elementType the generic collection type
	 * @return the caller provided type
	 */
	protected @Nonnull Type getCollectionValueType( Collection<Object> list, @Nonnull Type elementType ) {
		return elementType;
	}

	/**
	 * Get the type for a array value entry.
	 * 
	 * @param array the current array
	 * @param idx current position in the array
	 * @param elementType the generic element type
	 * @return the caller provided type
	 */
	protected Type getArrayValueType( Object[] array, int idx, Type elementType ) {
		return elementType;
	}

}
