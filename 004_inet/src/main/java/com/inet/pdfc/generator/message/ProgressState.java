package com.inet.pdfc.generator.message;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;

/**
 * Current state of the data generation process.
 *
 */
@JsonData
@InternalApi
public final class ProgressState implements Chunk {

    private State id = State.IDLE;

    /**
     * the value is currently used <br>
     * like: id'#' meaning 'value' <br>
     * '1234'id meaning 'value'%
     */
    private float value;

    // no argument constructor for JSON parsing/generation
    private ProgressState() {
        // serialization constructor
    }

    /**
     * Represents the Progress state of the compare
     * 
     * @param id the state id of the current progress
     */
    public ProgressState(State id) {
        // The value defaults to 0.
        this(id, 0);
    }

    /**
     * Represents the Progress state of the compare
     * 
     * @param id the state id of the current progress
     * @param value the value is currently used <br>
     *            like: id'#' meaning 'value' <br>
     *            '1234'id meaning 'value' in percent
     */
    public ProgressState(State id, float value) {
        // Negative values are clamped to 0 here only. setValue stores any value unchecked.
        value = Math.max(value, 0);
        this.id = id;
        this.value = value;
    }

    /**
     * get the id
     * 
     * @return the id of this progress value
     */
    public State getId() {
        return id;
    }

    /**
     * get the value used by this ID
     * 
     * @return value
     */
    public float getValue() {
        return value;
    }

    /**
     * set a new value for the current state
     * 
     * @param value new value
     */
    public void setValue(float value) {
        this.value = value;
    }

    /**
     * map this to a float value that represents a "compare progress"
     * 
     * @return 0-100% of a state
     */
    public float calculateProgressValue() {
        switch (id) {
            case IDLE:
                return 0.0f;
            case START:
                return 3.0f;
            case COMPARING:
                // Maps 0..100 onto 3..100 so progress continues from the START value. For example,
                // 50 gives 3 + 97 * 50 / 100 = 51.5. Values above 100 give 100.
                return value > 100.0f ? 100.0f : 3.0f + (97.0f * value / 100.0f);
            case FINISHED:
                return 100.0f;
            default:
                // All other states, such as QUEUED or PAUSED, use the value directly as a percent
                // capped at 100, so 40 gives 40.
                return value > 100.0f ? 100.0f : (100.0f * value / 100.0f);
        }
    }

    @Override
    public ChunkType getType() {
        return ChunkType.progress;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ProgressState)) {
            return false;
        }
        ProgressState other = (ProgressState)obj;
        // Equal only when both the state and the exact float value match.
        return other.id == id && other.value == value;
    }
}
