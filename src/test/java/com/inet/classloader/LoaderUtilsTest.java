/*
 * Writes a jar holding one text entry into a temporary libs folder and loads that folder into the
 * updateable class loader, which then finds the entry. Loading an empty folder afterwards makes
 * the entry disappear again. Each loadJarLibraries call therefore replaces the set of jars from
 * the folder it is given instead of adding to it.
 */
package com.inet.classloader;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoaderUtilsTest {

    @Test
    void addsJarAtRunTimeAndDropsItWhenRemovedFromTheList( @TempDir Path dir ) throws IOException {
        Path libs = Files.createDirectory( dir.resolve( "libs" ) );
        try( ZipOutputStream jar = new ZipOutputStream( Files.newOutputStream( libs.resolve( "extra.jar" ) ) ) ) {
            jar.putNextEntry( new ZipEntry( "extra/marker.txt" ) );
            jar.write( 'x' );
        }
        assertNull( LoaderUtils.getUpdateableClassLoader().getResource( "extra/marker.txt" ) );
        LoaderUtils.loadJarLibraries( libs.toString() );
        assertNotNull( LoaderUtils.getUpdateableClassLoader().getResource( "extra/marker.txt" ) );
        LoaderUtils.loadJarLibraries( Files.createDirectory( dir.resolve( "empty" ) ).toString() );
        assertNull( LoaderUtils.getUpdateableClassLoader().getResource( "extra/marker.txt" ) );
    }
}
