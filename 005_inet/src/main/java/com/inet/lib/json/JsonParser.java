/*
 * Reads JSON text from a Reader and builds Java values shaped by reflection Types. parseValue
 * looks at the first non-space character and hands off to parseObject, parseArray, quoted-string
 * reading or bare-token conversion, and the object and array parsers call parseValue again for
 * each member. A one-character pushback (usePrevious and previous) lets each routine peek at a
 * delimiter and leave it for its caller. Members with no matching bean field are kept as raw JSON
 * text in extraFields, keyed by the bean. Quoted strings and primitive-typed numbers pass through
 * objectPool, so equal ones within one parser share an instance.
 */
package com.inet.lib.json;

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

/**
 * A simple JSON parser to parse the JSON string into the instance of specified class.
 */
class JsonParser {

	private final Reader reader;

	/**
	 * Raw JSON text of members that have no matching field, keyed by bean instance and then by
	 * member name; when null, such members make parseObject throw.
	 */
	private final Map<Object, Map<String, String>> extraFields;

	private final JsonTypeResolver typeResolver;

	/**
	 * When true, the next read() returns previous instead of reading the reader; back() sets it
	 * and read() clears it, so only one character can be pushed back at a time.
	 */
	private boolean usePrevious;

	private int previous;

	/**
	 * Buffer shared by readQuote, readValue and readJson; each clears it first and returns a
	 * String copy, and none calls another while building, so reuse never mixes text.
	 */
	private final StringBuilder cachesBuilder = new StringBuilder();

	private final HashMap<Object, Object> objectPool = new HashMap<Object, Object>();

	/**
	 * Create a JsonParser.
	 * 
	 * @param reader a reader has contain a json string.
	 * @param extraFields save the extra field not must map into target java class.
	 * @param typeResolver use to resolve the generic field type.
	 */
	JsonParser( Reader reader, Map<Object, Map<String, String>> extraFields, JsonTypeResolver typeResolver ) {
		this.reader = reader;
		this.extraFields = extraFields;
		this.typeResolver = typeResolver;
	}

	/**
	 * Parse all string values in the reader into one or more objects.
	 * 
	 * @param types corresponding with the types of the not string values.
	 * @return an array contain all not string values.
	 * @throws IOException if the reader cannot be read.
	 * @throws JsonException if the json string has error in grammar.
	 */
	Object[] parseValues( Type[] types ) throws IOException, JsonException {
		// The input must be a JSON array with exactly types.length elements. For types {int,
		// String} and [1,"a"], element 0 is followed by ',' with i=0<1, so the loop goes on;
		// element 1 is followed by ']' with i=1, which ends it. A ',' after the last element or a
		// ']' before it throws; with an empty types array only the '[' is consumed.
		Object result[] = new Object[types.length];
		int c = readNonSpace();
		if( c == '[' ) {
			for( int i = 0; i < types.length; i++ ) {
				result[i] = parseValue( types[i] );
				c = readNonSpace();
				switch( c ) {
					case ',':
						if( i < types.length - 1 ) {
							break;
						}
						throw new JsonException( "Unexpected character: " + (char)c );
					case ']':
						if( i < types.length - 1 ) {
							throw new JsonException( "Unexpected character: " + (char)c );
						}
						break;
					case -1:
						throw new JsonException( "Unexpected end of stream" );
					default:
						throw new JsonException( "Unexpected character: " + (char)c + " [" + c + "]" );
				}
			}
		} else if( c == -1 ) {
			throw new JsonException( "Unexpected end of stream, no data at all" );
		} else {
			throw new JsonException( "Unexpected character: " + (char)c + " [" + c + "]" );
		}
		return result;
	}

