package com.inet.http.utils;

import com.inet.annotations.InternalApi;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

/**
 * Handling of file type detection.
 */
@InternalApi
public class MimeTypes
{

    /**
     * For unknown files
     */
    public final static String UNKNOWN = "application/octet-stream";

    /**
     * For self defined data
     */
    public final static String BIN = "application/crystalclear";

    public final static String PDF = "application/pdf";

    public final static String PS = "application/ps";

    public final static String RTF = "application/msword";

    public final static String XLS = "application/vnd.ms-excel";

    public final static String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    public final static String CSV = "text/x-comma-separated-values";

    public final static String XML = "text/xml; charset=utf-8";

    public final static String TXT = "text/plain; charset=utf-8";

    public final static String HTM = "text/html; charset=utf-8";

    public final static String JPEG = "image/jpeg";

    public final static String JPG = "image/jpeg";

    public final static String JP2 = "image/jp2";

    public final static String PNG = "image/png";

    public final static String GIF = "image/gif";

    public final static String BMP = "image/bmp";

    public final static String SVG = "image/svg+xml";

    public final static String ICO = "image/x-icon";

    public final static String WEBP = "image/webp";

    public final static String AVIF = "image/avif";

    public final static String CSS = "text/css";

    /**
     * Open Document Spreadsheet
     */
    public final static String ODS = "application/vnd.oasis.opendocument.spreadsheet";

    /**
     * Javascript in JSON format used by some javascript syntax
     */
    public final static String JSON = "application/json";

    /**
     * Javascript files
     */
    public final static String JAVASCRIPT = "application/javascript; charset=utf-8";

    /**
     * Web open font format
     */
    public final static String WOFF = "application/font-woff";

    /**
     * Word documents
     */
    public final static String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    public final static String JRA = "application/jra";

    public final static String JAR = "application/java-archive";

    public final static String ZIP = "application/zip";

    /**
     * JSON data in a binary format.
     */
    public final static String JSON_BINARY = "application/binary-json";

    /**
     * JSON data with an error or error report
     */
    public final static String JSON_ERROR = "application/error-json";

    /**
     * JSON data in a HelpDesk format
     */
    public final static String JSON_HELPDESK = "application/helpdesk-json";

    /**
     * JSON data in a HelpDesk format with an error
     */
    public final static String JSON_HELPDESK_ERROR = "application/helpdesk-error-json";

    /**
     * MSI files
     */
    public final static String MSI = "application/x-msi";

    /**
     * Mac DMG files
     */
    public final static String DMG = "application/x-apple-diskimage";

    /**
     * Linux RPM files
     */
    public final static String RPM = "application/x-redhat-package";

    /**
     * Debian DEB files
     */
    public final static String DEB = "application/vnd.debian.binary-package";

    /**
     * Keys are lower-case extensions without the dot, values the constants of this class.
     */
    private final static HashMap<String, String> MAP = new HashMap<>();

    static
    {
        MAP.put( "pdf", PDF );
        MAP.put( "ps", PS );
        MAP.put( "rtf", RTF );
        // Same key as above; the second put leaves the mapping unchanged.
        MAP.put( "pdf", PDF );
        MAP.put( "xls", XLS );
        MAP.put( "xlsx", XLSX );
        MAP.put( "csv", CSV );
        MAP.put( "xml", XML );
        MAP.put( "txt", TXT );
        MAP.put( "html", HTM );
        MAP.put( "htm", HTM );
        MAP.put( "jpg", JPG );
        MAP.put( "jpeg", JPEG );
        MAP.put( "jp2", JP2 );
        MAP.put( "png", PNG );
        MAP.put( "gif", GIF );
        MAP.put( "bmp", BMP );
        MAP.put( "ico", ICO );
        MAP.put( "webp", WEBP );
        MAP.put( "avif", AVIF );
        MAP.put( "css", CSS );
        MAP.put( "svg", SVG );
        MAP.put( "ods", ODS );
        MAP.put( "json", JSON );
        MAP.put( "js", JAVASCRIPT );
        MAP.put( "woff", WOFF );
        MAP.put( "jra", JRA );
        MAP.put( "jar", JAR );
        MAP.put( "zip", ZIP );
        MAP.put( "docx", DOCX );
        MAP.put( "msi", MSI );
        MAP.put( "dmg", DMG );
        MAP.put( "rpm", RPM );
        MAP.put( "deb", DEB );
    }

