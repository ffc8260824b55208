package com.inet.pdfc.generator.message;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;
import com.inet.pdfc.error.ExceptionData;

/**
 * An error occurred while generating the data model, will be transferred to client.
 */
@JsonData
@InternalApi
public final class ErrorData implements Chunk {

    /**
     * Error during the preparation phase
     */
    public static final int PREPARE = 0;

    /**
     * Error while working on the first PDF
     */
    public static final int FIRST_PDF = 1;

    /**
     * Error while working on the second PDF
     */
    public static final int SECOND_PDF = 2;

    /**
     * error during compare
     */
    public static final int COMPARE = 3;

    private ExceptionData error;

    /**
     * The value is expected to be PREPARE, FIRST_PDF, SECOND_PDF or COMPARE, but the constructor
     * does not check it.
     */
    private int source;

    private boolean isInterrupt; // if true, the entire comparison was interrupted

    /**
     * No constructor sets this flag, so it starts false. Only setLogged changes it, and there is
     * no way to clear it again.
     */
    private boolean logged;

    // no argument constructor for JSON parsing/generation
    @SuppressWarnings("unused")
    private ErrorData() {
        //serialization consturctor
    }

    /**
     * Create a new error
     * 
     * @param error the error to publish to the client
     * @param source the source
     * @param isInterrupt set to true if that was a show stopper
     */
    public ErrorData(ExceptionData error, int source, boolean isInterrupt) {
        this.error = error;
        this.source = source;
        // True means the whole comparison stopped, not just this step.
        this.isInterrupt = isInterrupt;
    }

    /**
     * @return the exception data
     */
    public ExceptionData getError() {
        return error;
    }

    /**
     * @return id of the source
     */
    public int getSource() {
        return source;
    }

    /**
     * @return true if the comparison was interrupted
     */
    public boolean isInterrupt() {
        return isInterrupt;
    }

    /**
     * Recorded message as logged
     */
    public void setLogged() {
        logged = true;
    }

    /**
     * @return true if logged
     */
    public boolean isLogged() {
        return logged;
    }

    @Override
    public ChunkType getType() {
        return ChunkType.error;
    }
}
