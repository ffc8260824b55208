/*
 * Checks that ThreadUtils hands equal keys one shared semaphore while any holder keeps it open,
 * and a new one after every holder has closed.
 */
package com.inet.thread;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * Tests the lock objects of {@link ThreadUtils}.
 */
public class ThreadUtilsTest {

    @Test
    public void equalKeysShareOneLockWhileHeld() {
        ThreadUtils.Semaphore first;
        // A new String is equal to the later literal but a distinct object, so the shared lock
        // shows keys are matched by equality.
        try( ThreadUtils.Semaphore a = ThreadUtils.getSemaphore( new String( "key" ) ) ) {
            first = a;
            try( ThreadUtils.Semaphore b = ThreadUtils.getSemaphore( "key" ) ) {
                assertSame( a, b );
            }
            try( ThreadUtils.Semaphore c = ThreadUtils.getSemaphore( "key" ) ) {
                assertSame( a, c ); // a still holds it
            }
        }
        // Expects a fresh semaphore because a was closed when the outer block ended.
        try( ThreadUtils.Semaphore d = ThreadUtils.getSemaphore( "key" ) ) {
            assertNotSame( first, d );
        }
    }
}
