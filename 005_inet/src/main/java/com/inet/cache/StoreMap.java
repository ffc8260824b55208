package com.inet.cache;

import java.util.Map;

/**
 * A map implementation that stores the key and value to other places.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public interface StoreMap<K, V> extends Map<K, V> {

    /**
     * Controls the timeout for data that is currently not in use.
     * @param timeoutInSeconds the timeout in seconds after the last usage,
     *            or 0 if never
     * @param applyTimeout if false the timeout is only applied to entries that is not in use
     */
    void setTimeout( int timeoutInSeconds, boolean applyTimeout );

}
