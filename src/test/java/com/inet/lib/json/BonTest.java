/*
 * Round-trips objects through the binary BON form with Bon.toBinary and fromBinary, reusing the
 * Sample, Pair and Shape classes of JsonTest. It covers the messages for data that is not BON and
 * for data cut short, and untyped maps and lists holding fractions. It also covers a resolver that
 * chooses the value type per map key, and an unknown field of a resolved subtype kept in the extra
 * map.
 */
package com.inet.lib.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Tests of the binary BON format.
 */
public class BonTest {

    private final Bon bon = new Bon();

    @Test
    public void roundTrip() {
        // check asserts each field of the copy, so this one call covers every value kind that
        // Sample holds.
        bon.fromBinary( bon.toBinary( JsonTest.Sample.create() ), JsonTest.Sample.class ).check();
    }

    @Test
    public void parserErrors() {
        // Plain JSON text is not taken for BON; it fails with this message.
        JsonException ex = assertThrows( JsonException.class, () -> bon.fromBinary( "{}".getBytes(), JsonTest.Pair.class ) );
        assertEquals( "No valid BON data.", ex.getMessage() );

        byte[] data = bon.toBinary( JsonTest.Sample.create() );
        // Dropping the last five bytes ends the data inside the object, so reading runs out of
        // input.
        byte[] cut = Arrays.copyOf( data, data.length - 5 );
        ex = assertThrows( JsonException.class, () -> bon.fromBinary( cut, JsonTest.Sample.class ) );
        assertEquals( "Unexpected end of stream", ex.getMessage() );
    }

    @Test
    public void fractionsInUntypedMapAndList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put( "count", 3 );
        map.put( "name", "pears" );
        map.put( "price", 2.5 );
        // HashMap equality compares values with equals, so 3 must come back as an Integer and 2.5
        // as a Double for this to pass.
        assertEquals( map, bon.fromBinary( bon.toBinary( map ), HashMap.class ) );

        ArrayList<Object> list = new ArrayList<>( Arrays.asList( 1.5f, 7 ) );
        // Likewise, 1.5f must come back as a Float and 7 as an Integer.
        assertEquals( list, bon.fromBinary( bon.toBinary( list ), ArrayList.class ) );
    }

    @Test
    public void mapValueTypePerEntry() {
        JsonTypeResolver resolver = new JsonTypeResolver() {
            @Override
            protected Type getMapValueType( Object key, Type valueType ) {
                // Only the key "n" gets Integer as its value type; any other key keeps the
                // declared value type, here Object.
                return "n".equals( key ) ? Integer.class : valueType;
            }
        };
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put( "n", 1 );
        map.put( "s", "x" );
        // The fourth argument is the resolver; the third, the extra-field map, is left null here.
        assertEquals( map, bon.fromBinary( bon.toBinary( map ), new JsonParameterizedType( LinkedHashMap.class, String.class, Object.class ), null, resolver ) );
    }

    @Test
    public void extraFieldOfResolvedSubTypeKeepsItsValue() {
        // The registration is static and maps every Shape to Square, so the Circle written below
        // is read back as a Square, which has no radius field.
        Json.registerTypeResolver( JsonTest.Shape.class, ( object, fieldValue ) -> JsonTest.Square.class );
        JsonTest.Circle circle = new JsonTest.Circle();
        circle.radius = 2.5;
        Map<Object, Map<String, Object>> extra = new HashMap<>();
        // The extra map is keyed by the object that was read, and holds the names and values of
        // fields its class lacks.
        Object square = bon.fromBinary( bon.toBinary( circle ), JsonTest.Shape.class, extra, null );
        // radius keeps its value 2.5 in the extra map, as a Double.
        assertEquals( 2.5, extra.get( square ).get( "radius" ) );
    }
}
