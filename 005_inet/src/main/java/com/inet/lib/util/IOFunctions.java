package com.inet.lib.util;

import com.inet.lib.core.LibBase;
import com.inet.lib.io.SuffixFilter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.annotation.Nullable;

/**
 * This class holds some useful IO methods
 */
public class IOFunctions
{
    /**
     * File header for zip files ("file magic code").
     */
    public static final byte[] PREFIX_ZIP = new byte[]{0x50, 0x4B}; //NOSONAR

    /**
     * The prefix "ERROR" as bytes.
     */
    public static final byte[] PREFIX_ERROR = new byte[]{0x45, 0x52, 0x52, 0x4F, 0x52}; //NOSONAR

    private IOFunctions()
    {
        // this util class has only static methods
    }

    /**
     * Close an InputStream and catch all IO Exceptions.
     *
     * @param stream InputStream to close
     */
    public static final void close( InputStream stream )
    {
        // A null stream is allowed and ignored. A close failure is only logged at debug level, so
        // this suits cleanup paths where the first error matters more.
        if( stream != null )
        {
            try
            {
                stream.close();
            }
            catch( IOException ex )
            {
                String msg = LibBase.getInstance()
                        .msg( "inet.lib.closefailed", ex.getMessage(), StringFunctions.traceToString( ex ) );
                LibBase.getInstance().getLogHandler().debug( msg );
            }
        }
    }

    /**
     * Close an OutputStream and catch all IO Exceptions.
     *
     * @param stream OutputStream to close
     */
    public static final void close( OutputStream stream )
    {
        if( stream != null )
        {
            try
            {
                stream.close();
            }
            catch( IOException ex )
            {
                String msg = LibBase.getInstance()
                        .msg( "inet.lib.closefailed", ex.getMessage(), StringFunctions.traceToString( ex ) );
                LibBase.getInstance().getLogHandler().debug( msg );
            }
        }
    }

    /**
     * Close a Reader and catch all IO Exceptions.
     *
     * @param reader Reader to close
     */
    public static final void close( Reader reader )
    {
        if( reader != null )
        {
            try
            {
                reader.close();
            }
            catch( IOException ex )
            {
                String msg = LibBase.getInstance()
                        .msg( "inet.lib.closefailed", ex.getMessage(), StringFunctions.traceToString( ex ) );
                LibBase.getInstance().getLogHandler().debug( msg );
            }
        }
    }

    /**
     * Close a Writer and catch all IO Exceptions.
     *
     * @param writer Writer to close
     */
    public static final void close( Writer writer )
    {
        if( writer != null )
        {
            try
            {
                writer.close();
            }
            catch( IOException ex )
            {
                String msg = LibBase.getInstance()
                        .msg( "inet.lib.closefailed", ex.getMessage(), StringFunctions.traceToString( ex ) );
                LibBase.getInstance().getLogHandler().debug( msg );
            }
        }
    }

    /**
     * Loads a list of strings from a file
     *
     * @param file The filename to read from
     * @return Returns the list of strings
     */
    public static final String[] loadList( File file )
    {
        ArrayList<String> list = new ArrayList<>();
        // A missing path or a directory yields an empty array rather than an error. Lines are
        // trimmed, and blank lines are skipped.
        if( file.isFile() )
        {
            FileReader filereader = null;
            BufferedReader reader = null;
            try
            {
                filereader = new FileReader( file );
                reader = new BufferedReader( filereader );
                String line = reader.readLine();
                while( line != null )
                {
                    line = line.trim();
                    if( line.length() > 0 )
                    {
                        list.add( line );
                    }
                    line = reader.readLine();
                }
            }
            catch( FileNotFoundException ex ) //NOSONAR
            {
                // it is ok if the file does not exists or is empty
            } catch( IOException ex )
            {
                String msg = LibBase.getInstance()
                        .msg( "inet.lib.iofailure", ex.getMessage(), StringFunctions.traceToString( ex ) );
                LibBase.getInstance().getLogHandler().debug( msg );
            }
            finally
            {
                // The wrapper is closed first, then the inner reader. Closing the reader a second
                // time does no harm.
                IOFunctions.close( reader );
                IOFunctions.close( filereader );
            }
        }
        String[] result = new String[list.size()];
        list.toArray( result );
        return result;
    }

