package com.inet.lib.json;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.function.Function;

/**
 * Json parser to get objects from a Json stream.
 */
class JsonParser extends BaseParser {

    private final Reader reader;
    private final StringBuilder cachesBuilder = new StringBuilder();
    private boolean usePrevious;
    private int previous;

    /**
     * Create a parser from a reader.
     *
     * @param reader the reader
     */
    @SuppressWarnings({"checkstyle:LambdaParameterName", "UnnecessarilyQualifiedInnerClassAccess"})
    JsonParser( Reader reader, Map<Object, Map<String, String>> extraFields, JsonTypeResolver typeResolver ) {
        // The function interns parsed strings and boxed numbers: the first instance seen for an
        // equal value is kept and returned for every later equal value, so repeated keys and
        // values share one object. The pool lives as long as this parser.
        super( (Map)extraFields, typeResolver, new Function<Object, Object>() {
            private HashMap<Object, Object> objectPool = new HashMap<>();

            @Override
            public Object apply( Object obj ) {
                Object old = objectPool.get( obj );
                if( old != null ) {
                    return old;
                }
                objectPool.put( obj, obj );
                return obj;
            }
        } );
        this.reader = reader;
    }

    /**
     * Get a list of values from the reader.<br>
     * Values must be separated with comma and be embedded in a array character[].
     *
     * @param types  the types of the values
     * @return the list of parsed values
     * @throws JsonException if the parser hits a not expected format
     * @throws IOException   forwarded IO exception
     */
    Object[] parseValues( Type[] types ) throws IOException, JsonException {
        // Exactly types.length values are expected; a closing bracket before the last type or a
        // comma after it fails. An empty array "[]" never matches because at least one value is
        // always parsed first, and a zero-length types array returns an empty result without
        // checking for the closing bracket.
        Object[] result = new Object[types.length];
        int ch = readNonSpace();
        if( ch == '[' ) {
            for( int i = 0; i < types.length; i++ ) {
                result[i] = parseValue( types[i] );
                ch = readNonSpace();
                switch( ch ) {
                    case ']':
                        if( i < types.length - 1 ) {
                            throw new JsonException( "Unexpected character: " + (char)ch );
                        }
                        break;
                    case ',':
                        if( i >= types.length - 1 ) {
                            throw new JsonException( "Unexpected character: " + (char)ch );
                        }
                        break;
                    case -1:
                        throw new EOFException( "Unexpected end of stream" );
                    default:
                        throw new JsonException( "Unexpected character: " + (char)ch + " [" + ch + "]" );
                }
            }
        } else if( ch == -1 ) {
            throw new EOFException( "Unexpected end of stream, no data at all" );
        } else {
            throw new JsonException( "Unexpected character: " + (char)ch + " [" + ch + "]" );
        }
        return result;
    }

    /**
     * Get next value from the reader.
     *
     * @param type the type of the value
     * @return the next parsed value
     * @throws JsonException if the parser hits a not expected format
     * @throws IOException   forwarded IO exception
     */
    Object parseValue( Type type ) throws IOException {
        // Anything not starting with a bracket or quote is read as a bare token up to the next
        // comma, colon or closing bracket, so numbers, booleans and null all take the unquoted path.
        int ch;
        ch = readNonSpace();
        switch( ch ) {
            case '{':
                return parseObject( type );
            case '[':
                return parseArray( type );
            case '\'':
            case '"':
                String quoteValue = readQuote( (char)ch );
                return convertQuoteValue( quoteValue, type );
            case -1:
                throw new EOFException( "Unexpected end of JSON data" );
        }
        // The first character of the bare token was already consumed by readNonSpace and must be
        // pushed back, otherwise the value would lose its first character.
        back( ch );
        String value = readValue();
        return convertNonquotedValue( value, type );
    }

