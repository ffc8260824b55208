/*
 * Round-trips one Order through the JSON and BON serializers, reads a generic list, and shows how
 * a broken document is reported. The same Order object feeds both formats, so its fields and their
 * annotations decide what each output holds.
 */
package examples;

import com.inet.annotations.JsonExcludeNull;
import com.inet.annotations.JsonField;
import com.inet.lib.json.Bon;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns an object into JSON and back, reads a generic list, writes and reads the object as BON and shows the error
 * excerpt for broken JSON.
 */
public class JsonExample {

    /** Kinds of an order. */
    enum Kind { SMALL, LARGE }

    /** Base class: its field is inherited. */
    static class Base {
        /**
         * The round trip prints this field back through Order.toString, which shows whether fields
         * of a superclass are written and read.
         */
        String id;
    }

    /** An order with nested values. */
    static class Order extends Base {
        List<String> items;
        Map<String, Integer> counts;
        Kind kind;
        Date created;
        byte[] data;
        /**
         * Written under the name given in the annotation rather than under the field name.
         */
        @JsonField( name = "customer_name" )
        String customer;
        /**
         * main never sets note, so it stays null and exercises the annotation.
         */
        @JsonExcludeNull
        String note;

        @Override
        public String toString() {
            // created.getTime() needs created to be non-null, so every Order printed here must
            // carry a date.
            return "id=" + id + " items=" + items + " counts=" + counts + " kind=" + kind + " created=" + created.getTime()
                            + " data=" + Arrays.toString( data ) + " customer=" + customer + " note=" + note;
        }
    }

    /**
     * Runs the example.
     * @param args unused
     */
    public static void main( String[] args ) {
        Order order = new Order();
        order.id = "A-1";
        order.items = new ArrayList<>( Arrays.asList( "pen", "ink" ) );
        order.counts = new HashMap<>();
        order.counts.put( "pen", 2 );
        order.kind = Kind.LARGE;
        // A fixed time in milliseconds keeps the printed value the same on every run.
        order.created = new Date( 1700000000000L );
        order.data = new byte[] { 1, 2, 3 };
        order.customer = "Ann";

        Json json = new Json();
        String text = json.toJson( order );
        System.out.println( "JSON: " + text );
        System.out.println( "back: " + json.fromJson( text, Order.class ) );

        // The element class is passed separately because ArrayList.class carries no type argument;
        // printing the class of the first element shows which type it was read as.
        List<Integer> numbers = json.fromJson( "[1, 2, 3]", ArrayList.class, Integer.class );
        System.out.println( "List<Integer>: " + numbers + " first is " + numbers.get( 0 ).getClass().getSimpleName() );

        Bon bon = new Bon();
        byte[] binary = bon.toBinary( order );
        System.out.println( "BON: " + binary.length + " bytes, back: " + bon.fromBinary( binary, Order.class ) );

        try {
            // The colon after "items" is missing, so parsing fails and the catch below runs.
            json.fromJson( "{\"id\":\"A-1\",\"items\" [\"pen\",\"ink\"]}", Order.class );
        } catch( JsonException ex ) {
            System.out.println( "broken JSON: " + ex.getMessage() );
            // Takes the first suppressed exception without checking the array, so it needs the
            // exception to carry at least one.
            System.out.println( ex.getSuppressed()[0].getMessage() );
        }
    }
}
