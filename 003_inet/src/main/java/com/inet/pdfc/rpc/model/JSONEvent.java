package com.inet.pdfc.rpc.model;

import com.inet.annotations.JsonData;
import com.inet.lib.json.EncodedReader;
import com.inet.lib.json.FastStringReader;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonTypeResolver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A JSON event
 */
@JsonData
public class JSONEvent {

    /**
     * Deserialization needs this resolver, because 'data' is declared as Object and its concrete
     * type depends on the 'event' field of the same object.
     */
    private static final JsonTypeResolver TYPE_RESOLVER = new JsonTypeResolver() {

        @Override
        protected Type getGenericType( Object jsonObj, Field field )
        {
            // The payload type is taken from the command, so 'event' must already be filled when
            // 'data' is resolved. An unknown event name resolves through UNKNOWN's payload type.
            if( field.getDeclaringClass() == JSONEvent.class && field.getName().equals( "data" ) ) { // support for 'data' field
                JSONEvent jsonEvent = (JSONEvent)jsonObj;
                if( jsonEvent.event != null ) {
                    return jsonEvent.getCommand().getPayloadType();
                }
                throw new RuntimeException( "The type of received event can not be resolved. The field 'event' is missing in the JSON data." );
            }
            return super.getGenericType( jsonObj, field );
        }
    };

    private String event;

    /**
     * Transient, so only the name in 'event' goes into JSON. After parsing it stays null until
     * getCommand() resolves it lazily.
     */
    private transient EventCommand command;

    private Object data;

    /**
     * Don't call this contructor manually. 
     */
    private JSONEvent() {
        // called from the JSON deserialization
    }

    /**
     * Create a new event
     * 
     * @param command the command
     * @param payload the payload or null
     */
    public JSONEvent( @Nonnull EventCommand command, @Nullable Object payload ) {
        this.command = command;
        event = command.name();
        data = payload;
    }

    /**
     * Create a event from JSON
     * 
     * @param json data
     * @return the event
     * @throws IOException if json argument can not be parsed
     */
    public static JSONEvent fromJSON( String json ) throws IOException {
        // Passing TYPE_RESOLVER makes 'data' deserialize into the command's payload type instead
        // of a generic map or list.
        return new Json().fromJson( new EncodedReader( new FastStringReader( json ) ), JSONEvent.class, TYPE_RESOLVER );
    }

    /**
     * Transform the event into JSON.
     * 
     * @param command the command
     * @param payload the payload or null
     * @return the JSON data
     */
    public static String toJSON( @Nonnull EventCommand command, @Nullable Object payload ) {
        return new JSONEvent( command, payload ).getJSON();
    }

    /**
     * Returns the event command.
     * 
     * @return the command
     */
    public @Nonnull EventCommand getCommand() {
        if( command == null ) {
            try {
                // valueOf throws on an unknown name and on a null 'event'. Both cases fall back to
                // UNKNOWN, so this method never returns null.
                command = EventCommand.valueOf( event );
            } catch( Exception e ) {
                command = EventCommand.UNKNOWN;
            }
        }
        return command;
    }

    /**
     * Get the payload of this event. It is the method 
     * {@link #fromJSON(String)} have to be called before.
     * 
     * @param <T> the type.
     * @return the payload or null.
     * @throws ClassCastException if payload is other type as expected
     */
    @SuppressWarnings( "unchecked")
    public <T> @Nullable T getPayload() {
        // The cast is unchecked here. A mismatch surfaces as ClassCastException at the caller's
        // assignment.
        return (T)data;
    }

    /**
     * Transform this event into JSON data.
     * 
     * @return this event as JSON.
     */
    public @Nonnull String getJSON() {
        return new Json().toJson( this );
    }
}