    /**
     * Parse from the next item to a object {@code &#123; ... &#125;}
     *
     * @param type the type of the object
     * @return the parsed object
     * @throws IOException forwarded IO exception
     */
    Object parseObject( Type type ) throws IOException {
        Object result;
        // resultType selects the fill strategy: 0 sets fields of a plain Java object, 1 puts
        // entries into a Map, 2 collects values in a JsonObject that builds the final instance
        // only at the closing brace.
        ClassWrapper objectType = ClassWrapper.getWrapper( type );

        int resultType;
        Type keyType;
        Type defaultValueType = null;

        if( objectType.hasGetTypeFor() ) {
            result = new JsonObject( objectType );
            resultType = 2;
            keyType = String.class;
        } else {
            // An untyped target becomes a Map, so unknown JSON objects keep all their keys.
            if( type == Object.class ) {
                objectType = ClassWrapper.getWrapper( Map.class );
            }
            result = objectType.create();
            if( result instanceof Map<?, ?> ) {
                resultType = 1;
                Type[] compoundTypes = objectType.getTypeArguments();
                if( compoundTypes != null ) {
                    keyType = compoundTypes[0];
                    defaultValueType = compoundTypes[1];
                } else {
                    // A raw Map with no type arguments keeps keys and values as Object, so keys
                    // are converted by the default rules for Object.
                    keyType = defaultValueType = Object.class;
                }
            } else {
                resultType = 0;
                keyType = String.class;
            }
        }

        // first is true both at the start and right after a comma; a comma while it is true means
        // a leading or doubled comma and is rejected. A trailing comma before the closing brace is
        // accepted.
        boolean first = true;
        while( true ) {
            int ch = readNonSpace();
            Object key;
            switch( ch ) {
                case '}':
                    if( resultType == 2 ) {
                        return ((JsonObject)result).create();
                    } else {
                        return result;
                    }
                case ',':
                    if( !first ) {
                        first = true;
                        continue;
                    } else {
                        throw new JsonException( "Unexpected character: " + (char)ch );
                    }
                case -1:
                    throw new EOFException( "Unexpected end of JSON data" );
            }
            back( ch );
            // Keys go through parseValue, so unquoted keys are accepted as bare tokens and
            // converted to keyType.
            key = parseValue( keyType );
            ch = readNonSpace();
            if( ch != ':' ) {
                throw new JsonException( "Expected a character ':' after a key name." );
            }
            try {
                switch( resultType ) {
                    case 0: {
                        Field field = objectType.findField( String.valueOf( key ) );
                        if( field == null ) {
                            // Unknown keys are not skipped; their value is kept as an extra field
                            // for this object, read by parseExtraFieldValue.
                            saveExtraField( result, String.valueOf( key ) );
                            break;
                        }
                        // The resolver sees the object with only the fields parsed so far, so a
                        // discriminator field must come earlier in the JSON to influence later
                        // field types.
                        Type fieldType = typeResolver.getGenericType( result, field );
                        Object value = parseValue( fieldType );
                        try {
                            field.set( result, value );
                        } catch( IllegalAccessException ex ) {
                            ex.printStackTrace( System.err );
                        }
                        break;
                    }
                    case 1: {
                        Type valueType = typeResolver.getMapValueType( key, defaultValueType );
                        Object value = parseValue( valueType );
                        Map<Object, Object> map = (Map<Object, Object>)result;
                        map.put( key, value );
                        break;
                    }
                    case 2: {
                        Field field = objectType.findField( String.valueOf( key ) );
                        if( field == null ) {
                            ((JsonObject)result).extraFieldValues.put( String.valueOf( key ), readJson() );
                            break;
                        }
                        Type fieldType = field.getGenericType();
                        Object value = parseValue( fieldType );
                        ((JsonObject)result).fieldValues.put( String.valueOf( key ), value );
                        break;
                    }
                }
            } catch( Exception ex ) {
                String message = "Can't parse value for field '" + key + "' in type '" + type.getTypeName() + "'";
                if( ex.getCause() != null ) {
                    message += "\n" + ex.getCause().toString();
                }
                throw new JsonException( message, ex );
            }
            first = false;
        }
    }

    @Override
    Object parseExtraFieldValue() throws JsonException, IOException {
        return readJson();
    }

    /**
     * Parse remaining data until a matching array ender is found.
     *
     * @param type the type of the array
     * @return the object array or the values
     * @throws IOException forwarded IO exception
     */
    private Object parseArray( Type type ) throws IOException {
        // Java arrays are collected in a list first because the length is unknown until the
        // closing bracket, then copied into a typed array.
        boolean first;
        Collection<Object> arr;
        Type entryType;
        Class<?> arrayType = null;

        ClassWrapper instanceOfObject = ClassWrapper.getWrapper( type );
        Class<?> rawType = instanceOfObject.getClazz();
        Type[] compoundType = instanceOfObject.getTypeArguments();
        if( rawType.isArray() ) {
            arr = new ArrayList<>();
            arrayType = rawType.getComponentType();
            // For a generic array type the type argument wins over the raw component class.
            entryType = compoundType != null ? compoundType[0] : arrayType;
        } else if( type == Object.class ) {
            arr = new ArrayList<>();
            entryType = Object.class;
        } else {
            entryType = compoundType != null ? compoundType[0] : Object.class;
            // Any other target type must be instantiable as a Collection; a non-collection type
            // fails with a ClassCastException here.
            arr = (Collection<Object>)ClassWrapper.getWrapper( type ).create();
        }

        first = true;
        while( true ) {
            int ch = readNonSpace();
            switch( ch ) {
                case ']':
                    if( arrayType != null ) {
                        int length = arr.size();
                        // Array.set unboxes as needed, so primitive component types such as int[]
                        // work; a null entry for a primitive component throws.
                        Object result = Array.newInstance( arrayType, length );
                        int i = 0;
                        for( Object value : arr ) {
                            Array.set( result, i++, value );
                        }
                        return result;
                    }
                    return arr;
                case ',':
                    if( !first ) {
                        first = true;
                        continue;
                    } else {
                        throw new JsonException( "Unexpected character: " + (char)ch );
                    }
                case -1:
                    throw new EOFException( "Unexpected end of JSON data" );
            }
            back( ch );
            Type valueType = typeResolver.getCollectionValueType( arr, entryType );
            Object v = parseValue( valueType );
            arr.add( v );
            first = false;
        }
    }

