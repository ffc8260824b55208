/*
 * Frees heap by asking cached entries to swap their data out when the JVM signals that a heap pool
 * has crossed its usage threshold. Entries are registered through add, moved next to HEADER by
 * markUse and unlinked by remove, so that handleNotification can walk from HEADER.next() back
 * round to HEADER. All static state (ENTRY_POOL, the HEADER chain and WRITERS) is guarded by the
 * MONITOR lock. Writers registered here get finalize called from a shutdown hook when the JVM
 * exits.
 */
package com.inet.cache.internal;

import com.inet.logging.LogManager;
import com.inet.logging.Logger;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

/**
 * Monitor entries in context to the memory usage.
 */
public class MemoryObserver implements NotificationListener {

    /**
     * The logger
     */
    final static Logger LOGGER = LogManager.getLogger( "Cache" );

    /**
     * Null when no heap pool supports collection usage thresholds; the constructor then registers
     * no listener, and getMaxMemory would throw a NullPointerException.
     */
    private static final MemoryPoolMXBean HEAP_POOL = findHeapPool();
    private static final Map<ExternalDataMapEntry<?, ?>, Object> ENTRY_POOL = new LinkedHashMap<ExternalDataMapEntry<?, ?>, Object>( 16, 0.75f,
                                                                                                                                       true );
    /**
     * Sentinel node of the entry chain; it carries no data, and reaching it again marks the end of
     * a walk.
     */
    private static final ExternalDataMapEntry HEADER = new ExternalDataMapEntry( "", "", null, 0 );
    /**
     * Weak keys let a writer that nothing else references drop out, so registering here does not
     * keep it alive.
     */
    private final static Map<ExternalDataWriter<?, ?>, Object> WRITERS = new WeakHashMap<ExternalDataWriter<?, ?>, Object>();
    /**
     * monitoring singleton
     */
    private final static MemoryObserver MONITOR = new MemoryObserver();

    private MemoryObserver() {
        if( HEAP_POOL != null ) {
            // Sets the collection threshold to 85% of the pool maximum, for example 850 MB when
            // the maximum is 1000 MB.
            setPercentageUsageThreshold( 0.85 );
            MemoryMXBean mxBean = ManagementFactory.getMemoryMXBean();
            NotificationEmitter emitter = (NotificationEmitter)mxBean;
            emitter.addNotificationListener( this, null, null );
        }
        Runtime.getRuntime().addShutdownHook( new ShutdownHook() );
    }

    /**
     * get max. for the monitored heap pool.
     * 
     * @return max memory in bytes
     */
    public static long getMaxMemory() {
        return HEAP_POOL.getUsage().getMax();
    }

    /**
     * set warning limit
     * 
     * @param p limit in % of the max size
     */
    private static void setPercentageUsageThreshold( double p ) {
        // A non-zero threshold is left untouched, so one set elsewhere beforehand takes
        // precedence.
        if( HEAP_POOL.getCollectionUsageThreshold() == 0 ) {
            long max = getMaxMemory();
            long warningThreshold = (long)( max * p );
            HEAP_POOL.setCollectionUsageThreshold( warningThreshold );
        }
    }

    private static MemoryPoolMXBean findHeapPool() {
        for( MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans() ) {
            if( pool.getType() == MemoryType.HEAP && pool.isCollectionUsageThresholdSupported() ) {
                return pool;
            }
        }
        return null;
    }

    /**
     * {@link javax.management.NotificationListener#handleNotification(Notification, Object)}
     */
    @Override
    public void handleNotification( Notification notification, Object handback ) {
        System.err.println( notification );
        String notifType = notification.getType();
        synchronized( MONITOR ) {
            // A positive count is the number of bytes above the threshold that must still be
            // released.
            long count = exceedingThreshold( notifType );
            int size = ENTRY_POOL.size();
            System.err.println( "size:" + size );
            if( size == 0 ) {
                return;
            }
            System.err.println( count );
            ExternalDataMapEntry<?, ?> entry = HEADER.next();
            System.err.println( HEADER + " " + entry );
            while( entry != HEADER ) {
                System.err.println( entry );
                try {
                    // Each swap is taken to return the bytes it freed. A failing swap is only
                    // logged, and the entry is still removed.
                    count -= entry.swap();
                } catch( Exception ex ) {
                    LOGGER.debug( ex );
                }
                remove( entry );
                // Once enough bytes seem freed, the code collects garbage and measures again,
                // because swapped data only leaves the heap after collection. It stops if usage is
                // now under the threshold and otherwise keeps swapping.
                if( count < 0 ) {
                    System.gc();
                    count = exceedingThreshold( notifType );
                    System.err.println( "count:" + count );
                    if( count < 0 ) {
                        return;
                    }
                }
                entry = entry.next();
            }
            // Reached only after every entry in the chain was visited without getting below the
            // threshold.
            System.gc();
        }
    }

    /**
     * @param notifType the type of the memory notification
     * @return the number of bytes above the matching threshold
     */
    private static long exceedingThreshold( String notifType ) {
        if( notifType.equals( MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED ) ) {
            // Example: 900 MB used against an 850 MB threshold gives 50. A negative result means
            // usage is already below the threshold.
            return HEAP_POOL.getUsage().getUsed() - HEAP_POOL.getUsageThreshold();
        }
        // Any other notification type is measured against the usage after the last collection.
        return HEAP_POOL.getCollectionUsage().getUsed() - HEAP_POOL.getCollectionUsageThreshold();
    }

    /**
     * Add an entry to monitor
     * 
     * @param entry to monitor
     */
    public static void add( ExternalDataMapEntry<?, ?> entry ) {
        synchronized( MONITOR ) {
            ENTRY_POOL.put( entry, null );
            // Linking the entry before HEADER places it in the chain walked by handleNotification.
            entry.addBefore( HEADER );
        }
    }

    /**
     * Mark an entry when used.
     * 
     * @param entry to monitor
     */
    public static void markUse( ExternalDataMapEntry<?, ?> entry ) {
        synchronized( MONITOR ) {
            // The entry is unlinked first and then relinked before HEADER, which moves it to that
            // end of the chain.
            entry.remove( );
            entry.addBefore( HEADER );
        }
    }

    /**
     * Remove an entry from monitor
     * 
     * @param entry to monitor
     */
    public static void remove( ExternalDataMapEntry<?, ?> entry ) {
        synchronized( MONITOR ) {
            ENTRY_POOL.remove( entry );
            entry.remove();
        }
    }

    /**
     * Add a writer that is finalized on shutdown
     * 
     * @param writer the writer
     */
    public static void add( ExternalDataWriter<?, ?> writer ) {
        synchronized( MONITOR ) {
            WRITERS.put( writer, null );
        }
    }

    /**
     * Close all writer on shutdown
     */
    class ShutdownHook extends Thread {

        /**
         * {@link java.lang.Thread#run()}
         */
        @Override
        public void run() {
            synchronized( MONITOR ) {
                for( ExternalDataWriter<?, ?> writer : WRITERS.keySet() ) {
                    // Runs while holding MONITOR, so no writer can be added during the loop.
                    writer.finalize();
                }
            }
        }
    }

}
