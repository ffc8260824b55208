/*
 * Writes Java values as JSON text to an Appendable. writeValue chooses the form from the runtime
 * class's JSON type as reported by ClassWrapper: numbers, booleans and non-quote values go out as
 * plain text, strings and chars quoted with escapes, enums by name, dates as epoch milliseconds,
 * collections and arrays as JSON arrays, maps as objects, and anything else field by field. The
 * container writers call writeValue again for each element, so nesting is handled by recursion.
 * writerFilter lets callers skip, rename and transform bean fields.
 */
package com.inet.lib.json;

import java.io.IOException;
import java.lang.reflect.Array;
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
	 * An anonymous subclass that overrides nothing, so JsonWriterFilter's own behaviour applies
	 * until setWriterFilter replaces it.
	 */
	private JsonWriterFilter writerFilter = new JsonWriterFilter() {
	};

	/**
	 * Create a JsonWriter.
	 * 
	 * @param writer a writer save the output json string of the object.
	 */
	JsonWriter( Appendable writer ) {
		this.writer = writer;
	}

	/**
	 * Set the filter that can hide, rename and transform fields.
	 * 
	 * @param writerFilter the filter
	 */
	void setWriterFilter( JsonWriterFilter writerFilter ) {
		this.writerFilter = writerFilter;
	}

	/**
	 * Write value to json format.
	 * 
	 * @param value instance to write.
	 * @throws IOException if write fails.
	 */
	void writeValue( Object value ) throws IOException {
		writeValue( value, null );
	}

	/**
	 * Write value to json format.
	 * 
	 * @param value instance to write.
	 * @param type instance's genericType.
	 * @throws IOException if write fails.
	 */
	void writeValue( Object value, Type type ) throws IOException {
		// The declared type is used only here: when it is Date.class the value is written as epoch
		// milliseconds and must be a Date, else the cast throws ClassCastException.
		if( value == null ) {
			writer.append( "null" );
		} else if( type == Date.class ) {
			writer.append( Long.toString( ((Date)value).getTime() ) );
		} else {
			ClassWrapper wrapper = ClassWrapper.getWrapper( value.getClass() );
			switch( wrapper.getJsonType() ) {
				case ClassWrapper.JSON_NON_QUOTE:
				case ClassWrapper.JSON_BOOLEAN:
				case ClassWrapper.JSON_BYTE:
				case ClassWrapper.JSON_SHORT:
				case ClassWrapper.JSON_INTEGER:
				case ClassWrapper.JSON_LONG:
				case ClassWrapper.JSON_FLOAT:
				case ClassWrapper.JSON_DOUBLE:
					// Written as String.valueOf text, without quotes.
					writer.append( String.valueOf( value ) );
					break;
				case ClassWrapper.JSON_QUOTE:
				case ClassWrapper.JSON_CHAR:
					writeQuoteString( value.toString() );
					break;
				case ClassWrapper.JSON_COLLECTION:
					writeCollection( (Collection<?>)value, wrapper );
					break;
				case ClassWrapper.JSON_MAP:
					writeMap( (Map<?, ?>)value, wrapper );
					break;
				case ClassWrapper.JSON_ARRAY:
				case ClassWrapper.JSON_BYTES:
					// byte arrays also become a JSON array of numbers, so {1,2} is written [1,2].
					writeArray( value );
					break;
				case ClassWrapper.JSON_ENUM:
					writeQuoteString( ((Enum<?>)value).name() );
					break;
				case ClassWrapper.JSON_DATE:
					writer.append( Long.toString( ((Date)value).getTime() ) );
					break;
				default:
					writeObject( value, wrapper );
			}
		}
	}

	private void writeObject( Object value, ClassWrapper wrapper ) throws IOException {
		boolean needValue = true;
		writer.append( '{' );
		// static and transient fields are not in the list; inherited fields come first
		for( DeclaredField field : wrapper.getDeclaredFields() ) {
			try {
				Object fieldValue = field.field.get( value );
				if( writerFilter.fieldShouldBeIgnored( field, fieldValue ) ) {
					continue;
				}
				// The comma goes before every written field but the first, so skipped fields leave
				// no stray separator.
				if( needValue ) {
					needValue = false;
				} else {
					writer.append( ',' );
				}
				writeQuoteString( writerFilter.transformFieldName( field ) );
				writer.append( ':' );
				// The filter sees the raw value; the transformed value is written with the field's
				// declared type, so a Date field comes out as milliseconds.
				writeValue( writerFilter.transformValue( field, fieldValue ), field.field.getGenericType() );
			} catch( IllegalAccessException e ) {
				e.printStackTrace();
			}
		}
		writer.append( '}' );
	}

	private void writeArray( Object value ) throws IOException {
		Class<?> c = value.getClass();
		// Passing the component type lets Date[] elements take the Date branch; Array.get boxes
		// primitive elements.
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
		// Only a single type argument is taken as the element type.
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
		// The value type is the second of exactly two type arguments.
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
			// Keys are always written as strings, so the number 1 becomes "1" and a null key
			// "null".
			writeQuoteString( String.valueOf( element.getKey() ) );
			writer.append( ':' );
			writeValue( element.getValue(), type );
		}
		writer.append( '}' );
	}

	/**
	 * Quote and backslash get a backslash prefix and the five control characters below become
	 * letter escapes, so a"b is written "a\"b" and a tab \t; every other character, the single
	 * quote included, is written unchanged.
	 */
	private void writeQuoteString( String value ) throws IOException {
		writer.append( '"' );
		int len = value.length();
		for( int i = 0; i < len; i++ ) {
			char c = value.charAt( i );
			switch( c ) {
				case '"':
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
			writer.append( c );
		}
		writer.append( '"' );
	}
}
