/*
 * Caches reflection results for each java.lang.reflect.Type in a static map shared by all threads,
 * so each Type is inspected once. getWrapper hands out the instance, and each other accessor
 * computes its result on first call and keeps it in a field. getJsonType classifies the raw class
 * into a JSON_* code that BonWriter switches on. getDeclaredFields lists serializable fields,
 * superclass first; create builds empty instances; valueOf converts strings; getTypeArguments
 * reports generic parameters. Zero in jsonType and valueOfType, and null in the other lazily
 * filled fields, mean not yet computed.
 */
package com.inet.lib.json;

import com.inet.annotations.JsonData;
import com.inet.lib.util.DebugUtils;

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
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class wrapper to cache settings for an defined type.
 */
class ClassWrapper {

    /**
     * The map is keyed by the full Type, so List<String>, List<Integer> and raw List get separate
     * wrappers that share one clazz. Nothing ever removes an entry.
     */
    private static final Map<Type, ClassWrapper> CLASSES = new ConcurrentHashMap<>();
    /**
     * Stored in typeArguments to mark the value as computed but empty, so the lookup is not
     * repeated.
     */
    private static final Type[] EMPTY_TYPE_ARGUMENTS = new Type[0];

    /**
     * All codes are nonzero because getJsonType uses 0 to mean not yet classified.
     */
    static final int JSON_NON_QUOTE = 1;
    static final int JSON_QUOTE = 2;
    static final int JSON_COLLECTION = 3;
    static final int JSON_MAP = 4;
    static final int JSON_ARRAY = 5;
    static final int JSON_ENUM = 6;
    static final int JSON_OBJECT = 7;
    static final int JSON_DATE = 8;
    static final int JSON_BOOLEAN = 9;
    static final int JSON_BYTE = 10;
    static final int JSON_SHORT = 11;
    static final int JSON_INTEGER = 12;
    static final int JSON_LONG = 13;
    static final int JSON_FLOAT = 14;
    static final int JSON_DOUBLE = 15;
    static final int JSON_CHAR = 16;
    static final int JSON_BYTES = 17;

    private final Class<?> clazz;

    private final Type type;

    /**
     * A name-to-Field cache filled by findField: JSON names from DeclaredField on the first miss,
     * and Java names from the hierarchy walk after that.
     */
    private final Map<String, Field> fields = new ConcurrentHashMap<>();

    /**
     * Each constructor is cached only after a create call succeeds or a fallback is chosen, and is
     * reused on later calls.
     */
    private Constructor<?> ctor;

    private Constructor<?> ctorWithSize;

    /**
     * 0 means uninitialized, 1 means a static valueOf(String), 2 means first char, 3 means string
     * or a guessed primitive, and 4 means an enum.
     */
    private int valueOfType;

    private Method valueOf;

    private JsonSubTypeResolver<?> subTypeResolver;

    private DeclaredField[] declaredFields;

    private int jsonType;

    private Type[] typeArguments;

    private ClassWrapper( Type type ) {
        // getClass casts any Type that is neither parameterized nor a generic array to Class, so a
        // type variable or wildcard makes this throw ClassCastException.
        this.clazz = getClass( type );
        this.type = type;
    }

    static ClassWrapper getWrapper( Type type ) {
        ClassWrapper wrapper;
        // The lookup and the put are separate steps on the concurrent map.
        if( ( wrapper = CLASSES.get( type ) ) == null ) {
            if( type == Void.class ) {
                // For Void, create() returns null without invoking any constructor.
                wrapper = new ClassWrapper( type ) {
                    @Override
                    Object create() throws JsonException {
                        return null;
                    }
                };
            } else {
                wrapper = new ClassWrapper( type );
            }
            CLASSES.put( type, wrapper );
        }
        return wrapper;
    }

    /**
     * Get the class
     * @return the class
     */
    Class<?> getClazz() {
        return clazz;
    }

    Field findField( String name ) {
        Field field;
        if( ( field = fields.get( name ) ) != null ) {
            return field;
        }
        // On a miss, every serializable field, including superclass fields, is cached under its
        // JSON name, which is the JsonField name when the annotation is present.
        for( DeclaredField f : getDeclaredFields() ) {
            field = f.field;
            fields.put( f.name, field );
        }
        if( ( field = fields.get( name ) ) != null ) {
            return field;
        }
        // As a last resort, the class hierarchy is searched by Java field name. This search also
        // finds static and transient fields, which it makes accessible and caches. It returns null
        // if no class declares the name.
        return AccessController.doPrivileged( new PrivilegedAction<Field>() {
            @Override
            public Field run() {
                Class<?> cla = clazz;
                while( cla != null ) {
                    try {
                        Field field = cla.getDeclaredField( name );
                        field.setAccessible( true );
                        fields.put( name, field );
                        return field;
                    } catch( NoSuchFieldException ex ) {
                        // ignore
                    }
                    cla = cla.getSuperclass();
                }
                return null;
            }
        } );
    }

