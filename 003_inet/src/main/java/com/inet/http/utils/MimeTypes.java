package com.inet.http.utils;

import com.inet.annotations.InternalApi;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

/**
 * Util for Mime Types.
 */
@InternalApi
public class MimeTypes {

    /**
     * The mime type used for binary data that had no other Mime Type identified.
     */
    public static final String UNKNOWN = "application/octet-stream";

    /**
     * This is the mime type used for crystal binary reports data.
     */
    public static final String BIN = "application/crystalclear";

    /**
     * This is the mime type used for PDF data.
     */
    public static final String PDF = "application/pdf";

    /**
     * This is the mime type used for PostScript data.
     */
    public static final String PS = "application/ps";

    /**
     * This is the mime type used for Rich Text Format data.
     */
    public static final String RTF = "application/msword";

    /**
     * This is the mime type used for Excel97 data.
     */
    public static final String XLS = "application/vnd.ms-excel";

    /**
     * This is the mime type used for Excel data.
     */
    public static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    /**
     * This is the mime type used for csv data.
     */
    public static final String CSV = "text/x-comma-separated-values";

    /**
     * This is the mime type used for XML data.
     */
    public static final String XML = "text/xml; charset=utf-8";

    /**
     * This is the mime type used for text data.
     */
    public static final String TXT = "text/plain; charset=utf-8";

    /**
     * This is the mime type used for .html data.
     */
    public static final String HTM = "text/html; charset=utf-8";

    /**
     * This is the mime type used for JPEG data.
     */
    public static final String JPEG = "image/jpeg";

    /**
     * This is the mime type used for JPG data.
     */
    public static final String JPG = "image/jpeg";

    /**
     * This is the mime type used for JPEG 2000 data.
     */
    public static final String JP2 = "image/jp2"; // from jpg (2000)

    /**
     * This is the mime type used for PNG data.
     */
    public static final String PNG = "image/png";

    /**
     * This is the mime type used for GIF data.
     */
    public static final String GIF = "image/gif";

    /**
     * This is the mime type used for BMP data.
     */
    public static final String BMP = "image/bmp";

    /**
     * This is the mime type used for SVG data.
     */
    public static final String SVG = "image/svg+xml";

    /**
     * This is the mime type used for ICO data.
     */
    public static final String ICO = "image/x-icon";

    /**
     * This is the mime type used for WEBP data.
     */
    public static final String WEBP = "image/webp";

    /**
     * This is the mime type used for AVIF data.
     */
    public static final String AVIF = "image/avif";

    /**
     * This is the mime type used for CSS data.
     */
    public static final String CSS = "text/css";

    /**
     * This is the mime type used for ODS the Open Office calc format data.
     */
    public static final String ODS = "application/vnd.oasis.opendocument.spreadsheet";

    /**
     * This is the mime type used for JSON data.
     */
    public static final String JSON = "application/json; charset=utf-8";

    /**
     * This is the mime type used for javascript data.
     */
    public static final String JAVASCRIPT = "application/javascript; charset=utf-8";

    /**
     * This is the mime type used for fontes data.
     */
    public static final String WOFF = "application/font-woff";

    /**
     * This is the mime type used for Markdown data.
     */
    public static final String MARKDOWN = "text/x-markdown";

    /**
     * This is the mime type used for DOCX data.
     */
    public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    /**
     * This is the mime type used for java remote application data (.jra).
     */
    public static final String JRA = "application/jra";

    /**
     * This is the mime type used for jar data.
     */
    public static final String JAR = "application/java-archive";

    /**
     * This is the mime type used for ZIP data.
     */
    public static final String ZIP = "application/zip";

    /**
     * This is the mime type used for binary JSON data.
     */
    public static final String JSON_BINARY = "application/binary-json";

    /**
     * This is the mime type used for JSON error data.
     */
    public static final String JSON_ERROR = "application/error-json";

    /**
     * This is the mime type used for JSON help desk data.
     */
    public static final String JSON_HELPDESK = "application/helpdesk-json";

    /**
     * This is the mime type used for JSON help desk error data.
     */
    public static final String JSON_HELPDESK_ERROR = "application/helpdesk-error-json";