    /**
     * Saves a list of strings from to a file
     *
     * @param file  The filename to save to
     * @param lines The lines to save
     */
    public static final void saveList( File file, String[] lines )
    {
        FileOutputStream fileout = null;
        PrintStream printer = null;
        try
        {
            // This overwrites the file. Open failures are only logged, so the caller gets no
            // signal that nothing was written.
            fileout = new FileOutputStream( file );
            printer = new PrintStream( fileout );
            for( int i = 0; i < lines.length; i++ )
            {
                // PrintStream swallows write errors, so a failing write is not reported either.
                printer.println( lines[i] );
            }
        }
        catch( FileNotFoundException ex )
        {
            String msg = LibBase.getInstance()
                    .msg( "inet.lib.iofailure", ex.getMessage(), StringFunctions.traceToString( ex ) );
            LibBase.getInstance().getLogHandler().debug( msg );
        }
        finally
        {
            IOFunctions.close( printer );
            IOFunctions.close( fileout );
        }
    }

    /**
     * Makes an iterator through all files in the directory
     *
     * @param basedir  the start directory
     * @param suffices the suffixes to check obtained files
     * @return an iterator of all files in the directory and subdirectories with a given suffix in its name.
     */
    public static final Iterator fileIterator( File basedir, String[] suffices )
    {
        // An empty string is passed as SuffixFilter's second argument. See that class for its
        // meaning.
        return fileIterator( basedir, new SuffixFilter( suffices, "" ), false );
    }

    /**
     * Makes an iterator through all files in the directory
     *
     * @param basedir   the start directory
     * @param suffices  the suffixes to check obtained files
     * @param collectdir flag, if the iterator has to return directories too
     * @return an iterator of all files in the directory and subdirectories with a given suffix in its name.
     */
    public static final Iterator fileIterator( File basedir, String[] suffices, boolean collectdir )
    {
        return fileIterator( basedir, new SuffixFilter( suffices, "" ), collectdir );
    }

    /**
     *
     * Makes an iterator through all files in the directory
     *
     * @param basedir   the start directory
     * @param filter    the filter to check the files
     * @return an iterator of all files in the directory and subdirectories which are filter accepted.
     */
    public static final Iterator fileIterator( File basedir, FileFilter filter )
    {
        return fileIterator( basedir, filter, false );
    }

    /**
     *
     * Makes an iterator through all files in the directory
     *
     * @param basedir   the start directory
     * @param filter    the filter to check the files
     * @param collectdir flag, if the iterator has to return directories too
     * @return an iterator of all files in the directory and subdirectories which are filter accepted.
     */
    public static final Iterator fileIterator( File basedir, FileFilter filter, boolean collectdir )
    {
        // The whole tree is collected at once, so later changes on disk are not seen by the
        // iterator.
        ArrayList receiver = new ArrayList();
        traverseDir( receiver, basedir, filter, collectdir );
        return receiver.iterator();
    }

    /**
     * The filter is applied at every level, including to directories. A directory that the filter
     * rejects is neither returned nor descended into.
     */
    private static final void traverseDir( List receiver, File current, FileFilter filter, boolean collectdir )
    {
        File[] children = null;
        if( filter != null )
        {
            children = current.listFiles( filter );
        }
        else
        {
            children = current.listFiles();
        }
        // listFiles returns null for an unreadable entry or one that is not a directory. Such an
        // entry is skipped silently.
        if( children != null )
        {
            for( int i = 0; i < children.length; i++ )
            {
                if( children[i].isDirectory() )
                {
                    if( collectdir )
                    {
                        receiver.add( children[i] );
                    }
                    traverseDir( receiver, children[i], filter, collectdir );
                }
                else
                {
                    receiver.add( children[i] );
                }
            }
        }
    }

    /**
     * Checks the input stream if a zip file is following
     *
     * @param bis The input stream
     * @return true if the next 2 bytes are PK
     * @throws IOException if IO failes
     */
    public static boolean isZipFile( BufferedInputStream bis ) throws IOException
    {
        return startsWith( bis, PREFIX_ZIP );
    }