    private void valueOfInit() throws JsonException {
        // Enums are tested before the valueOf lookup because every enum also has a static
        // valueOf(String), which would otherwise give it type 1.
        if( clazz == Character.class || clazz == char.class ) {
            valueOfType = 2;
        } else if( clazz == String.class ) {
            valueOfType = 3;
        } else if( Enum.class.isAssignableFrom( clazz ) ) {
            valueOfType = 4;
        } else {
            try {
                // getMethod finds only public methods, inherited ones included. A non-static
                // valueOf, or no valueOf at all, leaves the class on type 3.
                valueOf = clazz.getMethod( "valueOf", String.class );
                if( ( valueOf.getModifiers() & Modifier.STATIC ) > 0 ) {
                    valueOfType = 1;
                } else {
                    valueOfType = 3;
                }
            } catch( Exception ex ) {
                valueOfType = 3;
            }
        }
    }

    boolean hasValueOf() {
        // This is the only caller besides valueOf that triggers initialization; it is true only
        // for type 1.
        if( valueOfType == 0 ) {
            valueOfInit();
        }
        return valueOfType == 1;
    }

    Object valueOf( String value, boolean fallBackToString ) throws JsonException {
        switch( valueOfType ) {
            case 1:
                try {
                    return valueOf.invoke( null, value );
                } catch( Exception ex ) {
                    throw (JsonException)new JsonException( "Value '" + value + "' can't convert to type: " + clazz ).initCause( ex );
                }
            case 2:
                // "xy" yields 'x', with the rest dropped; an empty value makes charAt throw
                // StringIndexOutOfBoundsException.
                return value.charAt( 0 );
            case 3:
                if( fallBackToString ) {
                    return value;
                }
                // The guesses run in a fixed order: "true" and "false" become Boolean, "42"
                // becomes Integer, "5000000000" fails Integer and becomes Long, "1.5" becomes
                // Double, and anything else throws JsonException.
                switch( value ) {
                    case "false":
                        return false;
                    case "true":
                        return true;
                    default:
                        break;
                }
                try {
                    return Integer.valueOf( value );
                } catch( NumberFormatException ex ) {
                    try {
                        return Long.valueOf( value );
                    } catch( NumberFormatException ex2 ) {
                        try {
                            return Double.valueOf( value );
                        } catch( NumberFormatException ex3 ) {
                            throw new JsonException( "Value '" + value + "' can't convert to type: " + clazz );
                        }
                    }
                }
            case 4:
                // An unknown constant name makes Enum.valueOf throw IllegalArgumentException,
                // which is not wrapped in JsonException.
                return Enum.valueOf( (Class<Enum>)clazz, value );
        }
        // Reached only while valueOfType is still 0; after initialization one of the cases above
        // always matches, so the retry recurses once.
        valueOfInit();
        return valueOf( value, fallBackToString );
    }