    /**
     * This is the mime type used for MSI data.
     */
    public static final String MSI = "application/x-msi";

    /**
     * This is the mime type used for DMG data.
     */
    public static final String DMG = "application/x-apple-diskimage";

    /**
     * Mime is used for RedHat Package Manager format.
     */
    public static final String RPM = "application/x-redhat-package";

    /**
     * This is the mime type used for Debian format.
     */
    public static final String DEB = "application/vnd.debian.binary-package";

    /**
     * Keys are lowercase extensions without the dot. Values are the shared constants, so several
     * keys can map to one mime string.
     */
    private static final HashMap<String, String> MAP;

    static {
        MAP = new HashMap<>();
        MAP.put( "pdf", PDF );
        MAP.put( "ps", PS );
        MAP.put( "rtf", RTF );
        MAP.put( "pdf", PDF );
        MAP.put( "xls", XLS );
        MAP.put( "xlsx", XLSX );
        MAP.put( "csv", CSV );
        MAP.put( "xml", XML );
        MAP.put( "txt", TXT );
        MAP.put( "html", HTM );
        MAP.put( "htm", HTM );
        MAP.put( "jpg", JPEG );
        MAP.put( "jpeg", JPEG );
        MAP.put( "jp2", JP2 ); // from jpg (2000)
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
     * Gets glob like filters for a specific mime type.
     *
     * @param mimeType the mime type
     * @return the filters
     */
    public static @Nonnull Set<@Nonnull String> getFileFilters( String mimeType ) {
        HashSet<@Nonnull String> filters = new HashSet<>();
        // Matches by string equality, so a type with a charset parameter must be passed with that
        // parameter. HTM yields "*.html" and "*.htm", and JPEG yields "*.jpg" and "*.jpeg". Null
        // or unknown types give an empty set, and the set's order is not defined.
        for( Map.Entry<String, String> entry : MAP.entrySet() ) {
            if( entry.getValue().equals( mimeType ) ) {
                filters.add( "*." + entry.getKey() );
            }
        }
        return filters;
    }

// prevent warning for Files.probeContentType
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "No file access" )
    public static @Nonnull String getMimeType( String fileName ) {
        // Null or empty names give UNKNOWN. With no dot, lastIndexOf returns -1 and the whole name
        // becomes the suffix, so "pdf" alone maps to PDF. The suffix is lowercased, so
        // "Report.PDF" matches too.
        if( fileName == null || fileName.isEmpty() ) {
            return UNKNOWN;
        }
        // extract suffix from file name
        String type = fileName.substring( fileName.lastIndexOf( '.' ) + 1 );
        // if we have a value search in map
        type = MAP.get( type.toLowerCase() );
        // check if type is supported
        if( type == null ) {
            // Any exception from building the path or probing is swallowed; like a null probe
            // result, it ends in UNKNOWN.
            try {
                if( !fileName.contains( "." ) ) {
                    // A bare name is turned into a file name with that name as its extension, e.g.
                    // "mp4" becomes "x.mp4", so the probe sees it as an extension.
                    fileName = "x." + fileName;
                }
                type = Files.probeContentType( new File( fileName ).toPath() );
            } catch( Exception e ) {
                // no action
            }
            if( type == null ) {
                return UNKNOWN;
            }
        }
        return type;
    }

    /**
     * Starts at offset 0; null data gives UNKNOWN.
     */
    public static @Nonnull String getMimeTypeFromData( byte[] data ) {
        return getMimeTypeFromData( data, 0 );
    }

