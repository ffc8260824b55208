package com.inet.shared.servlet;

import com.inet.lib.util.EncodingFunctions;

import java.lang.reflect.Method;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Request wrapper that reports the URI, URL, context path and Host header as seen through a proxy.
 * The values come from request parameters or forwarding headers when present, otherwise from the
 * wrapped request.
 */
public class ProxyHttpServletRequest extends HttpServletRequestWrapper
{

    /**
     * Cache of the session cookie name.
     */
    private static String sessionCookieName;

    /**
     * @param request the wrapped {@link HttpServletRequest}
     */
    public ProxyHttpServletRequest( HttpServletRequest request )
    {
        super( request );
    }

    @Override
    public String getRequestURI()
    {
        // When both a "context" parameter and a proxy context exist, the URI is built from these
        // two alone, ignoring servlet path and path info. Example: context "app" with
        // application_context "proxy/" gives "/proxy" followed by the URL-path-encoded "/app".
        String context = getParameter( "context" );
        String appcontext = getProxyContext( this );
        if( context != null && appcontext != null )
        {
            if( context.length() > 0 && !context.startsWith( "/" ) )
            {
                context = "/" + context;
            }
            return appcontext + EncodingFunctions.encodeUrlPath( context );
        }
        if( appcontext != null )
        {
            // Without a "context" parameter, the URI is proxy context plus servlet path plus path
            // info; the query string is never included.
            StringBuilder builder = new StringBuilder( appcontext );
            builder.append( super.getServletPath() );
            String path = super.getPathInfo();
            if( path != null )
            {
                builder.append( path );
            }
            return builder.toString();
        }
        return super.getRequestURI();
    }

    @Override
    public String getContextPath()
    {
        String proxyContext = getProxyContext( this );
        if( proxyContext == null )
        {
            return super.getContextPath();
        }
        return proxyContext;
    }

    @Override
    public StringBuffer getRequestURL()
    {
        // The scheme, host and port come from the same proxy settings as the URI that is appended.
        StringBuffer httpSserverPort = getHttpServerPort( this );
        httpSserverPort.append( getRequestURI() );
        return httpSserverPort;
    }

    @Override
    public String getHeader( String name )
    {
        if( name.equalsIgnoreCase( "host" ) )
        {
            String host = getParameter( "http_server_port" );
            if( host != null )
            {
                int idx = host.indexOf( "://" );
                if( idx > 0 )
                {
                    return host.substring( idx + 3 );
                }
            }
        }
        return super.getHeader( name );
    }

    /**
     * Loads an application context of the current http servlet request.
     * 
     * @param req the http servlet request
     * @return the application context or null if no application context was found
     */
    public static String getProxyContext( HttpServletRequest req )
    {
        // The request parameter takes precedence over the X-Forwarded-Context header.
        String appcontext = req.getParameter( "application_context" );
        if( appcontext == null )
        {
            appcontext = req.getHeader( "X-Forwarded-Context" );
        }

        if( appcontext != null )
        {
            // This normalizes to a leading slash and no trailing slash: "ctx/" becomes "/ctx". "/"
            // becomes the empty string, which is still returned as a proxy context rather than
            // null.
            if( appcontext.endsWith( "/" ) )
            {
                appcontext = appcontext.substring( 0, appcontext.length() - 1 );
            }
            if( appcontext.length() > 0 && !appcontext.startsWith( "/" ) )
            {
                appcontext = "/" + appcontext;
            }
        }
        return appcontext;
    }

    /**
     * Get the context path. Prefer http servlet request parameter or proxy header over standard servlet
     * implementation.
     * 
     * @param req the http servlet request
     * @return the contextPath
     */
    public static String getContextPath( HttpServletRequest req )
    {
        String proxyContext = getProxyContext( req );
        if( proxyContext == null )
        {
            return req.getContextPath();
        }
        return proxyContext;
    }

