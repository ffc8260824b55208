/*
 * Caches per-type reflection data used to turn JSON into Java objects and back. getWrapper keeps
 * one wrapper per Type in a shared concurrent map and creates it on the first request. Each
 * wrapper works out, when first asked, the constructor or collection fallback, how a string
 * becomes a value, the declared fields, the superclass wrapper, a JSON category and the generic
 * type arguments, and stores each result for later calls. findField walks the superclass chain and
 * remembers each field it finds by name. Private members are made accessible inside privileged
 * blocks.
 */
package com.inet.lib.json;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * Cache of class constructor and valueOf method
 *
 */
class ClassWrapper {

    /**
     * JSON categories returned by getJsonType; 0 stays free to mean not yet computed.
     */
    static final int JSON_NON_QUOTE = 1;

    static final int JSON_QUOTE     = 2;

    static final int JSON_COLLECTION     = 3;

    static final int JSON_MAP     = 4;

    static final int JSON_ARRAY     = 5;
    
    static final int JSON_ENUM     = 6;

    static final int JSON_OBJECT = 7;
    
    /**
     * Keyed by the full Type, so List<String> and List<Integer> get separate wrappers over the
     * same raw class.
     */
    private static final Map<Type, ClassWrapper> CLASSES = new ConcurrentHashMap<>();

    /**
     * Holds fields found by findField, including fields declared in superclasses; names that are
     * not found are not stored, so each miss searches again.
     */
    private final Map<String, Field> fields = new ConcurrentHashMap<>();    

    private final Class<?> clazz;

    /**
     * Set only after create() has built an instance with the declared no-arg constructor, or has
     * chosen a collection fallback.
     */
    private Constructor<?> ctor;

    // 0 = not initialized, 1 = static valueOf(String), 2 = char, 3 = string, 4 = enum
    private int valueOfType;

    /**
     * Set only when a public valueOf(String) is found; used only when valueOfType is 1.
     */
    private Method valueOf;
    
    private Field[] declaredFields;
    
    private ClassWrapper superWrapper;

    private int jsonType;
    
    /**
     * The full Type is kept because clazz drops the generic arguments that getTypeArguments needs.
     */
    private final Type type;

    /**
     * After computation, an empty array means no arguments; getTypeArguments turns that into null.
     */
    private Type[] typeArguments;

    private ClassWrapper(Type type) {
        clazz = getClass(type);
        this.type = type;
    }
    
    /**
     * Returns the cached wrapper for this type, or builds and stores one on a miss.
     */
    static ClassWrapper getWrapper(Type type) {
        ClassWrapper wrapper;
        if ((wrapper = CLASSES.get(type)) == null) {
            CLASSES.put(type, wrapper = new ClassWrapper(type));
        }
        return wrapper;
    }
    
    Class<?> getClazz() {
        return clazz;
    }
    
    /**
     * Searches clazz first and then each superclass, so a subclass field hides a superclass field
     * of the same name; returns null if no class in the chain declares it.
     */
    Field findField(final String name) {
        Field field;
        if ((field = fields.get(name)) != null) {
            return field;
        }
        return AccessController.doPrivileged(new PrivilegedAction<Field>() {

            public Field run() {
                Field field;
                for(Class<?> cla = clazz; cla != null; cla = cla.getSuperclass()) {
                    try {
                        field = cla.getDeclaredField(name);
                        field.setAccessible(true);
                        fields.put(name, field);
                        return field;
                    } catch(NoSuchFieldException ex) {
                        
                    }
                }
                return null;
            }
            
        });
    }