    /**
     * Check the input stream for a given prefix
     *
     * @param bis    the input stream
     * @param prefix the prefix
     * @return true, if the prefix is found
     * @throws IOException if a error occur during reading from the input stream
     */
    public static boolean startsWith( BufferedInputStream bis, byte[] prefix ) throws IOException
    {
        // The mark limit equals the prefix length, so reset() can always return to the start after
        // this read. With a short stream, the unread bytes stay 0 and the compare fails unless the
        // prefix itself ends in zeros.
        bis.mark( prefix.length );
        byte[] b = new byte[prefix.length];
        // A single read may return fewer bytes than asked for even if more follow. In that case
        // the missing bytes are compared as 0.
        bis.read( b, 0, prefix.length );
        bis.reset();
        return Arrays.equals( b, prefix );
    }

    /**
     * Checks the input stream if a zip file is following
     *
     * @param in The input stream
     * @return true if the next 2 bytes are PK
     * @throws IOException if IO failes
     */
    public static boolean isZipFile( BufferedReader in ) throws IOException
    {
        if( in == null )
        {
            return false;
        }
        // This reads characters, not bytes, so it matches only when the reader's charset decodes
        // the first two bytes to 'P' and 'K'.
        in.mark( 2 );
        char[] c = new char[2];
        in.read( c, 0, c.length );
        in.reset();
        return Arrays.equals( c, new char[]{'P', 'K'} );
    }

    /**
     * Check if the given url is a directory. This implementation only works on file url.
     *
     * @param url the url to check
     * @return true, if the url point to a directory. False if the url does not exist or point to a file.
     */
    public static boolean isDirectory( URL url )
    {
        if( "file".equals( url.getProtocol() ) )
        {
            File file = IOFunctions.getFile( url );
            return file.isDirectory();
        }
        return false;
    }