	/**
	 * Parse a old json type string value into a instance.
	 * 
	 * @param type the type of the not string value.
	 * @return the instance.
	 * @throws IOException if the reader cannot be read.
	 * @throws JsonException if the json string has error in grammar.
	 */
	Object parseValue( Type type ) throws IOException {
		// '{' starts an object, '[' an array, either quote mark a string, and anything else a bare
		// token such as a number, true or null; exceptions from parseObject are rewrapped through
		// JsonException.create.
		int c = readNonSpace();
		switch( c ) {
			case '{':
				try {
					return parseObject( type );
				} catch( Exception e ) {
					throw JsonException.create( e );
				}
			case '[':
				return parseArray( type );
			case '"':
			case '\'':
				return convertQuoteValue( readQuote( (char)c ), type );
			case -1:
				throw new JsonException( "Unexpected end of JSON data" );
		}
		// Push the token's first character back so readValue includes it.
		back( c );
		return convertValue( readValue(), type );
	}

	/**
	 * Parse a old json type string value into class instance.
	 * 
	 * @param type the type of the not string value, it must use to create the instance.
	 * @return the instance.
	 * @throws IOException if the reader cannot be read.
	 * @throws JsonException if the json string has error in grammar.
	 */
	Object parseObject( Type type ) throws IOException {
		// Maps take key and value types from their two type arguments, or Object for both when
		// none are known; any other class is a bean whose keys are String field names.
		ClassWrapper instanceClass = ClassWrapper.getWrapper( type );
		Object result = instanceClass.create();
		boolean isClass;
		Type genericKeyType;
		Type genericType;
		if( result instanceof Map ) {
			isClass = false;
			Type[] te = instanceClass.getTypeArguments();
			if( te != null ) {
				genericKeyType = te[0];
				genericType = te[1];
			} else {
				genericType = genericKeyType = Object.class;
			}
		} else {
			isClass = true;
			genericType = null;
			genericKeyType = String.class;
		}
		// needValue is true right after '{' or a ',', so a comma is accepted only after a complete
		// member, while '}' ends the object at any point.
		boolean needValue = true;
		while( true ) {
			int c = readNonSpace();
			switch( c ) {
				case '}':
					return result;
				case ',':
					if( !needValue ) {
						needValue = true;
						continue;
					}
					throw new JsonException( "Unexpected character: " + (char)c );
				case -1:
					throw new JsonException( "Unexpected end of JSON data" );
			}
			back( c );
			Object keyValue = parseValue( genericKeyType );
			c = readNonSpace();
			if( c == ':' ) {
				if( isClass ) {
					Field field = instanceClass.findField( String.valueOf( keyValue ) );
					if( field == null ) {
						// The member's value is captured as raw JSON by readJson after the ':' and
						// stored as an extra field; without an extraFields map, or for a plain
						// Object bean, the member is an error.
						if( !saveExtraField( result, String.valueOf( keyValue ), readJson() ) ) {
							throw new JsonException( "Field '" + keyValue + "' not found in " + result.getClass().getName()
									+ "." );
						}
					} else {
						// The resolver sees the instance being filled, so a subclass can replace a
						// type variable in the field's declared type with a concrete class.
						genericType = typeResolver.getGenericType( result, field );
						Object value = parseValue( genericType );
						try {
							field.set( result, value );
						} catch( IllegalAccessException e ) {
							e.printStackTrace();
						}
					}
				} else {
					Object value = parseValue( genericType );
					((Map<Object, Object>)result).put( keyValue, value );
				}
				needValue = false;
			} else {
				throw new JsonException( "Expected a character ':' after a key name." );
			}
		}
	}

	private Object parseArray( Type type ) throws IOException {
		ClassWrapper instanceClass = ClassWrapper.getWrapper( type );
		Class<?> resultType = instanceClass.getClazz();
		Type[] typeArguments = instanceClass.getTypeArguments();
		Class<?> genericType;
		if( typeArguments == null ) {
			genericType = Object.class;
		} else {
			genericType = ClassWrapper.getWrapper( typeArguments[0] ).getClazz();
		}
		Collection<Object> values;
		// For Java arrays the component type wins and elements are buffered in a list, because the
		// length is only known at ']'.
		if( resultType.isArray() ) {
			values = new ArrayList<Object>();
			genericType = resultType.getComponentType();
		} else {
			values = (Collection<Object>)create( type );
		}
		boolean needValue = true;
		while( true ) {
			int c = readNonSpace();
			switch( c ) {
				case ']':
					// Array.set unboxes for primitive components: for int[] and [1,2] each element
					// parses as an Integer through convertValue's int branch and lands in an
					// int[2].
					if( resultType.isArray() ) {
						int size = values.size();
						Object array = Array.newInstance( genericType, size );
						int index = 0;
						for( Object value : values ) {
							Array.set( array, index++, value );
						}
						return array;
					}
					return values;
				case ',':
					if( !needValue ) {
						needValue = true;
						continue;
					}
					throw new JsonException( "Unexpected character: " + (char)c );
				case -1:
					throw new JsonException( "Unexpected end of JSON data" );
			}
			back( c );
			values.add( parseValue( genericType ) );
			needValue = false;
		}
	}

