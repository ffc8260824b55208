package com.inet.thread;

import java.util.HashMap;

/**
 * Helpers for threads.
 */
public class ThreadUtils {

    /**
     * Guarded by itself; every access is inside synchronized( SEMAPHORES ).
     */
    private static final HashMap<Object, Semaphore> SEMAPHORES = new HashMap<>();

    /**
     * Returns the lock object for the key. Equal keys get the same object as long as one holder has not closed it.
     * Usage: <code>try( Semaphore s = ThreadUtils.getSemaphore( key ) ) { synchronized( s ) { ... } }</code>
     *
     * @param key the key, compared with equals
     * @return the lock object, must be closed after use
     */
    public static Semaphore getSemaphore( Object key ) {
        synchronized( SEMAPHORES ) {
            // A new object is made only when no holder of an equal key is left.
            Semaphore semaphore = SEMAPHORES.computeIfAbsent( key, Semaphore::new );
            // Counted under the same lock as close, so a close can never remove the object between
            // lookup and count.
            semaphore.holders++;
            return semaphore;
        }
    }

    /**
     * A lock object for one key, see {@link ThreadUtils#getSemaphore(Object)}.
     */
    public static class Semaphore implements AutoCloseable {

        private final Object key;

        private int holders;

        private Semaphore( Object key ) {
            this.key = key;
        }

        /**
         * Releases this holder; the last one removes the lock object of the key.
         */
        @Override
        public void close() {
            synchronized( SEMAPHORES ) {
                // Each getSemaphore needs exactly one close. After the last close, the next call
                // for an equal key gets a new object.
                if( --holders == 0 ) {
                    SEMAPHORES.remove( key );
                }
            }
        }
    }
}