    /**
     * Detect the mime type based on the file extension
     *
     * @param fileName file name
     * @return the mime type based on the file extension
     */
    @Nonnull
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "No file access" )
    public static String getMimeType( String fileName )
    {
        if( fileName == null || fileName.isEmpty() )
        {
            return MimeTypes.UNKNOWN;
        }
        else
        {
            // detect file type from file name extension
            String type = fileName.substring( fileName.lastIndexOf( '.' ) + 1 );
            // Lookup is case-insensitive, so "Report.PDF" gives PDF. A name without a dot uses the
            // whole name as the extension, so "pdf" alone also maps to PDF.
            type = MAP.get( type.toLowerCase() );
            if( type == null )
            {
                try
                {
                    // probeContentType works on the extension, so a bare name such as "png" is
                    // turned into "x.png" to be probed as an extension.
                    if( !fileName.contains( "." ) )
                    {
                        fileName = "x." + fileName; // use a name without a dot as the extension
                    }
                    // No file is read; the platform guesses from the name and may return null,
                    // which becomes UNKNOWN below.
                    type = Files.probeContentType( new File( fileName ).toPath() ); // detect file type from system
                }
                catch( Exception e )
                {
                    // ignore
                }
                if( type == null )
                {
                    return MimeTypes.UNKNOWN;
                }
            }
            return type;
        }
    }

    /**
     * Detect the mime type of image data.
     *
     * @param data raw image data
     * @return the image mime type or UNKNOWN
     */
    @Nonnull
    public static String getMimeTypeFromData( byte[] data )
    {
        int pos = 0;
        // Keeps at least five bytes from pos on, so the lookahead to pos + 4 never goes past the
        // array; shorter or null data gives UNKNOWN.
        while( data != null && data.length >= pos + 5 )
        {
            // Only the first non-blank byte decides, apart from skipped leading comments; anything
            // unrecognised is UNKNOWN.
            switch( data[pos] )
            {
                case '<':
                    switch( data[pos + 1] )
                    {
                        case 's':
                            return MimeTypes.SVG;
                        case 'h':
                        case 'H':
                            return MimeTypes.HTM;
                        case '?':
                            return MimeTypes.XML;
                        case '!':
                            // "<!-" is taken as an XML or HTML comment and skipped up to the next
                            // '>'; any other "<!" such as a doctype counts as HTML.
                            if( data[pos + 2] == '-' )
                            {
                                // is it a comment:
                                pos += 2;
                                while( data.length > ++pos && data[pos] != '>' )
                                {
                                    // search end of the comment
                                }
                                // Steps past the '>'; if no '>' was found pos is beyond the end
                                // and the loop ends with UNKNOWN.
                                pos++;
                                continue;
                            }
                            return MimeTypes.HTM;
                        default:
                            return MimeTypes.UNKNOWN;
                    }
                // Leading blanks, carriage returns and line feeds are skipped one byte at a time;
                // tabs are not.
                case ' ':
                case '\r':
                case '\n':
                    // skip blank
                    pos++;
                    // Leaves only the inner switch; the loop continues with the next byte.
                    break;
                case '{':
                default:
                    return MimeTypes.UNKNOWN;
                case 'G':
                    // no extra check limit of first byte is enough
                    return MimeTypes.GIF;
                case 'R':
                    // no extra check limit of first byte is enough
                    return MimeTypes.WEBP;
                case (byte)0x89:
                    // no extra check limit of first byte is enough
                    return MimeTypes.PNG;
                case (byte)0xFF:
                    // no extra check limit of first byte is enough
                    return MimeTypes.JPEG;
                // A leading zero byte is JP2 only when the fifth byte is 'j', for example 00 00 00
                // 0C 6A.
                case 0:
                    // check for jp2
                    if( data[pos + 4] == 'j' )
                    {
                        return MimeTypes.JP2;
                    }
                    return MimeTypes.UNKNOWN;
            }
        }
        return MimeTypes.UNKNOWN;
    }

}
