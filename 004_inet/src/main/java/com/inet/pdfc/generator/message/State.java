package com.inet.pdfc.generator.message;

import com.inet.annotations.InternalApi;

/**
 * Current status of the comparison
 * 
 *
 */
@InternalApi
public enum State {
    /**
     * default state
     */
    IDLE,

    /**
     * Updating BO document
     */
    UPDATE_DOCUMENT,

    /**
     * compare is queued
     */
    QUEUED,

    /**
     * start of the compare process
     */
    START,

    /**
     * compare process
     */
    COMPARING,

    /**
     * process is paused
     */
    PAUSED,

    /**
     * finished state
     */
    FINISHED,

    /**
     * process is canceling
     */
    CANCELING,

    /**
     * After the comparing has been canceled
     */
    CANCELED,

    /**
     * An error has occurred in the comparison process
     */
    ERROR,

    /**
     * Waiting for a cloudcomparison
     */
    CLOUDCOMPARE
    ;

}