	/**
	 * Skips every character up to and including the space, control characters too; -1 fails the c
	 * >= 0 test and is returned as end of input.
	 */
	private int readNonSpace() throws IOException {
		int c;
		while( (c = read()) <= ' ' && c >= 0 ) {
			/*skip*/}
		return c;
	}

	private int read() throws IOException {
		if( usePrevious ) {
			usePrevious = false;
			return previous;
		}

		return reader.read();
	}

	/**
	 * A second back() before read() overwrites the first character.
	 */
	private void back( int c ) {
		previous = c;
		usePrevious = true;
	}

	/**
	 * Reads up to the matching quote mark, the opening one having been consumed by the caller; the
	 * other quote mark is plain text inside. A raw line feed, carriage return or end of input
	 * first throws.
	 */
	private String readQuote( char quoteMark ) throws IOException {
		StringBuilder builder = cachesBuilder;
		builder.setLength( 0 );
		while( true ) {
			int c = read();
			switch( c ) {
				case -1:
				case 0x0A:
				case 0x0D:
					// 0x0A is '\n'
					// 0x0D is '\r'
					throw new JsonException( "Quotation mark not cloesd." );
				case '\\': {
					c = read();
					switch( c ) {
						case '"':
						case '\'':
						case '\\':
						case '/':
							break;
						case 'b':
							c = '\b';
							break;
						case 'f':
							c = '\f';
							break;
						case 'n':
							c = '\n';
							break;
						case 'r':
							c = '\r';
							break;
						case 't':
							c = '\t';
							break;
						case 'u': {
							StringBuilder unicode = new StringBuilder();
							for( int i = 0; i < 4; i++ ) {
								unicode.append( (char)read() );
							}
							// The four characters are parsed as a base-16 number and become one
							// char; a non-hex character makes Integer.parseInt throw
							// NumberFormatException.
							c = Integer.parseInt( unicode.toString(), 16 );
						}
							break;
						default:
							throw new JsonException( "Illegal escape character:" + (char)c );
					}
					// an escaped character never ends the string
					builder.append( (char)c );
					continue;
				}
				default:
					if( c == quoteMark ) {
						return pool( builder.toString() );
					}
					builder.append( (char)c );
			}
		}
	}

	private String readValue() throws IOException {
		StringBuilder builder = cachesBuilder;
		builder.setLength( 0 );
		while( true ) {
			int c = read();
			// A delimiter is pushed back and then falls through to the same return as end of
			// input.
			switch( c ) {
				case ']':
				case '}':
				case ',':
				case ':':
					back( c );
				case -1:
					return builder.toString().trim();
			}
			// Whitespace is collected here and trimmed on return, so a value like "12 " with
			// trailing spaces reaches the conversion as "12".
			builder.append( (char)c );
		}
	}

