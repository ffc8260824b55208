package com.inet.pdfc.rpc.model;

import com.inet.pdfc.generator.message.BasicHighlightDataImpl;
import com.inet.pdfc.generator.message.ErrorData;
import com.inet.pdfc.generator.message.ProgressState;

import java.lang.reflect.Type;

/**
 * The commands of a {@link JSONEvent}, each with the type of its payload.
 */
public enum EventCommand {
    /**
     * the progress of a comparison
     */
    PROGRESS( ProgressState.class ),

    /**
     * an error of a comparison
     */
    ERROR( ErrorData.class ),

    /**
     * the highlights of a filter
     */
    HIGHLIGHT( BasicHighlightDataImpl.class ),

    /**
     * a command that is not known, its payload is read as plain JSON values
     */
    UNKNOWN( Object.class );

    /**
     * UNKNOWN uses Object, which reads the payload as plain JSON values.
     */
    private final Type payloadType;

    private EventCommand( Type payloadType ) {
        this.payloadType = payloadType;
    }

    /**
     * @return the type of the payload of this command
     */
    public Type getPayloadType() {
        return payloadType;
    }
}