    private static @Nonnull String getMimeTypeFromData( byte[] data, int index ) {
        // The checks below read up to index + 4, so at least five bytes must remain from index.
        // Shorter or null input gives UNKNOWN.
        if( data == null || data.length < index + 5 ) {
            // no data
            return UNKNOWN;
        }
        // skip leading line breaks and spaces
        while( data[index] == '\n' || data[index] == '\r' || data[index] == ' ' ) {
            index++;
            // Rechecked after each skipped byte so the reads after the loop stay inside the array.
            // Tabs are not skipped.
            if( data.length < index + 5 ) {
                return UNKNOWN;
            }
        }
        switch( data[index] ) {
            // Java bytes are signed, so values above 0x7F must be cast to byte to match.
            case (byte)0x89: // check PNG
                if( data[index + 1] == 80 && data[index + 2] == 78 && data[index + 3] == 71 ) {
                    return PNG;
                }
                break;
            case (byte)0xff: // check JPG
                if( data[index + 1] == (byte)0xd8 && data[index + 2] == (byte)0xff ) {
                    return JPEG;
                }
                break;
            case 0: // check JPG 2000
                if( data[index + 4] == 0x6A ) {
                    return JP2;
                }
                break;
            case (byte)0x47: // check for GIF
                if( data[index + 1] == 73 && data[index + 2] == 70 && data[index + 3] == 56 ) {
                    return GIF;
                }
                break;
            case (byte)0x52: // check for WEBP e.g. RIFF....WEBP
                if( data[index + 1] == 73 && data[index + 2] == 70 && data[index + 3] == 70 ) {
                    return WEBP;
                }
                break;
            case (byte)0x50: // check for ZIP PK\x03\x04 e.g. PK..
                if( data[index + 1] == 75 && data[index + 2] == 3 && data[index + 3] == 4 ) {
                    return ZIP;
                }
                break;
            case 0x3C: // <?xml, <!DOCTYPE and SVG
                switch( data[index + 1] ) {
                    case 0x3F: // <?xml
                        // find xml document header
                        while( data.length > index && data[index] != 0x3E ) {
                            index++;
                        }
                        String mime = getMimeTypeFromData( data, index + 1 );
                        // Reference comparison works because every UNKNOWN result is the same
                        // constant.
                        return mime == UNKNOWN ? MimeTypes.XML : mime;
                    case 0x21: // <!
                        if( startsWith( data, index + 2, "DOCTYPE" ) ) {
                            // Only the first 50 bytes from the '<' are searched, and svg is
                            // checked before html.
                            if( containsIgnoreCase( data, index, "svg" ) ) {
                                return MimeTypes.SVG;
                            }
                            if( containsIgnoreCase( data, index, "html" ) ) {
                                return MimeTypes.HTM;
                            }
                            return MimeTypes.XML;
                        }
                        // For "<!-" the scan jumps to the first '>' and classifies the remainder
                        // as a new document.
                        if( data[index + 2] == 0x2D ) {
                            index += 3;
                            while( data.length > index && data[index] != 0x3E ) {
                                index++;
                            }
                            index++;
                            // skip the comment and check what follows
                            return getMimeTypeFromData( data, index );
                        }
                        // Any other "<!" construct counts as HTML.
                        return MimeTypes.HTM;
                    case 0x68: // <h html
                    case 0x48: // <H html
                        return MimeTypes.HTM;
                    case 0x73: // <s svg
                        return SVG;
                    // Other tags after '<' give UNKNOWN without looking further.
                    default:
                        return UNKNOWN;
                }
            // Only the first non-blank byte is checked; the rest is not parsed.
            case '{': // check for json object
            case '[': // check for json array
                return MimeTypes.JSON;
            default:
        }
        return UNKNOWN;
    }

    private static boolean containsIgnoreCase( byte[] data, int index, String subsequence ) {
        // Decodes with the platform default charset. data.length - index is at least 5 here, so
        // the range is valid.
        String string = new String( data, index, Math.min( 50, data.length - index ) ).toLowerCase();
        return string.contains( subsequence.toLowerCase() );
    }

    private static boolean startsWith( byte[] data, int index, String subsequence ) {
        // Bounds are checked here, so callers may pass an index near the end of the array.
        if( data == null || subsequence == null || index < 0 ) {
            return false;
        }
        int l = subsequence.length();
        if( index + l > data.length ) {
            return false;
        }
        for( int i = 0; i < l; i++ ) {
            // Each char is cast to byte, so only ASCII subsequences compare reliably.
            if( data[index + i] != (byte)subsequence.charAt( i ) ) {
                return false;
            }
        }
        return true;
    }
}