    /**
     * Read the next character and ignore white spaces and control characters.
     *
     * @return the next character
     * @throws IOException forwarded IO exception
     */
    private int readNonSpace() throws IOException {
        int ch;
        do {
            ch = read();
        } while( ch <= ' ' && ch >= 0 );
        return ch;
    }

    /**
     * Read the next character.
     *
     * @return the next character or -1 at the end of the stream
     * @throws IOException forwarded IO exception
     */
    private int read() throws IOException {
        // Only one character of push-back exists; calling back twice without a read in between
        // loses the first character.
        if( usePrevious ) {
            usePrevious = false;
            return previous;
        }
        return reader.read();
    }

    /**
     * Mark a character to be read again. The marked character will be return in the next call of {@link #read()}.
     *
     * @param ch the character to mark
     */
    private void back( int ch ) {
        previous = ch;
        usePrevious = true;
    }

    /**
     * Read data until the quote tag is closed. Internal quote tag characters must be escaped with '\'.
     *
     * @param quote the identifier that opened the quote
     * @return the string inside the quotes
     * @throws IOException forwarded IO exception
     */
    private String readQuote( char quote ) throws IOException {
        // The builder is shared with readValue and readJson; the result is copied out with
        // toString before any other read method runs, because each of them clears it.
        StringBuilder builder = cachesBuilder;
        builder.setLength( 0 );
        while( true ) {
            int ch = read();
            switch( ch ) {
                case '\r':
                case '\n':
                // Raw line breaks are not allowed inside quoted strings; they must be escaped.
                case -1:
                    throw new JsonException( "Quotation mark not closed." );
                case '\\':
                    ch = read();
                    switch( ch ) {
                        case '"':
                        case '\'':
                        case '\\':
                        case '/':
                            builder.append( (char)ch );
                            break;
                        case 'u':
                            StringBuilder sb = new StringBuilder();
                            for( int i = 0; i < 4; i++ ) {
                                sb.append( (char)read() );
                            }
                            builder.append( (char)Integer.parseInt( sb.toString(), 16 ) );
                            break;
                        case 'b':
                            builder.append( '\b' );
                            break;
                        case 'f':
                            builder.append( '\f' );
                            break;
                        case 'n':
                            builder.append( '\n' );
                            break;
                        case 'r':
                            builder.append( '\r' );
                            break;
                        case 't':
                            builder.append( '\t' );
                            break;
                        default:
                            // For the error message the opening quote is prepended and up to 16
                            // following characters are appended, then a caret line is added under
                            // the bad character. Example: text ab\x gives pos 4 (quote, a, b,
                            // backslash), so four spaces put the caret under x.
                            builder.insert( 0, quote );
                            builder.append( '\\' );
                            int pos = builder.length();
                            builder.append( (char)ch );
                            for( int i = 0; i < 16; i++ ) {
                                int ch2 = read();
                                if( ch2 < 0 ) {
                                    break;
                                }
                                builder.append( (char)ch2 );
                            }
                            builder.append( '\n' );
                            for( int i = 0; i < pos; i++ ) {
                                builder.append( ' ' );
                            }
                            builder.append( '^' );
                            throw new JsonException( "Illegal escape character in quoted string:" + (char)ch + " at:\n" + builder );
                    }
                    break;
                default:
                    // Either quote character may open a string; only the same character closes it,
                    // so the other quote may appear unescaped inside.
                    if( ch == quote ) {
                        String result = builder.toString();
                        return pool( result );
                    }
                    builder.append( (char)ch );
                    break;
            }
        }
    }