    /**
     * Picks the conversion kind in this order: char types, String, enums, then a public
     * valueOf(String). A non-static valueOf, or none at all, gives kind 3, which passes the string
     * through. When fallBackToString is false a missing method throws, but kind 3 is stored first,
     * so a later call with fallBackToString true returns the string.
     */
    private void valueOfInit(String value, boolean fallBackToString) throws JsonException {
        if(clazz == Character.class || clazz == char.class) {
            valueOfType = 2;
        } else if(clazz == String.class) {
            valueOfType = 3;
        } else if(Enum.class.isAssignableFrom(clazz)) {
            valueOfType = 4;
        } else {
            try {
                valueOf = clazz.getMethod("valueOf", String.class);
                // getMethod also finds instance methods, so the STATIC bit decides whether the
                // method can be invoked with a null target; Integer.valueOf(String) is static and
                // gives kind 1.
                if((valueOf.getModifiers() & Modifier.STATIC) > 0) {
                    valueOfType = 1;
                } else {
                    valueOfType = 3;
                }
            } catch (Exception ex) {
                valueOfType = 3;
                if(!fallBackToString) {
                    throw (JsonException)new JsonException("Value '"+value+"' can't convert to type: "+clazz).initCause(ex);
                }
            }
        }
    }
    
    /**
     * Resolves with fallback on so a missing method never throws here; true only for a static
     * valueOf(String).
     */
    boolean hasValueOf() {
        if(valueOfType == 0) {
            valueOfInit(null, true);
        }
        return valueOfType == 1;
    }
    
    /**
     * On first use (kind 0) it resolves the kind and recurses once; valueOfInit always leaves a
     * non-zero kind or throws, so the recursion ends.
     */
    Object valueOf(String value, boolean fallBackToString) throws JsonException {
        switch(valueOfType) {
            case 1:
                try {
                    return valueOf.invoke(null, value);
                } catch (Exception ex) {
                    throw (JsonException)new JsonException("Value '"+value+"' can't convert to type: "+clazz).initCause(ex);
                }
            case 2:
                // Only the first char is kept; an empty string throws
                // StringIndexOutOfBoundsException.
                return new Character(value.charAt(0));
            case 3:
                if(fallBackToString) {
                    return value;
                }
                throw new JsonException("Value '"+value+"' can't convert to type: "+clazz);
            case 4:
                // The raw cast lets the generic Enum.valueOf take the wildcard class; an unknown
                // constant name throws IllegalArgumentException.
                return Enum.valueOf((Class)clazz, value);
            default:
                valueOfInit(value, fallBackToString);
                return valueOf(value, fallBackToString);
        }
    }
    