    /**
     * Delete recursiv a directory
     *
     * @param dir the directory to delete
     * @return flag, if the operation was successfull
     */
    public static boolean deleteDir( File dir )
    {
        if( dir.isDirectory() )
        {
            // A directory that cannot be listed leaves children null, and the loop below then
            // throws NullPointerException.
            String[] children = dir.list();
            for( int i = 0; i < children.length; i++ )
            {
                boolean success = deleteDir( new File( dir, children[i] ) );
                // The walk stops at the first entry it cannot delete, leaving the rest of the tree
                // in place.
                if( !success )
                {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Copies recursively a file or a directory
     *
     * @param srcDir The source
     * @param dstDir The destination
     * @throws IOException if something goes wrong while walking the File tree
     */
    public static void copyDirectory( File srcDir, File dstDir ) throws IOException
    {
        if( srcDir.isDirectory() )
        {
            // The result of mkdir is ignored. A failure shows up later, when the first file copy
            // into the missing directory fails.
            if( !dstDir.exists() )
            {
                //noinspection ResultOfMethodCallIgnored
                dstDir.mkdir();
            }
            String[] children = srcDir.list();
            for( int i = 0; i < children.length; i++ )
            {
                copyDirectory( new File( srcDir, children[i] ), new File( dstDir, children[i] ) );
            }
        }
        else
        { // a single file
            // This overwrites an existing destination file.
            IOFunctions.copy( srcDir, dstDir );
        }
    }

    /**
     * Get the bytes of a resource
     *
     * @param fileURL the URL to the resource
     * @return the byte data
     * @throws IOException if reading from the URL failes
     */
    public static byte[] getFileBuffer( URL fileURL ) throws IOException
    {
        InputStream in = fileURL.openStream();
        byte[] puffer = IOFunctions.readBytes( in );
        in.close();
        return puffer;
    }

    /**
     * Creates a URL object for the fileName
     *
     * @param fileName an absolute file name
     * @return the URL instance for the fileName
     * @throws MalformedURLException if the URL is not valid
     */
    public static URL getFileURL( String fileName ) throws MalformedURLException
    {
        // A URL that parses and converts to a URI is returned in its normalized form. One that
        // fails loses its 5-character "file:" prefix and is then treated as a plain path.
        if( fileName.startsWith( "file:" ) )
        {
            try
            {
                return new URL( fileName ).toURI().toURL();
            }
            catch( Exception e )
            {
                // remove the "file:" like for absolute path
                fileName = fileName.substring( 5 );
            }
        }
        File file = new File( fileName );
        return getFileURL( file );
    }

    /**
     * Creates a URL object for the given File object.
     * <pre/>
     * Usage example
     * <code>
     *  File file = null;
     *  ...
     *  URL url = IOFunctions.getFileURL(file);
     * </code>
     *
     * @param file the file describe a local file
     * @return The wrapper for the resource referred to by the pathname
     * @throws MalformedURLException if the URL is not valid
     */
    public static URL getFileURL( File file ) throws MalformedURLException
    {
        try
        {
            // A relative path is kept relative and converted to a file URL directly, with its
            // characters escaped by URI. File.toURI would make it absolute against the working
            // directory instead.
            if( !file.isAbsolute() )
            {
                // Backslashes are turned into slashes first so that Windows-style relative paths
                // become proper URL path segments.
                String path = file.getPath().replace( '\\', '/' );
                if( !path.startsWith( "/" ) )
                {
                    URI uri = new URI( null, null, path, null );
                    return new URL( "file", "", uri.getRawPath() );
                }
            }
        }
        catch( URISyntaxException e ) //NOSONAR
        {
            // ignore, will be handled by java
        }
        return file.toURI().toURL();
    }

    /**
     * gets the filename from the file url
     *
     * @param fileURL the url
     * @return the filename
     * @throws IllegalArgumentException When the url protocol is not file
     */
    public static String getFileName( URL fileURL ) throws IllegalArgumentException
    {
        return getFile( fileURL ).getPath();
    }

    /**
     * Create a File object out of a file:// URL. The path of the URL is decoded.
     *
     * @param fileURL the url
     * @return the file
     * @throws IllegalArgumentException When the url protocol is not file
     */
    public static File getFile( URL fileURL ) throws IllegalArgumentException
    {
        String protocol = fileURL.getProtocol();
        if( !"file".equals( protocol ) )
        {
            throw new IllegalArgumentException( "Protocol is not file: " + fileURL );
        }
        String path = fileURL.getPath();
        path = EncodingFunctions.decodeUrlPath( path );

        String host = fileURL.getHost();
        if( host != null && host.length() > 0 )
        {
            path = "//" + host + path;
        }
        return new File( path );
    }

    /**
     * Converts a string to a url.
     *
     * @param enteredURL file name in form of "/../", or "./../", or "file:./../", or "file://./../"
     * @return null if the given parameter is null, URL else:
     */
    @Nullable
    public static URL getURLFromString( String enteredURL )
    {
        if( enteredURL == null )
        {
            return null;
        }
        // The prefix check ignores case. Input that getFileURL cannot handle falls through to the
        // generic URL parsing below.
        if( enteredURL.toLowerCase().startsWith( "file:" ) )
        {
            try
            {
                return getFileURL( enteredURL );
            }
            catch ( Throwable e )
            {
                // ignore
            }
        }

        URL target = null;
        try
        {
            target = new URL( enteredURL );
        }
        catch ( Throwable t )
        {
            // ignore
        }
        if( target != null )
        {
            try
            {
                return target.toURI().toURL();
            }
            catch ( Throwable e )
            {
                try
                {
                    // Used when the URL cannot be turned into a URI, usually because of unescaped
                    // characters. The string is passed as the scheme-specific part so that the URI
                    // constructor quotes it. If even this fails, the raw URL is returned.
                    return new URI( null, enteredURL, null ).toURL();
                }
                catch ( Throwable e2 )
                {
                    return target;
                }
            }
        }
        try
        {
            // A string that is not a URL at all is taken as a file path, relative to the working
            // directory.
            File f = new File( enteredURL );
            return f.toURI().toURL();
        }
        catch ( Throwable e )
        {
            return target;
        }
    }

    /**
     * Replaces a temp file by a temp directory with the same name
     *
     * @param tempFile the file to set as a temp directory
     * @return the created temp directory
     * @throws IOException if file could not be deleted or recreated
     */
    public static File replaceTempFileWithDirectory( File tempFile ) throws IOException
    {
        // The file must exist and be deletable. The directory is then created at the same path, so
        // its name is taken from a file that was created earlier.
        if( !tempFile.delete() ) // NOSONAR
        {
            throw new IOException( "Could not delete temp file: " + tempFile.getAbsolutePath() );
        }
        if( !tempFile.mkdir() ) // NOSONAR
        {
            throw new IOException( "Could not create temp directory: " + tempFile.getAbsolutePath() );
        }
        // deleteOnExit removes the directory only if it is empty when the JVM exits.
        tempFile.deleteOnExit();
        return tempFile;
    }

    /**
     * Copy a complete file
     *
     * @param src source file
     * @param dst destination file
     * @throws IOException if the copy was not successful
     */
    public static void copy( File src, File dst ) throws IOException
    {
        InputStream in = new FileInputStream( src );
        OutputStream out = new FileOutputStream( dst );
        copyData( in, out );
        // The streams are closed only on success. If copyData throws, both stay open.
        in.close();
        out.close();
    }

    /**
     * Get an inputstream from a string
     *
     * @param data the string
     * @return the inputsteam
     */
    public static InputStream getAsciiStream( String data )
    {
        // The deprecated getBytes keeps only the low 8 bits of each char, so the result has
        // exactly one byte per char.
        byte[] bytes = new byte[data.length()];
        //noinspection deprecation
        data.getBytes( 0, bytes.length, bytes, 0 );
        return new ByteArrayInputStream( bytes );
    }

    /**
     * Read a ascii string from a stream
     *
     * @param in the stream
     * @return the content as ascii
     * @throws IOException if read failed
     */
    public static String readAsciiString( InputStream in ) throws IOException
    {
        byte[] data = readBytes( in );
        //noinspection deprecation
        return new String( data, 0 );
    }

    /**
     * Read the content of a file as byte array
     *
     * @param file The file
     * @return the content as byte array
     * @throws IOException if read failed
     */
    public static byte[] readBytes( File file ) throws IOException
    {
        if( file == null )
        {
            throw new IllegalArgumentException( "file is null" );
        }
        FileInputStream fis = new FileInputStream( file );
        try
        {
            return readBytes( fis );
        }
        finally
        {
            IOFunctions.close( fis );
        }
    }

    /**
     * Read the content of a stream as byte array
     *
     * @param in the stream
     * @return the content as byte array
     * @throws IOException if read failed
     */
    public static byte[] readBytes( InputStream in ) throws IOException
    {
        if( in == null )
        {
            // A null stream gives null, not an empty array, so callers have to check for it.
            return null;
        }
        // available() is only an estimate and is used here just as the starting buffer size. The
        // full stream is still read to its end.
        ByteArrayOutputStream bos = new ByteArrayOutputStream( in.available() );
        copyData( in, bos );
        return bos.toByteArray();
    }

    /**
     * Copy one stream to the other
     *
     * @param input  the input stream
     * @param output the output stream
     * @throws IOException if read or write failed
     */
    public static void copyData( InputStream input, OutputStream output ) throws IOException
    {
        byte[] buf = new byte[4096];
        int len;
        // The loop stops at end of stream, when read returns -1. A read that returns 0 would also
        // stop it early. Neither stream is closed here.
        while( (len = input.read( buf )) > 0 )
        {
            output.write( buf, 0, len );
        }
    }

    /**
     * Check, if the given IP Address is greater, lesser or identical with the address to check
     *
     * @param address1 the first IP address
     * @param address2 the second IP address
     * @return -1=address1 is lesser address2, 0=both are identical, 1=address1 is greater address2
     * @throws Exception if the addresses are not valid IPv4 or IPv6 addresses
     */
    public static int compareIPAdress( String address1, String address2 ) throws Exception
    {
        if( address1 == null || address2 == null //
            || address1.length() == 0 || address2.length() == 0 )
        {
            throw new Exception( "comparing address \"" + address1 + "\" with \"" + address2 + "\" is not possible" );
        }
        int[] ip1 = getIPAdress( address1 );
        int[] ip2 = getIPAdress( address2 );
        // The loop runs over ip2's length, but both arrays always have ten slots. Unfilled slots
        // stay 0, so the first slot that differs decides the result.
        for( int i = 0; i < ip2.length; i++ )
        {
            if( ip1[i] < ip2[i] )
            {
                return -1;
            }
            if( ip1[i] > ip2[i] )
            {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Extract the netmask and convert the ip address into the internal representation
     *
     * @param addressString the ip address string
     * @return internal representation of the given address
     * @throws Exception if the given address is not a valid IPv4 or IPv6 address
     */
    private static int[] getIPAdress( String addressString ) throws Exception
    {
        int[] ipAddress = new int[10];
        try
        {
            // Anything from the last '%' onwards is cut off before parsing, so "fe80::1%eth0" is
            // read as "fe80::1".
            int percentageIndex = addressString.lastIndexOf( '%' );
            if( percentageIndex != -1 )
            {
                addressString = addressString.substring( 0, percentageIndex );
            }

            int slashIndex = addressString.indexOf( '/' );
            if( slashIndex != -1 )
            {
                String addressPart = addressString.substring( slashIndex + 1, addressString.length() );
                int netMask = -1;
                try
                {
                    netMask = Integer.parseInt( addressPart );
                }
                catch( NumberFormatException nfe )
                {
                    // ignore. Its seems that its a IP/IP address for include or exclude the addressstring
                }
                // A number from 0 to 128 after the slash counts as a prefix length and is dropped.
                // Anything else is taken to be a second address, and only that part after the
                // slash is parsed.
                if( netMask >= 0 && netMask <= 128 )
                {
                    // the user hast entered a address with netmask
                    addressString = addressString.substring( 0, slashIndex );
                }
                else
                {
                    // its seems that its a IP/IP address for include or exclude the address string
                    addressString = addressString.substring( slashIndex + 1, addressString.length() );
                }
            }
            if( addressString.indexOf( '.' ) != -1 && addressString.indexOf( ':' ) == -1 )
            {
                // IPv4 handling
                StringTokenizer tokens = new StringTokenizer( addressString, "." );
                int position = 6;
                while( tokens.hasMoreElements() )
                {
                    String token = tokens.nextToken();
                    // An IPv4 address with more than four parts runs past slot 9, and that is
                    // reported as an invalid address.
                    ipAddress[position] = Integer.parseInt( token );
                    position++;
                }
            }
            else if( addressString.indexOf( ':' ) != -1 )
            {
                // IPv6 handling
                addressString = normalizeIPv6( addressString );
                StringTokenizer tokens = new StringTokenizer( addressString, ":" );
                int position = 0;
                while( tokens.hasMoreElements() )
                {
                    String token = tokens.nextToken();
                    if( token.indexOf( '.' ) != -1 )
                    {
                        // its a IPv4 address block,
                        StringTokenizer v4tokens = new StringTokenizer( token, ".");
                        while( v4tokens.hasMoreElements() )
                        {
                            String v4token = v4tokens.nextToken();
                            ipAddress[position] = Integer.parseInt( v4token );
                            position++;
                        }
                    }
                    else
                    {
                        // IPv6 groups are parsed as hexadecimal, while the dotted parts of an
                        // embedded IPv4 block are parsed as decimal.
                        ipAddress[position] = Integer.parseInt( token, 16 );
                        position++;
                    }
                }
            }
            else
            {
                throw new Exception( "Address \""
                                    + addressString
                                    + "\" is neither an Internet Protocol version 4 (IPv4) address nor an Internet Protocol version 6 (IPv6) address." );
            }
        }
        catch( NumberFormatException nfe )
        {
            throw new Exception( "Address \"" + addressString + "\" is invalid" );
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
            // Too many groups or parts overflow the ten-slot array. This maps that overflow to the
            // same message as a bad number.
            throw new Exception( "Address \"" + addressString + "\" is invalid" );
        }
        return ipAddress;
    }

    /**
     * Fill the IPV6 address with 0 blocks
     *
     * @param addressString the ipv6 address
     * @return the normalized address. Same as addressString if it is a IPV4 address
     */
    public static String normalizeIPv6( String addressString )
    {
        String[] parts = addressString.split( ":" );
        StringBuilder b = new StringBuilder();
        for( int p = 0; p < parts.length; p++ )
        {
            if( parts[p].length() == 0 && p > 0 )
            {
                // The fill count is the number of groups missing from the eight. A "::" in the
                // middle yields one empty part, so "1::2" splits into three parts and gets 8-2 = 6
                // zero groups. A trailing dotted IPv4 part takes up two groups, so one fewer zero
                // is inserted.
                int fillUpLength = 8 - (parts.length - 1);
                String lastPart = parts[parts.length - 1];
                if( fillUpLength > 0 && lastPart != null && lastPart.indexOf( '.' ) != -1 )
                {
                    fillUpLength--;
                }
                for( int i = 0; i < fillUpLength; i++ )
                {
                    if( b.length() > 0 )
                    {
                        b.append( ':' );
                    }
                    b.append( '0' );
                }
            }
            else
            {
                if( b.length() > 0 )
                {
                    b.append( ':' );
                }
                // An empty part at index 0 comes from a leading "::". It is written as a single
                // "0", and the empty part that follows it does the main fill.
                if( parts[p].length() == 0 )
                {
                    b.append( '0' );
                }
                else
                {
                    b.append( parts[p] );
                }
            }
        }
        return b.toString();
    }

    /**
     * Serialized the given instance to a byte array
     *
     * @param th the exception
     * @return the byte array
     */
    public static byte[] serialize( Throwable th )
    {
        // This may change the given Throwable: the causes that fail to serialize are removed from
        // it in place.
        try
        {
            return serializeImpl( th );
        }
        catch( IOException e )
        {
            // remove the innermost cause and try again
            if( removeLastCause( th ) )
            {
                // Each failed attempt drops one more level of the cause chain, so this recursion
                // ends after at most as many retries as the chain has causes.
                return serialize( th );
            }
            // fallback serialisation
            try
            {
                // This fallback keeps only the message text and the stack trace of the original,
                // never its class, fields or causes.
                Exception ex = new Exception( th.toString() );
                ex.setStackTrace( th.getStackTrace() );
                return serializeImpl( ex );
            }
            catch( Exception e1 )
            {
                // This is reached only when even a plain Exception cannot be serialized. The cause
                // of the failure is attached to the unchecked exception that is thrown.
                RuntimeException rex = new RuntimeException();
                rex.initCause( e1 );
                throw rex;
            }
        }
    }

    /**
     * Remove the last cause...
     *
     * @param parent the parent cause
     * @return true, if a cause was removed
     */
    private static boolean removeLastCause( Throwable parent )
    {
        try
        {
            // Throwable keeps a cause that equals the Throwable itself as "no cause", so writing
            // the parent into its own cause field drops the innermost cause, and getCause() then
            // returns null.
            Field causeField = Throwable.class.getDeclaredField( "cause" );
            causeField.setAccessible( true );
            // Walks down the cause chain until the next cause has no cause of its own. With
            // A->B->C, C is the innermost cause, so B's cause is cleared and the result is A->B.
            while( true )
            {
                Throwable cause1 = parent.getCause();
                if( cause1 == null )
                {
                    return false;
                }
                Throwable cause2 = cause1.getCause();
                if( cause2 == null )
                {
                    // remove cause 1
                    causeField.set( parent, parent );
                    return true;
                }
                parent = cause1;
            }
        }
        catch( Exception e1 )
        {
            // ignore
        }
        return false;
    }

    /**
     * Serialized the given instance to a byte array
     *
     * @param th the exception
     * @return the byte array
     */
    private static byte[] serializeImpl( Throwable th ) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream( baos );
        oos.writeObject( th );
        oos.close();
        return baos.toByteArray(); // NO_UCD (use private)
    }

}
