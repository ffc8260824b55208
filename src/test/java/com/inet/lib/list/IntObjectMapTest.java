/*
 * Checks that IntObjectMap stores negative keys, and that keys sharing a start slot still work
 * after one of them is removed: the removed key is gone, removing it again gives null, the size
 * counts only live entries, and putting an existing key replaces its value.
 */
package com.inet.lib.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Tests of the int keyed hash map.
 */
public class IntObjectMapTest {

    @Test
    public void negativeKeysAndRemovedSlots() {
        IntObjectMap<String> map = new IntObjectMap<>();
        map.put( -1, "a" );
        assertEquals( "a", map.get( -1 ) );
        // 1, 16 and 31 start at the same slot of the 15 slots
        map.put( 1, "x" );
        map.put( 16, "y" );
        map.put( 31, "z" );
        map.remove( 16 );
        assertFalse( map.containsKey( 16 ) );
        assertNull( map.remove( 16 ) );
        assertEquals( 3, map.size() );
        // 31 was put after 16 on the same start slot; after 16 is removed, this put must find the
        // existing 31, so the size stays 3 for -1, 1 and 31.
        map.put( 31, "z2" );
        assertEquals( 3, map.size() );
        assertEquals( "z2", map.get( 31 ) );
    }
}
