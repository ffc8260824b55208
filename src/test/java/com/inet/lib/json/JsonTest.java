/*
 * Tests Json.toJson and fromJson on small model classes declared here, which BonTest reuses.
 * Sample has one field of each value kind, plus a renamed field, a null-excluded field and a
 * transient field; create fills it and check asserts each field after reading back. The tests
 * cover field order and formats in the output, typed and untyped reading, unquoted keys and writer
 * filters. They also cover subtype choice by a registered resolver, parser error messages, and
 * unknown fields with and without an extra map.
 */
package com.inet.lib.json;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.annotations.JsonExcludeNull;
import com.inet.annotations.JsonField;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Tests of the JSON reading and writing.
 */
public class JsonTest {

    enum Kind { SMALL, LARGE }

    /**
     * Its id is written before the fields of Sample, as roundTrip expects.
     */
    static class Base {
        String id;
    }

    /** Object with every kind of value; also used by the BON test. */
    static class Sample extends Base {
        List<String> items;
        Map<String, Integer> counts;
        Kind kind;
        Date created;
        byte[] data;
        char letter;
        boolean flag;
        double price;
        long big;
        /**
         * Written as customer_name instead of the field name.
         */
        @JsonField( name = "customer_name" )
        String customer;
        /**
         * Left out of the output while null; create never sets it.
         */
        @JsonExcludeNull
        String note;
        /**
         * transient, so it is not written, and the 7 set by create reads back as 0.
         */
        transient int skip;

        static Sample create() {
            Sample s = new Sample();
            s.id = "A-1";
            s.letter = 'x';
            // The second item has quotes and a line break, so string escaping is exercised in both
            // directions.
            s.items = new ArrayList<>( Arrays.asList( "pen", "a \"quoted\"\n line" ) );
            s.flag = true;
            s.counts = new HashMap<>();
            s.counts.put( "pen", 2 );
            s.price = 1.5;
            s.kind = Kind.LARGE;
            // 2^40 = 1099511627776 is beyond the int range, so the long must survive without being
            // cut.
            s.big = 1L << 40;
            s.created = new Date( 1700000000000L );
            // -2 checks that signed byte values survive.
            s.data = new byte[] { 1, -2, 3 };
            s.customer = "Ann";
            s.skip = 7;
            return s;
        }

        void check() {
            assertEquals( "A-1", id );
            assertEquals( Arrays.asList( "pen", "a \"quoted\"\n line" ), items );
            assertEquals( Integer.valueOf( 2 ), counts.get( "pen" ) );
            assertEquals( Kind.LARGE, kind );
            assertEquals( 1700000000000L, created.getTime() );
            assertArrayEquals( new byte[] { 1, -2, 3 }, data );
            assertEquals( 'x', letter );
            assertTrue( flag );
            assertEquals( 1.5, price );
            assertEquals( 1L << 40, big );
            assertEquals( "Ann", customer );
            // note was null and excluded, so it stays null after reading.
            assertEquals( null, note );
            assertEquals( 0, skip );
        }
    }

    /**
     * a and b are written even when null; c only when it has a value, as writerFilter shows.
     */
    static class Pair {
        String a;
        String b;
        @JsonExcludeNull
        String c;
    }

    /**
     * Abstract, so subTypeResolver registers a resolver that picks Circle or Square from the
     * values read.
     */
    abstract static class Shape {
        String kind;
    }

    static class Circle extends Shape {
        double radius;
    }

    static class Square extends Shape {
        double side;
    }

    static class Drawing {
        List<Shape> shapes;
    }

    private final Json json = new Json();

    @Test
    public void roundTrip() {
        String text = json.toJson( Sample.create() );
        // Fields come out in declaration order, superclass first: id leads, and customer_name ends
        // the object because note is null and skip is transient.
        assertTrue( text.startsWith( "{\"id\":\"A-1\"," ), text );
        // The Date is written as milliseconds, byte[] as an array of numbers, and char as a
        // one-letter string.
        assertTrue( text.contains( "\"created\":1700000000000,\"data\":[1,-2,3],\"letter\":\"x\",\"flag\":true,\"price\":1.5," ), text );
        assertTrue( text.endsWith( ",\"customer_name\":\"Ann\"}" ), text );
        json.fromJson( text, Sample.class ).check();
    }

    @Test
    public void genericAndTypedRead() {
        // The third argument sets the element type, so the items are Integer; the space after the
        // first comma is skipped.
        List<Integer> list = json.fromJson( "[1, 2,3]", ArrayList.class, Integer.class );
        assertEquals( Arrays.asList( 1, 2, 3 ), list );
        // The parameterized type stands for HashMap<String, Long>, so 5 is read as a Long.
        Map<String, Long> map = json.fromJson( "{\"a\":5}", new JsonParameterizedType( HashMap.class, String.class, Long.class ) );
        assertEquals( Long.valueOf( 5 ), map.get( "a" ) );
        // With Object as the target, the object becomes a map and the array a list, as the
        // toString {a=[1, b]} shows.
        Object untyped = json.fromJson( "{\"a\":[1,\"b\"]}", Object.class );
        assertEquals( "{a=[1, b]}", untyped.toString() );
    }

