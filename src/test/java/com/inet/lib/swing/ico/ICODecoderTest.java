/*
 * Writes a two-image icon with the image4j encoder into a JUnit temporary folder, then checks what
 * ICODecoder.read returns for it. Both images must come back in the order they were written, with
 * their sizes and a set pixel intact. A plain text file must make read throw IOException.
 */
package com.inet.lib.swing.ico;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.image4j.codec.ico.ICOEncoder;

/**
 * Reading the images of an .ico file.
 */
public class ICODecoderTest {

    @TempDir
    File dir;

    @Test
    public void readsAllImagesOfIcon() throws IOException {
        BufferedImage small = new BufferedImage( 16, 16, BufferedImage.TYPE_INT_ARGB );
        BufferedImage large = new BufferedImage( 32, 32, BufferedImage.TYPE_INT_ARGB );
        // One opaque red pixel in the larger image tells the decoded images apart and shows that
        // ARGB pixel data, alpha included, survives the round trip.
        large.setRGB( 3, 4, 0xFFFF0000 );
        File ico = new File( dir, "app.ico" );
        ICOEncoder.write( Arrays.asList( small, large ), ico );

        List<BufferedImage> images = ICODecoder.read( ico.toURI().toURL() );
        assertEquals( 2, images.size() );
        assertEquals( 16, images.get( 0 ).getWidth() );
        assertEquals( 32, images.get( 1 ).getWidth() );
        assertEquals( 0xFFFF0000, images.get( 1 ).getRGB( 3, 4 ) );
    }

    @Test
    public void otherFileFails() throws IOException {
        File text = new File( dir, "app.txt" );
        Files.write( text.toPath(), "no icon".getBytes() );
        // Text bytes must surface as an IOException from read.
        assertThrows( IOException.class, () -> ICODecoder.read( text.toURI().toURL() ) );
    }
}
