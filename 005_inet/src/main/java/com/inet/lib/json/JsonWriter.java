package com.inet.lib.json;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * A simple JSON writer to write a class instance to JSON string. It uses ClassWrapper to convert any special class to
 * native json type.
 * 
 * @see ClassWrapper
 */
public class JsonWriter {

	private final Appendable writer;

	/**
	 * Create a JsonWriter.
	 * 
	 * @param writer a writer save the output json string of the object.
	 */
	JsonWriter( Appendable writer ) {
		this.writer = writer;
	}

	/**
	 * Write value to json format.
	 * 
	 * @param value instance to write.
	 * @param type instance's genericType.
	 * @throws IOException if write fails.
	 */
	void writeValue( Object value, Type type ) throws IOException {
		if( value == null ) {
			writer.append( "null" );
		} else if( type == Date.class ) {
			writer.append( Long.toString( ((Date)value).getTime() ) );
		} else {
			// The wrapper is chosen from the runtime class, not the declared type.
			ClassWrapper wrapper = ClassWrapper.getWrapper( value.getClass() );
			switch( wrapper.getJsonType() ) {
				case 1: // basic
					writer.append( String.valueOf( value ) );
					break;
				case 2: // string
					writeQuoteString( value.toString() );
					break;
				case 3: // collection
					writeCollection( (Collection<?>)value, wrapper );
					break;
				case 4: // map
					writeMap( (Map<?, ?>)value, wrapper );
					break;
				case 5: // array
					writeArray( value );
					break;
				case 6: // enum
					writeQuoteString( ((Enum<?>)value).name() );
					break;
				default:
					writeObject( value, wrapper );
			}
		}
	}

	private void writeObject( Object value, ClassWrapper wrapper ) throws IOException {
		boolean needValue = true;
		writer.append( '{' );
		while( wrapper != null ) {
			Field[] fields = wrapper.getDeclaredFields();
			for( int i = 0; i < fields.length; i++ ) {
				try {
					Field field = fields[i];
					int flag = field.getModifiers();
					// static and transient fields are not written
					if( (flag & (Modifier.TRANSIENT | Modifier.STATIC)) <= 0 ) {
						if( needValue ) {
							needValue = false;
						} else {
							writer.append( ',' );
						}
						writeQuoteString( field.getName() );
						writer.append( ':' );
						writeValue( field.get( value ), field.getGenericType() );
					}
				} catch( IllegalAccessException e ) {
					e.printStackTrace();
				}
			}
			// Walks up the hierarchy so inherited fields follow the subclass's own fields in the
			// same object.
			wrapper = wrapper.getSuperclass();
		}
		writer.append( '}' );
	}

	private void writeArray( Object value ) throws IOException {
		Class<?> c = value.getClass();
		Class<?> componentType = c.getComponentType();
		boolean needValue = true;
		int len = Array.getLength( value );
		writer.append( '[' );
		for( int i = 0; i < len; i++ ) {
			if( needValue ) {
				needValue = false;
			} else {
				writer.append( ',' );
			}
			Object arrayValue = Array.get( value, i );
			writeValue( arrayValue, componentType );
		}
		writer.append( ']' );
	}

	private void writeCollection( Collection<?> list, ClassWrapper wrapper ) throws IOException {
		boolean needValue = true;
		Type[] types = wrapper.getTypeArguments();
		Type type;
		// Without exactly one type argument the elements are written with Object as the declared
		// type.
		if( types == null || types.length != 1 ) {
			type = Object.class;
		} else {
			type = types[0];
		}
		writer.append( '[' );
		for( Object element : list ) {
			if( needValue ) {
				needValue = false;
			} else {
				writer.append( ',' );
			}
			writeValue( element, type );
		}
		writer.append( ']' );
	}

	private void writeMap( Map<?, ?> value, ClassWrapper wrapper ) throws IOException {
		boolean needValue = true;
		Type[] types = wrapper.getTypeArguments();
		Type type;
		if( types == null || types.length != 2 ) {
			type = Object.class;
		} else {
			type = types[1];
		}
		writer.append( '{' );
		for( Map.Entry<?, ?> element : value.entrySet() ) {
			if( needValue ) {
				needValue = false;
			} else {
				writer.append( ',' );
			}
			// Keys are always written as strings via String.valueOf, so a null key becomes "null".
			writeQuoteString( String.valueOf( element.getKey() ) );
			writer.append( ':' );
			writeValue( element.getValue(), type );
		}
		writer.append( '}' );
	}

	private void writeQuoteString( String value ) throws IOException {
		writer.append( '"' );
		int len = value.length();
		for( int i = 0; i < len; i++ ) {
			char c = value.charAt( i );
			switch( c ) {
				case '"':
				// Quote and backslash get a backslash before them and are then written as they
				// are.
				case '\\':
					writer.append( '\\' );
					break;
				case '\b':
					c = 'b';
					writer.append( '\\' );
					break;
				case '\f':
					c = 'f';
					writer.append( '\\' );
					break;
				case '\n':
					c = 'n';
					writer.append( '\\' );
					break;
				case '\r':
					c = 'r';
					writer.append( '\\' );
					break;
				case '\t':
					c = 't';
					writer.append( '\\' );
					break;
			}
			// Other control characters and non-ASCII characters are written unescaped.
			writer.append( c );
		}
		writer.append( '"' );
	}
}
