/*
 * Exercises the file-backed persistence tree through Persistence.getInstance().resolve. Writing an
 * entry creates its parent folders, and getChildren lists direct children only, here Sub before
 * b.less. Reading an entry returns the written bytes, and deleteTree removes a folder but leaves
 * its parent. Path resolution turns backslashes into slashes and rejects '..' steps and '*' in
 * names.
 */
package com.inet.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Tests the file backed persistence tree.
 */
public class PersistenceTest {

    @Test
    public void resolveChildrenDelete() throws IOException {
        PersistenceEntry dir = Persistence.getInstance().resolve( "persistencetest/Dir" );
        // Deleting first clears anything an earlier run left behind; a folder that does not exist
        // then reports no children instead of failing.
        dir.deleteTree();
        assertFalse( dir.exists() );
        assertTrue( dir.getChildren().isEmpty() );

        dir.resolve( "b.less" ).setInputStream( new ByteArrayInputStream( "b".getBytes( StandardCharsets.UTF_8 ) ) );
        // Writing to a nested path also creates the Sub folder, which then lists as a child of Dir
        // next to b.less.
        dir.resolve( "Sub/a.less" ).setInputStream( new ByteArrayInputStream( "a".getBytes( StandardCharsets.UTF_8 ) ) );
        assertEquals( "/persistencetest/Dir/Sub Sub, /persistencetest/Dir/b.less b.less",
                      dir.getChildren().stream().map( e -> e.getPath() + ' ' + e.getName() ).collect( Collectors.joining( ", " ) ) );
        try( InputStream in = dir.resolve( "Sub" ).getChildren().get( 0 ).getInputStream() ) {
            assertEquals( "a", new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
        }

        dir.deleteTree();
        assertFalse( dir.exists() );
        assertTrue( Persistence.getInstance().resolve( "persistencetest" ).exists() );
    }

    @Test
    public void namesFollowThePersistenceRules() {
        // Backslashes become slashes, the trailing separator is dropped and the path gains a
        // leading slash.
        assertEquals( "/themes/Dark", Persistence.getInstance().resolve( "themes\\Dark/" ).getPath() );
        // A '..' step and a '*' in a name both throw IllegalArgumentException.
        assertThrows( IllegalArgumentException.class, () -> Persistence.getInstance().resolve( "themes/../x" ) );
        assertThrows( IllegalArgumentException.class, () -> Persistence.getInstance().resolve( "themes" ).resolve( "a*b" ) );
    }
}