    /**
     * Create a new object
     * @return the new object
     * @throws JsonException if the object can't be created
     */
    Object create() throws JsonException {
        try {
            if( ctor == null ) {
                try {
                    // The first call instantiates through the declared no-arg constructor, even a
                    // private one, and caches it; that instance is returned directly.
                    return AccessController.doPrivileged( new PrivilegedExceptionAction<Object>() {
                        @Override
                        public Object run() throws Exception {
                            Constructor<?> constructor = clazz.getDeclaredConstructor();
                            constructor.setAccessible( true );
                            Object obj = constructor.newInstance();
                            ctor = constructor;
                            return obj;
                        }
                    } );
                } catch( Exception ex ) {
                    // try common interfaces
                    if( clazz.isAssignableFrom( ArrayList.class ) ) {
                        ctor = ArrayList.class.getConstructor();
                    } else if( clazz.isAssignableFrom( Set.class ) ) {
                        ctor = HashSet.class.getConstructor();
                    } else if( clazz.isAssignableFrom( Map.class ) ) {
                        ctor = HashMap.class.getConstructor();
                    } else {
                        throw ex;
                    }
                }
            }
            return ctor.newInstance();

        } catch( PrivilegedActionException ex ) {
            // doPrivileged wraps checked exceptions from run() in PrivilegedActionException, so
            // the real cause is unwrapped before it is converted.
            throw JsonException.create( ex.getCause() );
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    /**
     * Create a new object
     * @param initialSize initial size of the collection.
     * @return the new object
     * @throws JsonException if the object can't be created
     */
    Object create( final int initialSize ) throws JsonException {
        try {
            // Works the same way as create() but with an int constructor, so for example a Map
            // field becomes new HashMap(initialSize).
            if( ctorWithSize == null ) {
                try {
                    return AccessController.doPrivileged( new PrivilegedExceptionAction<Object>() {
                        @Override
                        public Object run() throws Exception {
                            Constructor<?> constructor = clazz.getDeclaredConstructor( int.class );
                            constructor.setAccessible( true );
                            Object obj = constructor.newInstance( initialSize );
                            ctorWithSize = constructor;
                            return obj;
                        }
                    } );
                } catch( Exception ex ) {
                    // try common interfaces
                    if( clazz.isAssignableFrom( ArrayList.class ) ) {
                        ctorWithSize = ArrayList.class.getConstructor( int.class );
                    } else if( clazz.isAssignableFrom( Set.class ) ) {
                        ctorWithSize = HashSet.class.getConstructor( int.class );
                    } else if( clazz.isAssignableFrom( Map.class ) ) {
                        ctorWithSize = HashMap.class.getConstructor( int.class );
                    } else {
                        throw ex;
                    }
                    ctorWithSize.setAccessible( true );
                }
            }
            return ctorWithSize.newInstance( initialSize );
        } catch( PrivilegedActionException ex ) {
            throw JsonException.create( ex.getCause() );
        } catch( Exception ex ) {
            throw JsonException.create( ex );
        }
    }

    private Class<?> getClass( Type type ) {
        if( type instanceof ParameterizedType ) {
            return (Class<?>)((ParameterizedType)type).getRawType();
        }
        if( type instanceof GenericArrayType ) {
            // For example, List<String>[] resolves its component to List, and a zero-length List
            // array is created just to obtain List[].class.
            type = ((GenericArrayType)type).getGenericComponentType();
            return Array.newInstance( getClass( type ), 0 ).getClass();
        }
        return (Class<?>)type;
    }

    DeclaredField[] getDeclaredFields() {

        // The list is built once inside doPrivileged; if building it throws, declaredFields stays
        // null and the next call retries.
        if( declaredFields == null ) {
            AccessController.doPrivileged( new PrivilegedAction<Object>() {
                @Override
                public Object run() {
                    String name = clazz.getName();
                    // In debug mode, every class outside java. and javax. must carry JsonData, or
                    // listing its fields fails.
                    if( DebugUtils.DEBUG && !name.startsWith( "java." ) && !name.startsWith( "javax." ) ) {
                        if( clazz.getAnnotation( JsonData.class ) == null ) {
                            throw new JsonException( clazz + " has no JsonData annotation" );
                        }
                    }
                    Field[] fields = null;
                    try {
                        // A class can supply its own field list through a public static no-arg
                        // getDeclaredFields method. Invoking with a null target fails for an
                        // instance method, and any failure falls back to reflection.
                        Method method = clazz.getMethod( "getDeclaredFields" );
                        fields = (Field[])method.invoke( null );
                    } catch( Throwable ignore ) {
                        // fall back to the reflection fields below
                    }
                    if( fields == null ) {
                        fields = clazz.getDeclaredFields();
                    }
                    for( int i = 0; i < fields.length; i++ ) {
                        Field field = fields[i];
                        boolean notSerializable = (field.getModifiers() & (Modifier.TRANSIENT | Modifier.STATIC)) > 0;
                        if( !notSerializable ) {
                            try {
                                field.setAccessible( true );
                            } catch( RuntimeException ex ) {
                                notSerializable = true;
                                if( DebugUtils.DEBUG ) {
                                    throw ex;
                                }
                            }
                        }
                        // Each removal copies into an array one shorter and steps i back, so the
                        // shifted-in field is examined next. For example, [a, static b, c] becomes
                        // [a, c], with c checked at index 1.
                        if( notSerializable ) {
                            Field[] cn = Arrays.copyOf( fields, fields.length - 1 );
                            System.arraycopy( fields, i + 1, cn, i, cn.length - i );
                            fields = cn;
                            i--;
                        }
                    }
                    DeclaredField[] dFields = new DeclaredField[fields.length];
                    for( int i = 0; i < fields.length; i++ ) {
                        Field field = fields[i];
                        dFields[i] = new DeclaredField( field );
                    }
                    // Superclass fields are listed before this class's own fields, and the
                    // recursion stops at Object or an interface, whose superclass is null.
                    Class<?> superClass = clazz.getSuperclass();
                    if( superClass != null ) {
                        DeclaredField[] superFields = getWrapper( superClass ).getDeclaredFields();
                        if( superFields.length > 0 ) {
                            int len = superFields.length;
                            superFields = Arrays.copyOf( superFields, len + dFields.length );
                            System.arraycopy( dFields, 0, superFields, len, dFields.length );
                            dFields = superFields;
                        }
                    }
                    // Only this class's own fields are checked, so a field that shadows a
                    // superclass field of the same name passes.
                    if( DebugUtils.DEBUG && fields.length > 0 ) {
                        HashSet<String> set = new HashSet<>();
                        for( Field field : fields ) {
                            if( !set.add( field.getName() ) ) {
                                throw new JsonException( clazz + " has a duplicate field: " + field.getName() );
                            }
                        }
                    }
                    declaredFields = dFields;
                    return null;
                }
            } );
        }
        return declaredFields;
    }

    int getJsonType() {
        // The order of the tests decides overlaps. Primitives and their wrappers come first, any
        // other Number gets JSON_NON_QUOTE, and byte[] is caught before the general array test.
        // Only Date itself gets JSON_DATE.
        if( jsonType == 0 ) {
            if( Boolean.class == clazz || Boolean.TYPE == clazz ) {
                jsonType = JSON_BOOLEAN;
            } else if( Byte.class == clazz || Byte.TYPE == clazz ) {
                jsonType = JSON_BYTE;
            } else if( Short.class == clazz || Short.TYPE == clazz ) {
                jsonType = JSON_SHORT;
            } else if( Integer.class == clazz || Integer.TYPE == clazz ) {
                jsonType = JSON_INTEGER;
            } else if( Long.class == clazz || Long.TYPE == clazz ) {
                jsonType = JSON_LONG;
            } else if( Float.class == clazz || Float.TYPE == clazz ) {
                jsonType = JSON_FLOAT;
            } else if( Double.class == clazz || Double.TYPE == clazz ) {
                jsonType = JSON_DOUBLE;
            } else if( Number.class.isAssignableFrom( clazz ) ) {
                jsonType = JSON_NON_QUOTE;
            } else if( Collection.class.isAssignableFrom( clazz ) ) {
                jsonType = JSON_COLLECTION;
            } else if( Map.class.isAssignableFrom( clazz ) ) {
                jsonType = JSON_MAP;
            } else if( String.class == clazz ) {
                jsonType = JSON_QUOTE;
            } else if( Character.class == clazz || Character.TYPE == clazz ) {
                jsonType = JSON_CHAR;
            } else if( byte[].class == clazz ) {
                jsonType = JSON_BYTES;
            } else if( clazz.isArray() ) {
                jsonType = JSON_ARRAY;
            } else if( Enum.class.isAssignableFrom( clazz ) ) {
                jsonType = JSON_ENUM;
            } else if( Date.class == clazz ) {
                jsonType = JSON_DATE;
            } else if( hasValueOf() ) {
                jsonType = JSON_QUOTE;
            } else if( CharSequence.class.isAssignableFrom( clazz ) ) {
                jsonType = JSON_QUOTE;
            } else {
                jsonType = JSON_OBJECT;
            }
        }
        return jsonType;
    }

    Type[] getTypeArguments() {
        if( this.typeArguments == null ) {
            Type[] typeArguments;
            if( type instanceof ParameterizedType ) {
                typeArguments = ((ParameterizedType)type).getActualTypeArguments();
                try {
                    for( Type typeArg : typeArguments ) {
                        // Each argument is wrapped once as a resolvability check; if any fails,
                        // such as a type variable failing the Class cast, the class is treated as
                        // having no arguments.
                        getWrapper( typeArg );
                    }
                } catch( Exception ex ) {
                    // maybe Types not correct resolved
                    typeArguments = EMPTY_TYPE_ARGUMENTS;
                }
            } else {
                // A plain class inherits the arguments of its generic superclass; for example, a
                // class extending ArrayList<String> reports [String].
                Type superType = clazz.getGenericSuperclass();
                if( superType != null ) {
                    ClassWrapper wrapper = getWrapper( superType );
                    typeArguments = wrapper.getTypeArguments();
                    if( typeArguments == null ) {
                        typeArguments = EMPTY_TYPE_ARGUMENTS;
                    }
                } else {
                    typeArguments = EMPTY_TYPE_ARGUMENTS;
                }
            }
            this.typeArguments = typeArguments;
        }
        // This reads the cached field: an empty result is returned as null, which is why the
        // superclass branch above checks for null.
        if( typeArguments.length == 0 ) {
            return null;
        }
        return typeArguments;
    }

    boolean hasGetTypeFor() {
        // Callers must check this before getTypeFor, which calls the resolver without a null
        // check.
        return subTypeResolver != null;
    }

    void setSubTypeResolver( JsonSubTypeResolver<?> subTypeResolver ) {
        this.subTypeResolver = subTypeResolver;
    }

    Type getTypeFor( Map<String, Object> values, HashMap<String, Object> created ) throws JsonException {
        return subTypeResolver.getTypeFor( values, created );
    }
}