    /**
     * Read data from the reader until a comma, a colon, a closing bracket or the end of the stream and return it.
     *
     * @return the string
     * @throws IOException forwarded IO exception
     */
    private String readValue() throws IOException {
        StringBuilder builder = cachesBuilder;
        builder.setLength( 0 );
        while( true ) {
            int ch = read();
            switch( ch ) {
                case ']':
                case '}':
                case ',':
                case ':':
                    // A terminator is pushed back so the caller sees the comma, colon or bracket. The
                    // missing break is intentional: it falls through into the return.
                    back( ch );
                case -1:
                    return builder.toString();
                default:
                    builder.append( (char)ch );
                    break;
            }
        }
    }

    /**
     * Read the json for a nested value, an object or an array.
     *
     * @return the json string
     * @throws IOException forwarded IO exception
     */
    private String readJson() throws IOException {
        StringBuilder builder = cachesBuilder;
        builder.setLength( 0 );
        // The stack holds the closer expected by each enclosing level; end is the closer of the
        // current level, -1 at top level. Nesting is tracked by bracket kind only, so a mismatched
        // closer such as } inside [ does not pop.
        Stack<Character> stack = new Stack<>();
        int end = -1;
        while( true ) {
            int ch = read();
            switch( ch ) {
                case -1:
                    if( stack.size() == 0 ) {
                        return builder.toString();
                    }
                    throw new EOFException( "Unexpected end of JSON data" );
                case '{':
                    stack.push( (char)end );
                    end = '}';
                    break;
                case '[':
                    stack.push( (char)end );
                    end = ']';
                    break;
                case ',':
                    // At top level a comma or closer ends the value and is pushed back for the
                    // enclosing parser; inside nested brackets they are copied.
                    if( stack.size() == 0 ) {
                        back( ch );
                        return builder.toString();
                    }
                    break;
                case ']':
                case '}':
                    if( stack.size() == 0 ) {
                        back( ch );
                        return builder.toString();
                    }
                    break;
                case '"':
                    builder.append( (char)ch );
                    boolean escaped = false;
                    // Double-quoted strings are copied verbatim so brackets and commas inside them
                    // do not affect nesting. escaped toggles so that in \\" the quote still ends
                    // the string. Single-quoted strings are not treated this way.
                    while( (ch = read()) != -1 ) {
                        builder.append( (char)ch );
                        if( ch == '"' && !escaped ) {
                            break;
                        }
                        escaped = !escaped && ch == '\\';
                    }
                    continue;
            }
            if( ch == end ) {
                end = stack.pop();
            }
            builder.append( (char)ch );
        }
    }

    /**
     * Convert the textual value into the needed java value.
     *
     * @param value the textual value
     * @param type  the type of the requested value
     * @return the created value
     */
    private Object convertQuoteValue( String value, Type type ) {
        return convertValue( value, type, true );
    }

    /**
     * Convert the textual value into the needed java value.
     *
     * @param value the textual value
     * @param type  the type of the requested value
     * @return the created value or null if the value is the text "null"
     */
    private Object convertNonquotedValue( String value, Type type ) {
        // Surrounding whitespace is trimmed from bare tokens, and null is matched
        // case-insensitively; a quoted "null" stays a string.
        value = value.trim();
        if( value.equalsIgnoreCase( "null" ) ) {
            return null;
        }
        return convertValue( value, type, false );
    }

    /**
     * Convert the textual value into the needed java value.
     *
     * @param value      the textual value
     * @param type       the type of the requested value
     * @param fromQuotes true if the value is from "" or ''
     * @return the created value
     */
    private Object convertValue( String value, Type type, boolean fromQuotes ) {
        ClassWrapper wrapper = ClassWrapper.getWrapper( type );
        switch( wrapper.getJsonType() ) {
            case ClassWrapper.JSON_DATE:
                // A Date is read as epoch milliseconds; any other text throws
                // NumberFormatException.
                return new Date( Long.parseLong( value ) );
            case ClassWrapper.JSON_BOOLEAN:
                // Booleans accept "true" or "1" in any case; every other text becomes false rather
                // than failing.
                return value.equalsIgnoreCase( "true" ) || value.equalsIgnoreCase( "1" );
            case ClassWrapper.JSON_BYTE:
                return pool( Byte.valueOf( value ) );
            case ClassWrapper.JSON_SHORT:
                return pool( Short.valueOf( value ) );
            case ClassWrapper.JSON_INTEGER:
                return pool( Integer.valueOf( value ) );
            case ClassWrapper.JSON_LONG:
                return pool( Long.valueOf( value ) );
            case ClassWrapper.JSON_FLOAT:
                return pool( Float.valueOf( value ) );
            case ClassWrapper.JSON_DOUBLE:
                return pool( Double.valueOf( value ) );
        }
        // All other types, including strings, are converted by the wrapper, which is told whether
        // the text was quoted.
        return wrapper.valueOf( value, fromQuotes );
    }
}
