package com.inet.lib.swing.ico;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Reads the images of a Windows icon (.ico) file.
 */
public class ICODecoder
{

    /**
     * Reads all images of the icon file at the given URL.
     * @param url the location of the .ico file
     * @return the images, one for each size and depth in the file
     * @throws IOException if the file can't be read or isn't an icon file
     */
    public static List<BufferedImage> read( URL url ) throws IOException
    {
        // The stream is closed even when decoding fails. The list is complete before it closes.
        try( InputStream in = url.openStream() )
        {
            // The class is fully qualified because it has the same simple name as this class.
            return net.sf.image4j.codec.ico.ICODecoder.read( in );
        }
    }
}