    @Test
    public void unquotedKey() {
        // The unquoted key 1 is accepted and converted to Integer by the key type.
        Map<Integer, String> map = json.fromJson( "{1:\"x\"}", new JsonParameterizedType( HashMap.class, Integer.class, String.class ) );
        assertEquals( "x", map.get( 1 ) );
    }

    @Test
    public void writerFilter() {
        Pair pair = new Pair();
        pair.a = "x";
        // Without a filter, the null b is written but the null c is not, because of
        // JsonExcludeNull.
        assertEquals( "{\"a\":\"x\",\"b\":null}", json.toJson( pair ) );
        // EXCLUDE_NULL also drops b.
        assertEquals( "{\"a\":\"x\"}", json.toJson( pair, JsonWriterFilter.EXCLUDE_NULL ) );
        JsonWriterFilter filter = new JsonWriterFilter() {
            @Override
            public boolean fieldShouldBeIgnored( DeclaredField field, Object value ) {
                return field.getName().equals( "b" );
            }

            @Override
            public String transformFieldName( DeclaredField field ) {
                return field.getName().toUpperCase();
            }

            @Override
            public Object transformValue( DeclaredField field, Object value ) {
                return value + "!";
            }
        };
        // With this filter, c is written even though it is null and marked JsonExcludeNull, and
        // its null value reaches transformValue, giving "null!"; b is dropped.
        assertEquals( "{\"A\":\"x!\",\"C\":\"null!\"}", json.toJson( pair, filter ) );
    }

    @Test
    public void subTypeResolver() {
        // The resolver receives the values read for the object and chooses Circle only when kind
        // is "circle".
        Json.registerTypeResolver( Shape.class, ( object, fieldValue ) -> "circle".equals( object.get( "kind" ) ) ? Circle.class : Square.class );
        Drawing drawing = json.fromJson( "{\"shapes\":[{\"kind\":\"circle\",\"radius\":2.5},{\"side\":3,\"kind\":\"square\"}]}", Drawing.class );
        assertEquals( 2.5, ((Circle)drawing.shapes.get( 0 )).radius );
        assertEquals( 3.0, ((Square)drawing.shapes.get( 1 )).side );
        // The value used for the choice is also stored in the kind field.
        assertEquals( "square", drawing.shapes.get( 1 ).kind );
    }

    @Test
    public void parserErrors() {
        JsonException ex = assertThrows( JsonException.class, () -> json.fromJson( "{\"a\" \"x\"}", Pair.class ) );
        // The main message names the problem, and the first suppressed exception adds the position
        // and an excerpt.
        assertEquals( "Expected a character ':' after a key name.", ex.getMessage() );
        // Position 5 is the zero-based index of the quote before x, where ':' was expected: {=0,
        // "=1, a=2, "=3, space=4.
        assertEquals( "Syntax error in JSON data at position 5. Nearby excerpt: {\"a\" \"x\"}", ex.getSuppressed()[0].getMessage() );

        ex = assertThrows( JsonException.class, () -> json.fromJson( "null", Pair.class ) );
        // The text null parses but yields no object, which is an error when reading into Pair.
        assertEquals( Json.JSON_DATA_PRODUCES_NULL_VALUE, ex.getMessage() );

        ex = assertThrows( JsonException.class, () -> json.fromJson( "{\"a\":\"x", Pair.class ) );
        // For an unclosed string, the message sits on the cause.
        assertEquals( "Quotation mark not closed.", ex.getCause().getMessage() );

        ex = assertThrows( JsonException.class, () -> json.fromJson( "{\"a\":\"x\"", Pair.class ) );
        // The input ends before the closing brace, and the cause is an EOFException.
        assertInstanceOf( EOFException.class, ex.getCause() );

        ex = assertThrows( JsonException.class, () -> json.fromJson( "{,\"a\":\"x\"}", Pair.class ) );
        // A comma right after { is rejected, and the message names that character.
        assertEquals( "Unexpected character: ,", ex.getMessage() );
    }

    @Test
    public void unknownFields() {
        JsonException ex = assertThrows( JsonException.class, () -> json.fromJson( "{\"z\":{\"q\":[1]},\"a\":\"x\"}", Pair.class ) );
        // Without an extra map, the unknown field z is an error, reported on the cause with the
        // field name first.
        assertTrue( ex.getCause().getMessage().startsWith( "Field 'z' not found in " ), ex.getCause().getMessage() );

        Map<Object, Map<String, String>> extra = new HashMap<>();
        // With an extra map, z is kept instead and reading goes on to a; z's value is stored as
        // JSON text under the Pair that was read.
        Pair pair = json.fromJson( "{\"z\":{\"q\":[1]},\"a\":\"x\"}", Pair.class, extra );
        assertEquals( "x", pair.a );
        assertEquals( "{\"q\":[1]}", extra.get( pair ).get( "z" ) );
    }
}