    /**
     * The first call tries the declared no-arg constructor and caches it only after an instance is
     * built. If that fails, a type that ArrayList can fill, such as List or Collection, gets
     * ArrayList; Set gets HashSet. Any other failure is wrapped in a JsonException.
     */
    Object create() throws JsonException {
        try {
            if(ctor==null) {
                try {
                    return AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                            
                        public Object run() throws Exception {
                            Constructor<?> c = clazz.getDeclaredConstructor();
                            c.setAccessible(true);
                            Object ret = c.newInstance();
                            ctor = c;
                            return ret;
                        }
                    });
                } catch(Exception ex) {
                    if (clazz.isAssignableFrom(ArrayList.class)) {
                        ctor = ArrayList.class.getConstructor();
                        
                    } else if (clazz.isAssignableFrom(Set.class)) {
                        ctor = HashSet.class.getConstructor();
                        
                    } else {
                        // Rethrown so that the outer catch wraps it.
                        throw ex;
                    }
                }
                
            }
            return ctor.newInstance();
        } catch (Exception ex) {
            throw JsonException.create(ex);
        }
    }
    
    
    /**
     * Reduces a Type to its runtime class: a parameterized type gives its raw class, and a generic
     * array gives the array class of its resolved component, so List<String>[] gives List[].
     * Anything else is cast directly, so a type variable or wildcard throws ClassCastException.
     */
    private Class<?> getClass(Type type) {
        if (type instanceof ParameterizedType) {
            ParameterizedType pType = (ParameterizedType)type;
            return (Class<?>)pType.getRawType();
        } else if (type instanceof GenericArrayType) {
            GenericArrayType aType = (GenericArrayType)type;
            type = aType.getGenericComponentType();
            // The zero-length array is made only to obtain its array Class.
            return Array.newInstance(getClass(type), 0).getClass();
        }
        return (Class<?>)type;
    }

    /**
     * Computed once, with every field made accessible. A public getDeclaredFields method on clazz,
     * invoked with a null target, wins if it returns an array. Otherwise reflection on clazz alone
     * is used, which leaves out superclass fields.
     */
    Field[] getDeclaredFields() {
        if (declaredFields == null) {
            AccessController.doPrivileged(new PrivilegedAction<Object>() {

                public Object run() {
                    Field[] fields = null;
                    try {
                        Method method = clazz.getMethod("getDeclaredFields");
                        fields = (Field[])method.invoke(null);
                    } catch (Throwable e) {
                        // do nothing, fields field is null, now
                    }
                    if (fields == null) {
                        fields = clazz.getDeclaredFields();
                    }
                    for (int i = 0; i < fields.length; i++) {
                        fields[i].setAccessible(true);
                    }
                    declaredFields = fields;
                    return null;
                }

            });
        }
        return declaredFields;
    }
    
    /**
     * When there is no superclass (Object, interfaces, primitives), the wrapper stores itself as a
     * marker so the lookup is not repeated, and null is returned.
     */
    ClassWrapper getSuperclass() {
        if (superWrapper == null) {
            Class<?> superClass = clazz.getSuperclass();
            if (superClass == null) {
                superWrapper = this;
            } else {
                superWrapper = getWrapper(superClass);
            }
        }
        return superWrapper == this ? null : superWrapper;
    }

    /**
     * Tests run in priority order: numbers and booleans are written unquoted, then collections,
     * maps, String and Character, arrays and enums. Any other class with a static valueOf(String)
     * is quoted like a string, and the rest are objects.
     */
    int getJsonType() {
        if (jsonType == 0) {
            if (Number.class.isAssignableFrom(clazz) || Boolean.class.isAssignableFrom(clazz)) {
                jsonType = JSON_NON_QUOTE;
            } else if (Collection.class.isAssignableFrom(clazz)) {
                jsonType = JSON_COLLECTION;
            } else if (Map.class.isAssignableFrom(clazz)) {
                jsonType = JSON_MAP;
            } else if (String.class == clazz || Character.class == clazz) {
                jsonType = JSON_QUOTE;
            } else if (clazz.isArray()) {
                jsonType = JSON_ARRAY;
            } else if (Enum.class.isAssignableFrom(clazz)) {
                jsonType = JSON_ENUM;
            } else if (hasValueOf()) {
                jsonType = JSON_QUOTE;
            } else {
                jsonType = JSON_OBJECT;
            }
        }
        return jsonType;
    }

    /**
     * A parameterized type yields its own arguments; otherwise the arguments are taken from the
     * generic superclass, recursively, so a class extending ArrayList<String> gives [String].
     * Returns null when none are known.
     */
    Type[] getTypeArguments() {
        if (typeArguments == null) {
            if (type instanceof ParameterizedType) {
                typeArguments = ((ParameterizedType)type).getActualTypeArguments();

                // check if the type arguments are fully defined in this ParameterizedType
                try {
                    for (Type typeArg : typeArguments) {
                        // Wrapping each argument throws for type variables and wildcards, and that
                        // marks the whole set as unknown.
                        ClassWrapper.getWrapper(typeArg);
                    }
                } catch (Exception ex) {
                    typeArguments = new Type[0];
                }
            } else {
                Type superType = clazz.getGenericSuperclass();
                if (superType != null) {
                    ClassWrapper wrapper = getWrapper(superType);
                    typeArguments = wrapper.getTypeArguments();
                    // The recursive call returns null for an empty result, so the empty marker is
                    // set again here to stop recomputation.
                    if (typeArguments == null) {
                        typeArguments = new Type[0];
                    }
                } else {
                    typeArguments = new Type[0];
                }
            }
        }
        if (typeArguments.length == 0) {
            return null;
        }
        return typeArguments;
    }
    
}
