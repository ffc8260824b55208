/*
 * Turns three kinds of payload into JSON events and parses them back. It also writes one event
 * through an EncodedWriter and decodes the bytes, then formats two modifications built from stub
 * page elements. Each event pairs an EventCommand with a payload object. fromJSON restores the
 * command and a payload whose class is printed, so the output shows which class each command maps
 * back to.
 */
package examples;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.inet.lib.json.EncodedWriter;
import com.inet.pdfc.error.ExceptionData;
import com.inet.pdfc.generator.message.BasicHighlightDataImpl;
import com.inet.pdfc.generator.message.ErrorData;
import com.inet.pdfc.generator.message.Highlight;
import com.inet.pdfc.generator.message.ProgressState;
import com.inet.pdfc.generator.message.State;
import com.inet.pdfc.generator.model.Modification;
import com.inet.pdfc.generator.model.ModificationFormatter;
import com.inet.pdfc.generator.model.diff.AttributeDifference;
import com.inet.pdfc.model.ElementType;
import com.inet.pdfc.model.PagedElement;
import com.inet.pdfc.rpc.model.EventCommand;
import com.inet.pdfc.rpc.model.JSONEvent;

/**
 * Example of the PDF-compare model: messages sent through JSON events and modifications formatted as text.
 */
public class PdfcModelExample {

    /**
     * An element of a page as a comparison would hand it in.
     */
    private static PagedElement element( ElementType type, String label, double x ) {
        // Anonymous stub that gives only type, label and bounds; every box is 100 by 12 at y 40,
        // with the given x.
        return new PagedElement() {
            @Override
            public ElementType getType() {
                return type;
            }

            @Override
            public String getLabel() {
                return label;
            }

            @Override
            public Rectangle2D getBounds() {
                // A new rectangle is made on each call, so a caller changing it does not change
                // the element.
                return new Rectangle2D.Double( x, 40, 100, 12 );
            }
        };
    }

    /**
     * Sends the messages and formats two modifications.
     *
     * @param args not used
     * @throws Exception if an event can not be parsed
     */
    public static void main( String[] args ) throws Exception {
        BasicHighlightDataImpl highlights = new BasicHighlightDataImpl( "TEXT" );
        // Puts one highlight under key 1 of the first map, in a mutable ArrayList rather than the
        // fixed-size singleton list.
        highlights.getFirst().put( 1, new ArrayList<>( Collections.singletonList( new Highlight() ) ) );
        // Each row pairs a command with its payload; the loop casts the first entry of every row
        // to EventCommand, so each row must start with one.
        Object[][] events = { { EventCommand.PROGRESS, new ProgressState( State.COMPARING, 40 ) },
                              { EventCommand.ERROR, new ErrorData( new ExceptionData(), ErrorData.FIRST_PDF, false ) },
                              { EventCommand.HIGHLIGHT, highlights } };
        for( Object[] event : events ) {
            String json = JSONEvent.toJSON( (EventCommand)event[0], event[1] );
            JSONEvent back = JSONEvent.fromJSON( json );
            System.out.println( json + "  ->  " + back.getCommand() + " " + back.getPayload().getClass().getSimpleName() );
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The writer is closed at the end of the try before the bytes are read below, so the full
        // output is in the stream when it is turned into a string.
        try( EncodedWriter writer = new EncodedWriter( bytes ) ) {
            writer.write( JSONEvent.toJSON( EventCommand.PROGRESS, new ProgressState( State.FINISHED ) ) );
        }
        String encoded = bytes.toString( StandardCharsets.UTF_8 );
        // getPayload is assigned to ProgressState without a cast, so its type comes from the
        // assignment; a payload of another class would fail here with a ClassCastException.
        ProgressState state = JSONEvent.fromJSON( encoded ).getPayload();
        System.out.println( "encoded (" + encoded.length() + " chars) ->  " + state.getId() + " " + state.calculateProgressValue() + "%" );

        ModificationFormatter formatter = new ModificationFormatter();
        // Replaces one text element with another at the same x; the attribute differences are null
        // because the change is in the content.
        Modification textChange = new Modification( Modification.ModificationType.replaced, Arrays.asList( element( ElementType.Text, "Hello", 10 ) ),
                                                    Arrays.asList( element( ElementType.Text, "Goodbye", 10 ) ), null, false );
        System.out.println( formatter.format( textChange ) );
        // AttributeDifference is used as a functional interface, and the lambda supplies its
        // single abstract method with a fixed text.
        AttributeDifference<String> font = () -> "font Arial -> Courier";
        List<AttributeDifference<?>> differences = Arrays.asList( font );
        // Both sides hold an element with the same label at the same place, so the change lies
        // only in the list of attribute differences.
        Modification attributes = new Modification( Modification.ModificationType.attributeDifference, Arrays.asList( element( ElementType.Text, "Title", 10 ) ),
                                                    Arrays.asList( element( ElementType.Text, "Title", 10 ) ), differences, false );
        System.out.println( formatter.format( attributes ) );
    }
}
