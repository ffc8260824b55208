package com.inet.lib.json;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Hook into the mechanism to find the generic type for a variable to convert from Json to Java object.<br>
 * Normally the type is taken from a field or from the derrived component type from a array or map. This hook
 * allows to change this type further more based on a value in the Json data.<br>
 * E.g: Consider the class
 * <pre>
 * public class TestClass {
 *     public Object[] data;
 * }
 * </pre>
 * and the Json data
 * <pre>
 * {
 *     "type" : "char",
 *     "data" : ["a", "b", "c"]
 * }
 * </pre>
 * No this hook an be used to change the Java type from the default {@literal Object[]} to {@literal char[]} based on the "type" field in the Json data.
 */
public class JsonTypeResolver {

    /**
     * Shared default resolver; every hook returns the declared type unchanged.
     */
    static final JsonTypeResolver INSTANCE = new JsonTypeResolver();

    /**
     * The method is called by the reader before it tries to read the next value for a object.<br>
     * Note: This method will also be called if {@link JsonObject} is used. In this case it is normal that fields are
     * not yet parsed and may have default values. See {@link JsonObject#contains(String)} to handle this.
     *
     * @param object the current state of the object that should receive the value for the field
     * @param field  the field description from the object
     * @return a new Java type based on the current state of the object or the field type if no change seems needed
     */
    protected Type getGenericType( Object object, Field field ) {
        // Default: the declared generic type of the field, so generic parameters such as
        // List<String> are kept.
        return field.getGenericType();
    }

    /**
     * The method is called by the reader before it tries to read the next value for a map.<br>
     * Note: This method will also be called if {@link JsonObject} is used. In this case it is normal that fields are
     * not yet parsed and may have default values. See {@link JsonObject#contains(String)} to handle this.
     *
     * @param key               the key for the map
     * @param defaultValueType  the default value type for the map if nothing is defined for the target
     * @return a new Java type based on the current state of the map or {@code defaultValueType} if no change seems needed
     */
    protected Type getMapValueType( Object key, Type defaultValueType ) {
        return defaultValueType;
    }

    /**
     * The method is called by the reader before it tries to read the next value for a array.<br>
     * Note: This method will also be called if {@link JsonObject} is used. In this case it is normal that fields are
     * not yet parsed and may have default values. See {@link JsonObject#contains(String)} to handle this.
     *
     * @param collection        the current state of the collection that should receive the value
     * @param defaultValueType  the default value type for the collection if nothing is defined for the target
     * @return a new Java type based on the current state of the collection or {@code defaultValueType} if no change seems needed
     */
    protected Type getCollectionValueType( Collection<Object> collection, Type defaultValueType ) {
        return defaultValueType;
    }

    /**
     * The method is called by the reader before it tries to read the next value for a array.<br>
     * Note: This method will also be called if {@link JsonObject} is used. In this case it is normal that fields are
     * not yet parsed and may have default values. See {@link JsonObject#contains(String)} to handle this.
     *
     * @param array             the current state of the array that should receive the value
     * @param index             the position of the value inside the array
     * @param defaultValueType  the default value type for the array if nothing is defined for the target
     * @return a new Java type based on the current state of the array or {@code defaultValueType} if no change seems needed
     */
    protected Type getArrayValueType( Object[] array, int index, Type defaultValueType ) {
        // The parser shown never calls this hook; arrays are collected through
        // getCollectionValueType.
        return defaultValueType;
    }
}