	/**
	 * Returns the raw text of one value, stopping before a ',' '}' or ']' at depth zero, which is
	 * pushed back. quotationMarkChar holds the closer expected for the innermost open bracket (-1
	 * at top level) and the stack holds the outer ones. For [1,{"y":2}]} the inner ',' is kept,
	 * '}' and ']' each pop a level, and the last '}' at depth zero ends the value.
	 */
	private String readJson() throws IOException {
		StringBuilder builder = cachesBuilder;
		builder.setLength( 0 );
		Stack<Character> quotationMark = new Stack<Character>();
		int quotationMarkChar = -1;
		while( true ) {
			int c = read();
			switch( c ) {
				// Quoted text is copied whole, escapes included, so brackets or commas inside
				// strings leave the depth unchanged.
				case '"':
				case '\'':
					builder.append( (char)c );
					for( int q = c; (c = read()) != q; ) {
						if( c == -1 ) {
							throw new JsonException( "Unexpected end of JSON data" );
						}
						builder.append( (char)c );
						if( c == '\\' && (c = read()) != -1 ) {
							builder.append( (char)c );
						}
					}
					builder.append( (char)c );
					continue;
				case -1:
					if( quotationMark.size() == 0 ) {
						return builder.toString();
					}
					throw new JsonException( "Unexpected end of JSON data" );
				case ',':
					if( quotationMark.size() == 0 ) {
						back( c );
						return builder.toString();
					}
					builder.append( (char)c );
					continue;
				case '{':
				case '[':
					// Save the current expected closer so the pop restores it.
					quotationMark.push( new Character( (char)quotationMarkChar ) );
					quotationMarkChar = (c == '{' ? '}' : ']');
					builder.append( (char)c );
					continue;
				case '}':
				case ']':
					if( quotationMark.size() == 0 ) {
						back( c );
						return builder.toString();
					}
			}
			if( c == quotationMarkChar ) {
				quotationMarkChar = quotationMark.pop().charValue();
			}
			builder.append( (char)c );
		}
	}

	/**
	 * A char target takes the first character, so an empty string throws
	 * StringIndexOutOfBoundsException; other types get valueOf with true, where convertValue
	 * passes false for bare tokens.
	 */
	private static Object convertQuoteValue( String value, Type resultType ) {
		if( resultType == Character.class || resultType == char.class ) {
			return new Character( value.charAt( 0 ) );
		}
		return ClassWrapper.getWrapper( resultType ).valueOf( value, true );
	}

	@SuppressWarnings("boxing")
	private Object convertValue( String oldValue, Type type ) {
		if( oldValue.equalsIgnoreCase( "null" ) ) {
			return null;
		} else if( type == Integer.TYPE ) {
			return pool( Integer.valueOf( oldValue ) );
		} else if( type == Long.TYPE ) {
			return pool( Long.valueOf( oldValue ) );
		} else if( type == Double.TYPE ) {
			return pool( Double.valueOf( oldValue ) );
		} else if( type == Float.TYPE ) {
			return pool( Float.valueOf( oldValue ) );
		} else if( type == Short.TYPE ) {
			return pool( Short.valueOf( oldValue ) );
		} else if( type == Byte.TYPE ) {
			return pool( Byte.valueOf( oldValue ) );
		} else if( type == Boolean.TYPE ) {
			return (oldValue.equalsIgnoreCase( "true" ) || oldValue.equalsIgnoreCase( "1" ));
		} else if( type == Date.class ) {
			try {
				Date date = new Date();
				date.setTime( Long.parseLong( oldValue ) );
				return date;
			} catch( Exception e ) {
				e.printStackTrace();
			}
			return null;
		} else {
			return ClassWrapper.getWrapper( type ).valueOf( oldValue, false );
		}
	}

	private static Object create( Type type ) {
		return ClassWrapper.getWrapper( type ).create();
	}

	private boolean saveExtraField( Object bean, String key, String jsonValue ) {
		// Returning false makes the caller throw. The per-bean map is created on first use, and a
		// repeated key replaces the earlier raw value.
		if( extraFields == null || bean.getClass() == Object.class ) {
			return false;
		}
		Map<String, String> fields = extraFields.get( bean );
		if( fields == null ) {
			fields = new HashMap<String, String>();
			extraFields.put( bean, fields );
		}
		fields.put( key, jsonValue );
		return true;
	}

	/**
	 * Returns the first equal value stored, so parsing "abc" twice yields one String object;
	 * Integer 1 and Long 1 are not equal and stay separate.
	 */
	@SuppressWarnings("unchecked")
	private <T> T pool( T value ) {
		T lastValue = (T)objectPool.get( value );
		if( lastValue != null ) {
			return lastValue;
		}
		objectPool.put( value, value );
		return value;
	}
}
