package com.inet.shared.servlet;

import com.inet.lib.util.StringFunctions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helper methods for the servlet handling.
 * 
 */
public class ServletUtils
{

    /**
     * HTTP header
     */
    private final static String LAST_MODIFIED = "last-modified";

    /**
     * HTTP header
     */
    private final static String IF_MODIFIED_SINCE = "If-Modified-Since";

    /**
     * HTTP header
     */
    private final static String EXPIRES = "Expires";

    /**
     * Time-zone in UTC (coordinated universal time)
     */
    private final static TimeZone GMT = TimeZone.getTimeZone( "GMT" );

    /**
     * Stays null until setServletContext is called; ProxyHttpServletRequest reads it to find the
     * session cookie name.
     */
    private static ServletContext servletContext;

    /**
     * Check the probabilities of http caching.
     *
     * @param req the http servlet request
     * @param res the http servlet response
     * @param lastModifiedMillis the timestamp of the modification
     * @return return true if the requested if-modified-since is still up-to-date
     */
    public static boolean checkLastModified( HttpServletRequest req, HttpServletResponse res, long lastModifiedMillis )
    {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // the HTTP date pattern in the US locale and GMT.
        SimpleDateFormat df = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US );
        df.setTimeZone( GMT );
        Date lastModified = new Date( lastModifiedMillis );
        // Last-Modified is always set, and Expires defaults to now plus 86,400,000 ms unless
        // already present. Both happen even when the full content is sent afterwards.
        res.setHeader( LAST_MODIFIED, df.format( lastModified ) );
        if( !res.containsHeader( EXPIRES ) )
        {
            // expires one day from now
            res.setHeader( EXPIRES, df.format( new Date( System.currentTimeMillis() + 86400000L ) ) );
        }
        String modifiedSinceStr = req.getHeader( IF_MODIFIED_SINCE );
        if( modifiedSinceStr != null )
        {
            try
            {
                Date modifiedSince = df.parse( modifiedSinceStr );
                boolean mustBeResent;
                // The client copy is current only if both times agree to the second, since HTTP
                // dates carry no milliseconds. A last-modified of 1,500 ms matches a header for
                // second 1. Older and newer headers alike count as changed.
                if( modifiedSince.getTime() / 1000L == lastModified.getTime() / 1000L )
                {
                    mustBeResent = false;
                }
                else
                {
                    mustBeResent = true;
                }
                if( mustBeResent )
                {
                    return false;
                }
                else
                {
                    try
                    {
                        // True is returned even if setting 304 failed on a committed response;
                        // callers must then write no body.
                        res.setStatus( 304 );
                    }
                    catch( IllegalStateException ise )
                    {
                        // java.lang.IllegalStateException: Cannot set error code after data has been written
                        ise.printStackTrace();
                    }
                    return true;
                }
            }
            catch( ParseException e )
            {
                // An unparsable header counts as changed.
                return false;
            }
        }
        return false;
    }

    /**
     * Sends the binary data to the {@link OutputStream} of the response.
     *
     * @param conn the UrlConnection with the binary source
     * @param out the output stream
     * @throws IOException if any error occurred
     */
    public static void sendBinaryData( URLConnection conn, OutputStream out ) throws IOException
    {
        sendBinaryData( conn.getInputStream(), out );
    }

    /**
     * Sends the binary data to the {@link OutputStream} of the response and closes the input.
     *
     * @param input the binary source
     * @param out the output stream
     * @throws IOException if any error occurred
     */
    public static void sendBinaryData( InputStream input, OutputStream out ) throws IOException
    {
        try
        {
            // Copies in 4 KB chunks until read returns no bytes. The input is always closed here;
            // the output stream never is.
            byte[] bytes = new byte[4096];
            int read;
            while( (read = input.read( bytes )) > 0 )
            {
                out.write( bytes, 0, read );
            }
        }
        catch( IOException ex )
        {
            // An EofException from the container, recognized by simple class name only, ends the
            // copy silently. Any other IOException propagates.
            if( !ex.getClass().getSimpleName().equalsIgnoreCase( "EofException" ) )
            {
                throw ex;
            }// else ignore an EofException of the container
        }
        finally
        {
            if( input != null )
            {
                try
                {
                    input.close();
                }
                catch( IOException e )
                {
                    // ignore
                }
            }
        }
    }

    /**
     * Writes the specified content from the {@link URL} to the specified response.
     *
     * @param url the url with the binary source
     * @param servlet the servlet (uses the servlet context to get the mime type)
     * @param req the servlet request
     * @param res the servlet response
     * @throws IOException if an IO or network exception occurred
     */
    public static void sendStaticContent( URL url, HttpServlet servlet, HttpServletRequest req, HttpServletResponse res )
            throws IOException
    {
        if( url == null )
        {
            ServletUtils.sendFileNotExist( req, res );
        }
        else
        {
            sendStaticContent( url.openConnection(), servlet, req, res );
        }
    }

    /**
     * Writes the specified content from the {@link URLConnection} to the specified response.
     *
     * @param conn the url connection with the binary source
     * @param servlet the servlet (uses the servlet context to get the mime type)
     * @param req the servlet request
     * @param res the servlet response
     * @throws IOException if an IO or network exception occurred
     */
    public static void sendStaticContent( URLConnection conn, HttpServlet servlet, HttpServletRequest req,
            HttpServletResponse res ) throws IOException
    {
        ServletContext servletContext = servlet.getServletContext();
        // The MIME type is looked up from the file part of the URL; if unknown, no content type is
        // set.
        String mimeType = servletContext.getMimeType( conn.getURL().getFile() );
        if( mimeType != null )
        {
            res.setContentType( mimeType );
        }

        long lastModifiedMillis = conn.getLastModified();
        // The status 304 is already set, so no body may follow.
        if( ServletUtils.checkLastModified( req, res, lastModifiedMillis ) )
        {
            return;
        }
        int contentLength = conn.getContentLength();
        // An unknown length (-1) leaves the length to the container.
        if( contentLength > 0 )
        {
            res.setContentLength( contentLength );
        }
        sendBinaryData( conn, res.getOutputStream() );
    }

    /**
     * Writes the "file does not exists" message in the specified response.
     *
     * @param req the servlet request
     * @param res the servlet response
     * @throws IOException if an IO error occurred
     */
    public static void sendFileNotExist( HttpServletRequest req, HttpServletResponse res ) throws IOException
    {
        String filename = req.getPathInfo();
        String path = req.getServletPath();
        filename = filename == null ? path : path + filename;
        // HTML-encoded because the path is echoed into the page.
        filename = StringFunctions.encodeHTML( filename );
        String msg = "<html><head><title>File not found: " + filename + "</title></head>\n"
                + "<body><h1>404 File not found: " + filename + "</h1></body></html>";
        try
        {
            // On a committed response the status stays unchanged, but the message is still
            // written.
            res.setStatus( HttpServletResponse.SC_NOT_FOUND );
        }
        catch( IllegalStateException ise )
        {
            //java.lang.IllegalStateException: Cannot set error code after data has been written
        }
        // Written as UTF-8 bytes without setting a content type or charset.
        res.getOutputStream().write( msg.getBytes( StringFunctions.UTF8 ) );
    }

    /**
     * The servlet context on app/web startup. Is not to confound with {@link HttpServlet#getServletContext()} because
     * this depends on the current session configuration. Example: if any filter has a sub session modifications of the
     * app context, this would already differ from this servlet context.
     * 
     * @return the servletContext
     */
    public static ServletContext getServletContext()
    {
        return servletContext;
    }

    /**
     * @param servletContext the servletContext to set
     */
    public static void setServletContext( ServletContext servletContext )
    {
        // The value is stored in one static field shared by all callers, so the last call wins.
        ServletUtils.servletContext = servletContext;
    }
}