    /**
     * Get the server port and host name with optional proxy parameter/attributes.
     * 
     * @param req the http servlet request
     * @return result that is the request http protocol, server and port Examples:
     *         <ul>
     *         <li>with parameter: http_server_port=http://localhost:8888 =&gt; "http://localhost:8888"</li>
     *         <li>without parameter =&gt; "http://servername:80"</li>
     *         <li>with parameter: http_server_port=https://google.com =&gt; "https://google.com"</li>
     *         </ul>
     *         note: the result is always without an ending slash (/)
     */
    public static StringBuffer getHttpServerPort( HttpServletRequest req )
    {
        // The parameter is returned unchanged, without consulting the scheme or forwarding
        // headers.
        String httpSserverPort = req.getParameter( "http_server_port" );
        if( httpSserverPort != null )
        {
            return new StringBuffer( httpSserverPort );
        }
        String scheme = "http://";
        try
        {
            scheme = req.getScheme() + "://";
        }
        catch( Exception t )
        {
            // keep the default scheme
        }
        String serverName = req.getServerName();
        String serverPort = String.valueOf( req.getServerPort() );

        // X-Forwarded-Proto overrides the container scheme.
        if( req.getHeader( "X-Forwarded-Proto" ) != null )
        {
            scheme = req.getHeader( "X-Forwarded-Proto" ) + "://";
        }

        // X-Forwarded-Host wins over X-Forwarded-Server, and only it clears the local port.
        if( req.getHeader( "X-Forwarded-Host" ) != null )
        {
            serverName = req.getHeader( "X-Forwarded-Host" );
            // the forwarded host carries its own port, if any, so drop the local server port
            serverPort = "";
        }
        else if( req.getHeader( "X-Forwarded-Server" ) != null )
        {
            serverName = req.getHeader( "X-Forwarded-Server" );
        }

        // More than one colon without a closing bracket is taken as a bare IPv6 address, so "::1"
        // becomes "[::1]".
        final boolean hasBracets = serverName.indexOf( ']' ) >= 0;
        final boolean multipleColons = serverName.indexOf( ':' ) != serverName.lastIndexOf( ':' );

        if( multipleColons && !hasBracets )
        {
            // IPv6 addresses, if present, are enclosed in [,] brackets. Add brackets if still not present.
            serverName = '[' + serverName + ']';
        }

        // For bracketed hosts the port separator is the first colon after ']'; otherwise it is the
        // last colon. "[::1]:8080" gives host "[::1]" and port "8080", and "host:443" gives "host"
        // and "443". A port found here also overrides one cleared above.
        int lastIndexOfColon = serverName.indexOf( ']' );
        lastIndexOfColon = lastIndexOfColon < 0 ? serverName.lastIndexOf( ':' ) : serverName.indexOf( ':',
                lastIndexOfColon );
        if( lastIndexOfColon != -1 )
        {
            serverPort = serverName.substring( lastIndexOfColon + 1 );
            serverName = serverName.substring( 0, lastIndexOfColon );
        }
        if( serverName != null )
        {
            serverName = serverName.trim();
        }
        StringBuffer sb = new StringBuffer();
        sb.append( scheme );
        sb.append( serverName );
        // An empty port, as from X-Forwarded-Host without a port, omits the colon.
        if( serverPort.length() > 0 )
        {
            sb.append( ':' ).append( serverPort );
        }
        return sb;
    }

    /**
     * Set the session cookie for the proxy context path if the request context path does not match it. Nothing is
     * done if a matching session cookie for this path already exists.
     * 
     * @param session the session
     * @param request the request
     * @param response the response
     */
    public void setSessionCookieForProxy( HttpSession session, HttpServletRequest request,
            HttpServletResponse response )
    {
        // Nothing happens when the proxied context path equals the container's own context path.
        String path = getContextPath();
        if( !request.getContextPath().equals( path ) )
        {
            String cookieName = getSessionCookieName();
            boolean found = false;
            Cookie[] cookies = request.getCookies();
            if( cookies != null )
            {
                for( int i = 0; i < cookies.length; i++ )
                {
                    String path2 = cookies[i].getPath();
                    // A cookie counts only if its name matches, its path is unset or a prefix of
                    // the proxied path, and its value is this session's id. A cookie with another
                    // id leads to a new cookie.
                    if( cookieName.equals( cookies[i].getName() ) && (path2 == null || path.startsWith( path2 )) )
                    {
                        if( session.getId().equals( cookies[i].getValue() ) )
                        {
                            found = true;
                            break;
                        }
                    }
                }
            }
            if( !found )
            {
                // The cookie is scoped to the proxied path.
                Cookie cookie = new Cookie( cookieName, session.getId() );
                cookie.setPath( path );
                response.addCookie( cookie );
            }
        }
    }

    /**
     * Get the session cookie name (default JSESSIONID)
     * 
     * @return the session cookie name.
     */
    private static String getSessionCookieName()
    {
        // The name is resolved once and cached statically for all requests. There is no
        // synchronization, so concurrent first calls may each resolve it.
        if( sessionCookieName == null )
        {
            try
            {
                // Reflection means any failure falls back to "JSESSIONID", and that fallback is
                // cached too. Failures include a servlet context not yet set, a missing method or
                // a null config.
                ServletContext context = ServletUtils.getServletContext();
                Method method = context.getClass().getMethod( "getSessionCookieConfig" );
                method.setAccessible( true );
                Object sessionCookieConfig = method.invoke( context );
                method = sessionCookieConfig.getClass().getMethod( "getName" );
                method.setAccessible( true );
                String name = (String)method.invoke( sessionCookieConfig );
                sessionCookieName = name != null ? name : "JSESSIONID";
            }
            catch( Throwable th )
            {
                // fall back to the default name
                sessionCookieName = "JSESSIONID";
            }
        }
        return sessionCookieName;
    }

}
