/*
 * Reads JSON text one character at a time from a Reader and builds typed Java values (beans, maps,
 * collections, arrays and scalars) chosen by the requested Type. parseValue looks at the first
 * non-blank character and hands off to readQuote, parseArray, parseObject or readValue, and the
 * container parsers call parseValue again for each nested member. A single pushed-back character
 * (back, then read) lets a scanner leave a closing delimiter for its caller to see next. All
 * scanners share one StringBuilder, so each one turns its text into a String before another scan
 * begins.
 */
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
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Simple Json Parser.
 */
class JsonParser extends BaseParser {

	private final Reader reader;

	/**
	 * When true, the next read returns previous instead of pulling from reader. Only one character
	 * can be held, so a second back before a read overwrites the first.
	 */
	private boolean usePrevious;

	private int previous;


	/**
	 * Cleared and reused by readQuote, readValue and readJson. Its contents are valid only until
	 * the next of those scans starts.
	 */
	private final StringBuilder cachesBuilder = new StringBuilder();


	/**
	 * Create a new parser
	 * 
	 * @param reader the JSON source
	 * @param extraFields the extra fields that should be used by the Json object deserialization
	 * @param typeResolver the resolver which will be asked for each field
	 */
	JsonParser( @Nonnull Reader reader, @Nullable Map<Object, Map<String, String>> extraFields,
			@Nonnull JsonTypeResolver typeResolver ) {
		// The function acts as an object pool. The first object seen is stored under itself, and
		// any later object equal to it gets that stored instance back. For example, reading "abc"
		// twice yields one shared String instance.
		super( (Map)extraFields, typeResolver, new Function<@Nonnull Object,@Nonnull Object>() {
			private HashMap<Object, Object> objectPool = new HashMap<>();

			@Override
			public @Nonnull Object apply( @Nonnull Object obj ) {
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
	 * Parse multiple values from the begin.
	 * 
	 * @param types the types that should be read
	 * @return array with the values.
	 * @throws IOException if IO fail
	 * @throws JsonException if parsing fail
	 */
	Object[] parseValues( @Nonnull Type[] types ) throws IOException, JsonException {
		// Expects a top-level array whose element count matches types, and converts element i to
		// types[i]. With types {String, int}, ["a",2] gives {"a",2}. ["a"] fails because ']'
		// arrives at i=0 < 1, and ["a",2,3] fails because ',' arrives at the last index. If types
		// is empty, only the '[' is consumed.
		Object[] result = new Object[types.length];
		int ch = readNonSpace();
		if( ch == '[' ) {
			for( int i = 0; i < types.length; i++ ) {
				result[i] = parseValue( types[i], null );
				ch = readNonSpace();
				switch( ch ) {
					case -1:
						throw new EOFException( "Unexpected end of stream" );
					case ',':
						if( i >= types.length - 1 ) {
							throw new JsonException( "Unexpected character: " + (char)ch );
						}
						break;
					case ']':
						if( i < types.length - 1 ) {
							throw new JsonException( "Unexpected character: " + (char)ch );
						}
						break;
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
	 * Parse the content of the Json data into an object of the specific type.
	 * 
	 * @param type the type of the value that could be returned
	 * @param parentType the type of the parent of the value that could be returned
	 * @return the parsed value
	 * @throws IOException may be thrown during read of the data
	 */
	Object parseValue( @Nonnull Type type, @Nullable Type parentType ) throws IOException {
		// Either quote character opens a string. Any other character starts an unquoted token such
		// as a number, true or null.
		int ch = readNonSpace();
		Object value;
		switch( ch ) {
			case -1:
				throw new EOFException( "Unexpected end of JSON data" );
			case '\"':
			case '\'':
				String quoteStr = readQuote( (char)ch );
				value = convertQuoteValue( quoteStr, type );
				break;
			case '[':
				value = parseArray( type, parentType );
				break;
			case '{':
				value = parseObject( type, parentType );
				break;
			default:
				// The first character of the token was already consumed, so it is pushed back for
				// readValue to include it.
				back( ch );
				quoteStr = readValue();
				value = convertNonquotedValue( quoteStr, type );
				break;
		}
		return value;

	}

	/**
	 * Has three modes. JsonObject collects values and builds the result in create() at the closing
	 * brace, a Map receives every key, and a plain bean has matching fields set by reflection.
	 */
	Object parseObject( @Nonnull Type type, @Nullable Type parentType ) throws IOException {
		ClassWrapper wrapper = ClassWrapper.getWrapper( type, parentType );
		int objectType; // 0 == normal, 1 == Map, 2 == JsonObject
		final Object bean;
		@Nonnull
		Type keyGenericType;
		Type valueGenericType;
		if( wrapper.hasGetTypeFor() ) {
			bean = new JsonObject( wrapper );
			objectType = 2;
			keyGenericType = String.class;
			valueGenericType = null;
		} else {
			// A request for Object is treated as a Map, so an untyped JSON object becomes a map.
			if( type == Object.class ) {
				wrapper = ClassWrapper.getWrapper( Map.class, parentType );
			}
			bean = wrapper.create();
			if( bean instanceof Map ) {
				objectType = 1;
				@Nonnull
				Type[] types = wrapper.getTypeArguments();
				// A raw map type without type arguments falls back to Object for both keys and
				// values.
				if( types != null ) {
					keyGenericType = types[0];
					valueGenericType = types[1];
				} else {
					keyGenericType = valueGenericType = Object.class;
				}
			} else {
				objectType = 0;
				keyGenericType = String.class;
				valueGenericType = null;
			}
		}
		boolean isFirst = true;
		// isFirst is true right after '{' or a comma and false after a member. A comma is
		// therefore rejected at the start or directly after another comma, as in "{,}" or
		// "{a:1,,b:2}".
		while( true ) {
			int ch = readNonSpace();
			switch( ch ) {
				case '}':
					if( objectType == 2 ) {
						return ((JsonObject)bean).create();
					}
					return bean;
				case -1:
					throw new EOFException( "Unexpected end of JSON data" );
				case ',':
					if( isFirst ) {
						throw new JsonException( "Unexpected character: " + (char)ch );
					}
					isFirst = true; // do not break to set isFirst to false
					// The continue skips the isFirst=false at the loop end, so the next token must
					// be a member.
					continue;
			}
			back( ch );
			// The key goes through parseValue, so unquoted keys also work: readValue stops at ':'
			// and pushes it back for the check below.
			Object key = parseValue( keyGenericType, parentType );
			ch = readNonSpace();
			if( ch != ':' ) {
				throw new JsonException( "Expected a character ':' after a key name." );
			}
			try {
				switch( objectType ) {
					case 1:
						// The resolver may choose a different value type for each key. The parent
						// for nested values becomes the map type.
						Type valueGenericType_ = typeResolver.getMapValueType( key, valueGenericType );
						Object value = parseValue( valueGenericType_, type );
						((Map<Object, Object>)bean).put( key, value );
						break;
					case 2:
						Field field = wrapper.findField( String.valueOf( key ) );
						// A name with no matching field is kept as its raw JSON text rather than
						// converted.
						if( field == null ) {
							((JsonObject)bean).extraFieldValues.put( String.valueOf( key ), readJson() );
						} else {
							Type fieldType = field.getGenericType();
							value = parseValue( fieldType, type );
							((JsonObject)bean).fieldValues.put( String.valueOf( key ), value );
						}
						break;
					default:
						field = wrapper.findField( String.valueOf( key ) );
						if( field == null ) {
							// Names without a matching bean field are passed to saveExtraField
							// along with the bean.
							saveExtraField( bean, String.valueOf( key ) );
						} else {
							Type fieldType = typeResolver.getGenericType( bean, field );
							value = parseValue( fieldType, type );
							try {
								field.set( bean, value );
							} catch( IllegalAccessException ex ) {
								ex.printStackTrace( Json.getErrorStream() );
							}
						}
				}
			} catch( Exception ex ) {
				// Any failure inside a member is rethrown as a JsonException naming the key and
				// the target type, with the cause's text appended when there is one.
				String message = "Can't parse value for field '" + key + "' in type '" + type.getTypeName() + "'";
				Throwable cause = ex.getCause();
				if( cause != null ) {
					message += "\n" + cause.toString();
				}
				throw new JsonException( message, ex );
			}
			isFirst = false;
		}
	}

	@Override
	String parseExtraFieldValue() throws JsonException, IOException {
		// Returns the unconverted JSON text of the next value, scanned with the same bracket
		// matching as readJson.
		return readJson();
	}

	/**
	 * Java arrays and untyped (Object) arrays are collected in an ArrayList. Any other collection
	 * type is instantiated through its wrapper and filled directly.
	 */
	private Object parseArray( @Nonnull Type type, Type parentType ) throws IOException {
		ClassWrapper wrapper = ClassWrapper.getWrapper( type, parentType );
		Class<?> clazz = wrapper.getClazz();
		@Nonnull
		Type[] types = wrapper.getTypeArguments();
		final Class<?> elementClass;
		List<Object> list = null;
		final Collection<Object> result;
		final Type elementType;
		if( clazz.isArray() ) {
			list = new ArrayList<>();
			result = list;
			elementClass = clazz.getComponentType();
			// Without type arguments, the array's component class is the element type.
			elementType = types == null ? elementClass : types[0];
		} else if( type == Object.class ) {
			list = new ArrayList<>();
			result = list;
			elementClass = null;
			elementType = Object.class;
		} else {
			elementClass = null;
			elementType = types == null ? Object.class : types[0];
			result = (Collection<Object>)ClassWrapper.getWrapper( type, parentType ).create();
		}
		boolean isFirst = true;
		while( true ) {
			int ch = readNonSpace();
			switch( ch ) {
				case ']':
					// elementClass is set only for Java array targets. The list is then copied
					// into an array of that component type. Primitive components need their own
					// unboxing loop, so an int[] target with list [1, 2] becomes new int[]{1, 2}.
					if( elementClass != null ) {
						int size = result.size();
						Object array;
						if( elementClass == byte.class ) {
							array = new byte[size];
							for( int i = 0; i < size; i++ ) {
								((byte[])array)[i] = (Byte)list.get( i );
							}
						} else if( elementClass == short.class ) {
							array = new short[size];
							for( int i = 0; i < size; i++ ) {
								((short[])array)[i] = (Short)list.get( i );
							}
						} else if( elementClass == int.class ) {
							array = new int[size];
							for( int i = 0; i < size; i++ ) {
								((int[])array)[i] = (Integer)list.get( i );
							}
						} else if( elementClass == long.class ) {
							array = new long[size];
							for( int i = 0; i < size; i++ ) {
								((long[])array)[i] = (Long)list.get( i );
							}
						} else if( elementClass == char.class ) {
							array = new char[size];
							for( int i = 0; i < size; i++ ) {
								((char[])array)[i] = (Character)list.get( i );
							}
						} else if( elementClass == float.class ) {
							array = new float[size];
							for( int i = 0; i < size; i++ ) {
								((float[])array)[i] = (Float)list.get( i );
							}
						} else if( elementClass == double.class ) {
							array = new double[size];
							for( int i = 0; i < size; i++ ) {
								((double[])array)[i] = (Double)list.get( i );
							}
						} else if( elementClass == boolean.class ) {
							array = new boolean[size];
							for( int i = 0; i < size; i++ ) {
								((boolean[])array)[i] = (Boolean)list.get( i );
							}
						} else {
							// Reference component types use reflection to create a correctly typed
							// array, such as String[], rather than an Object[].
							array = Array.newInstance( elementClass, size );
							for( int i = 0; i < size; i++ ) {
								((Object[])array)[i] = list.get( i );
							}
						}
						return array;
					}
					return result;
				case -1:
					throw new EOFException( "Unexpected end of JSON data" );
				case ',':
					if( isFirst ) {
						throw new JsonException( "Unexpected character: " + (char)ch );
					}
					isFirst = true; // do not break to set isFirst to false
					continue;
			}
			back( ch );
			// The resolver sees the collection as filled so far, so it can choose each element's
			// type by position or by content.
			Object item = parseValue( typeResolver.getCollectionValueType( result, elementType ), parentType );
			result.add( item );
			isFirst = false;
		}
	}

	/**
	 * Skips every character at or below a space (including tabs and line breaks) and the
	 * non-breaking space 160. It returns -1 only at the end of the stream.
	 */
	private int readNonSpace() throws IOException {
		while( true ) {
			int ch = read();
			switch( ch ) {
				case -1:
					return ch;
				case 160: // non-breaking space
					break;
				default:
					if( ch > ' ' ) {
						return ch;
					}
			}
		}
	}

	private int read() throws IOException {
		if( usePrevious ) {
			usePrevious = false;
			return previous;
		}
		return reader.read();
	}

	private void back( int ch ) {
		previous = ch;
		usePrevious = true;
	}

	/**
	 * Reads up to the matching quote character and processes escapes. A quote of the other kind
	 * inside is kept literally.
	 */
	private String readQuote( char quote ) throws IOException {
		StringBuilder builder = cachesBuilder;
		builder.setLength( 0 );
		while( true ) {
			int ch = read();
			switch( ch ) {
				case '\\':
					ch = read();
					switch( ch ) {
						case 'b':
							builder.append( '\b' );
							break;
						case 't':
							builder.append( '\t' );
							break;
						case 'n':
							builder.append( '\n' );
							break;
						case 'f':
							builder.append( '\f' );
							break;
						case 'r':
							builder.append( '\r' );
							break;
						case 'u':
							StringBuilder sb = new StringBuilder();
							// Exactly four following characters are read and parsed as a
							// hexadecimal code unit.
							for( int i = 0; i < 4; i++ ) {
								sb.append( (char)read() );
							}
							builder.append( (char)Integer.parseInt( sb.toString(), 16 ) );
							break;
						case '\"':
						case '\\':
						case '\'':
						case '/':
							builder.append( (char)ch );
							break;
						default:
							// Builds an error excerpt: the opening quote, the text read so far, a
							// backslash, the bad character and up to 16 following characters. A
							// caret is placed on the next line at the bad character's column,
							// because length counts everything before it.
							builder.insert( 0, quote );
							builder.append( '\\' );
							int length = builder.length();
							builder.append( (char)ch );
							for( int i = 0; i < 16; i++ ) {
								int ch2 = read();
								if( ch2 < 0 ) {
									break;
								}
								builder.append( (char)ch2 );
							}
							builder.append( '\n' );
							for( int i = 0; i < length; i++ ) {
								builder.append( ' ' );
							}
							builder.append( '^' );
							throw new JsonException( "Illegal escape character in quoted string:" + (char)ch + " at:\n" + builder );
					}
					break;
				case -1:
				case 10:
				case 13:
					// A raw line feed or carriage return inside quotes counts as an unclosed
					// string. The message shows at most the first 50 characters.
					throw new JsonException( "Quotation mark not closed: " + builder.substring( 0, Math.min( builder.length(), 50 ) ) );
				default:
					if( ch == quote ) {
						return pool( builder.toString() );
					}
					builder.append( (char)ch );
			}
		}
	}

	/**
	 * Collects characters up to a ',', ':', '}' or ']' (pushed back for the caller) or the end of
	 * the stream. Inner spaces are kept, and the caller trims the result.
	 */
	private String readValue() throws IOException {
		StringBuilder builder = cachesBuilder;
		builder.setLength( 0 );
		while( true ) {
			int ch = read();
			switch( ch ) {
				case -1:
					return builder.toString();
				case ',':
				case ':':
				case '}':
				case ']':
					back( ch );
					return builder.toString();
				default:
					builder.append( (char)ch );
					break;
			}
		}
	}

	/**
	 * Copies one value's raw text without converting it. Each '[' or '{' pushes the previous
	 * expected closer and sets end, and a matching closer pops it. The scan stops at a ',', '}' or
	 * ']' only at depth zero. For example, in {"a":[1,2]},x the inner comma is copied, and the
	 * scan stops before ",x".
	 */
	private String readJson() throws IOException {
		StringBuilder builder = cachesBuilder;
		builder.setLength( 0 );
		Stack<Character> stack = new Stack<>();
		int end = -1;
		while( true ) {
			int ch = read();
			switch( ch ) {
				case -1:
					if( stack.size() == 0 ) {
						return builder.toString();
					} else {
						throw new EOFException( "Unexpected end of JSON data" );
					}
				case '\"':
					builder.append( (char)ch );
					// String contents are copied verbatim. slash is true only after an unescaped
					// backslash, so \" does not end the string, while \\ resets slash.
					boolean slash = false;
					while( (ch = read()) != -1 ) {
						builder.append( (char)ch );
						if( ch == '\"' && !slash ) {
							break;
						}
						slash = !slash && ch == '\\';
					}
					break;
				case ',':
					if( stack.size() == 0 ) {
						back( ch );
						return builder.toString();
					}
					builder.append( (char)ch );
					break;
				case '}':
				case ']':
					// At depth zero the closer belongs to the enclosing container and is pushed
					// back. Otherwise it falls through to be matched against end.
					if( stack.size() == 0 ) {
						back( ch );
						return builder.toString();
					}
				default:
					if( ch == '[' ) {
						stack.push( (char)end );
						end = ']';
						builder.append( (char)ch );
					} else if( ch == '{' ) {
						stack.push( (char)end );
						end = '}';
						builder.append( (char)ch );
					} else {
						if( ch == end ) {
							end = stack.pop();
						}
						builder.append( (char)ch );
					}
					break;
			}
		}
	}

	private Object convertQuoteValue( String value, @Nonnull Type type ) {
		return convertValue( value, type, true );
	}

	private Object convertNonquotedValue( String value, @Nonnull Type type ) {
		value = value.trim();
		// An unquoted null, in any letter case, yields null whatever the target type.
		if( value.equalsIgnoreCase( "null" ) ) {
			return null;
		}
		return convertValue( value, type, false );
	}

	private Object convertValue( String value, @Nonnull Type type, boolean fallBackToString ) {
		ClassWrapper wrapper = ClassWrapper.getWrapper( type, null );
		// Codes 8 to 15 are converted here directly, and all other types are handed to the
		// wrapper. Quoted input lets the wrapper fall back to the string itself.
		switch( wrapper.getJsonType() ) {
			case 8:
				// The text is read as a long count of milliseconds for the Date.
				return new Date( Long.parseLong( value ) );
			case 9:
				// Only "true" or "1", ignoring case, give true. Any other text, such as "yes",
				// gives false.
				return Boolean.valueOf( value.equalsIgnoreCase( "true" ) || value.equalsIgnoreCase( "1" ) );
			case 10:
				// Number parse failures propagate. Inside an object member they are wrapped with
				// the field name by parseObject.
				return pool( Byte.valueOf( value ) );
			case 11:
				return pool( Short.valueOf( value ) );
			case 12:
				return pool( Integer.valueOf( value ) );
			case 13:
				return pool( Long.valueOf( value ) );
			case 14:
				return pool( Float.valueOf( value ) );
			case 15:
				return pool( Double.valueOf( value ) );
			default:
				return wrapper.valueOf( value, fallBackToString );
		}
	}
}
