package com.inet.lib.json;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Use to resolve a generic type. Subclasses can override {@link #getGenericType(Object, Field)} to replace a type
 * variable with the real type of the field.
 */
public class JsonTypeResolver {

	static final JsonTypeResolver INSTANCE = new JsonTypeResolver();

	/**
	 * Get a true generic type for a field, the parameter 'object' usually is the field's owner.
	 * 
	 * @param object its field is current resolving.
	 * @param field resolve its type.
	 * @return the type which can determine the field's class, not a type variable.
	 */
	protected Type getGenericType( @SuppressWarnings("unused") Object object, Field field ) {
		// The default returns the declared type unchanged, which may still be a type variable;
		// subclasses resolve it using the owner object.
		return field.getGenericType();
	}
}
