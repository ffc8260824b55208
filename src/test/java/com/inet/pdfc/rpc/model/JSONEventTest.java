/*
 * Serialises event payloads with JSONEvent.toJSON and reads them back with fromJSON. Each test
 * checks that the command comes back as the same enum constant and that progress, error and
 * highlight payloads keep their fields. A command name that matches no EventCommand maps to
 * UNKNOWN, and its data then comes back as a plain map.
 */
package com.inet.pdfc.rpc.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.inet.pdfc.error.ExceptionData;
import com.inet.pdfc.generator.message.BasicHighlightDataImpl;
import com.inet.pdfc.generator.message.ErrorData;
import com.inet.pdfc.generator.message.Highlight;
import com.inet.pdfc.generator.message.ProgressState;
import com.inet.pdfc.generator.message.State;

public class JSONEventTest {

    /**
     * The payload type is inferred from the variable each caller assigns the result to.
     */
    private static <T> T roundTrip( EventCommand command, Object payload ) throws Exception {
        JSONEvent event = JSONEvent.fromJSON( JSONEvent.toJSON( command, payload ) );
        assertSame( command, event.getCommand() );
        return event.getPayload();
    }

    @Test
    public void progressRoundTrip() throws Exception {
        ProgressState state = roundTrip( EventCommand.PROGRESS, new ProgressState( State.COMPARING, 50 ) );
        assertEquals( new ProgressState( State.COMPARING, 50 ), state );
        // The stored 50 yields 51.5 for COMPARING, so the computed progress differs from the
        // stored number; the test pins that mapping.
        assertEquals( 51.5f, state.calculateProgressValue() );
    }

    @Test
    public void errorRoundTrip() throws Exception {
        ErrorData error = roundTrip( EventCommand.ERROR, new ErrorData( new ExceptionData(), ErrorData.SECOND_PDF, true ) );
        assertEquals( ErrorData.SECOND_PDF, error.getSource() );
        assertTrue( error.isInterrupt() );
        assertInstanceOf( ExceptionData.class, error.getError() );
    }

    @Test
    public void highlightRoundTrip() throws Exception {
        BasicHighlightDataImpl data = new BasicHighlightDataImpl( "TEXT" );
        ArrayList<Highlight> list = new ArrayList<>();
        list.add( new Highlight() );
        data.getFirst().put( 2, list );
        BasicHighlightDataImpl back = roundTrip( EventCommand.HIGHLIGHT, data );
        assertEquals( "TEXT", back.getFilterKey() );
        assertEquals( 1, back.getPageHighlights( 2, true ).size() );
        // Only the first side's page 2 was filled, so the second side has no entry there and
        // returns null rather than an empty list.
        assertEquals( null, back.getPageHighlights( 2, false ) );
    }

    @Test
    public void unknownCommand() throws Exception {
        JSONEvent event = JSONEvent.fromJSON( "{\"event\":\"NOT_A_COMMAND\",\"data\":{\"a\":1}}" );
        assertSame( EventCommand.UNKNOWN, event.getCommand() );
        Map<String, Object> data = event.getPayload();
        // A JSON number can come back as any Number subtype, so the value is compared through
        // intValue.
        assertEquals( 1, ( (Number)data.get( "a" ) ).intValue() );
    }
}
