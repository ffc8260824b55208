package com.inet.authentication.base;

import com.inet.authentication.RemoteWebUserInfo;
import com.inet.authentication.RequestErrorHandler;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * {@link RemoteWebUserInfo} that can be used by every provider to get a login form for Basic Authentication.
 *
 */
public abstract class BasicWebUserInfo implements RemoteWebUserInfo
{
    /** The authentication logger for all authentication related logs. */
    public static final Logger LOGGER = LogManager.getLogger( "Authentication" );

    private static final Charset UTF8 = StringFunctions.UTF8;
    private static final Charset ISO1 = Charset.forName( "iso8859_1" );

    private long requestTimestamp;

    /**
     * Time to wait for the next request in millisecounds.
     */
    public static final int LOGIN_DELAY = 1000;

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestLoginData( HttpServletRequest httpRequest, HttpServletResponse httpResponse, Properties props,
                                  RequestErrorHandler requestErrorHandler )
    {
        String realm;
        try
        {
            // The realm can be overridden by a system property; under a security manager that
            // denies reading it, the default realm is used.
            realm = System.getProperty( "BasicSecurityFilterProvider.realm", "i-net Clear Reports" );
        }
        catch( SecurityException ex )
        {
            realm = "i-net Clear Reports";
        }
        httpResponse.addHeader( "WWW-Authenticate", "Basic realm=\"" + realm + "\"" );
        httpResponse.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
        // The timestamp is set only by the first request, so repeated 401 responses do not push
        // the delay window further out.
        if( requestTimestamp == 0 )
        {
            requestTimestamp = System.currentTimeMillis();
        }
        try
        {
            String msg = "<html><head><title>Unauthorized</title></head>\n<body><h1>401 Unauthorized</h1></body></html>";
            httpResponse.getOutputStream().write( msg.getBytes( StringFunctions.UTF8 ) );
        }
        catch( IOException ex )
        {
            LOGGER.debug( ex );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean transferClientLoginData( HttpServletRequest httpRequest, HttpServletResponse httpResponse )
    {
        // A login is rejected when no login data was requested yet for an existing session, or
        // when it arrives within LOGIN_DELAY ms of the request, e.g. at 500 ms after it.
        if( ( requestTimestamp == 0 && httpRequest.getSession().getId().equals( httpRequest.getRequestedSessionId() ) )
            || requestTimestamp + LOGIN_DELAY > System.currentTimeMillis() )
        {
            LOGGER.warn( "Automatic login not accepted." );
            requestLoginData( httpRequest, httpResponse, null, null );
            return false;
        }
        final String authorization;
        {
            String auth = httpRequest.getHeader( "Authorization" );
            // A missing Authorization header makes getHeader return null, which throws here, so
            // callers pass this only when the header is present.
            if( !auth.startsWith( "Basic " ) )
            {
                // the header value may contain credentials, so it is not logged
                LOGGER.error( "Wrong authorization header." );
                requestLoginData( httpRequest, httpResponse, null, null );
                return false;
            }

            // Six characters is the length of "Basic " including the trailing space.
            auth = auth.substring( 6 );
            byte[] decode = Base64.getDecoder().decode( auth );
            auth = new String( decode, UTF8 );
            // try alternative encoding iso8859_1
            if( auth.contains( "\uFFFD" ) )
            {
                auth = new String( decode, ISO1 );
            }
            authorization = auth;
        }
        // The limit of 2 keeps any colons after the first inside the password, e.g. "a:b:c" gives
        // user "a" and password "b:c".
        final String[] usernamePasswordArray = authorization.split( ":", 2 );
        if( usernamePasswordArray.length != 2 )
        {
            LOGGER.error( "Invalid username:password in Authorization header." );
            requestLoginData( httpRequest, httpResponse, null, null );
            return false;
        }

        try
        {
            return transferClientLoginData( usernamePasswordArray[0], usernamePasswordArray[1], httpRequest,
                                            httpResponse );
        }
        catch( Exception ex )
        {
            // Checked exceptions from the subclass are rethrown unchecked because the interface
            // method declares none.
            throw new RuntimeException( ex );
        }

    }

    /**
     * Called from client to server if the login data is send from the request authorization header.
     * 
     * @param userName the user name
     * @param password the password
     * @param userRequest the http request of the client.
     * @param userResponse the http response of the server. ({@link HttpServletResponse#sendError(int)} must be used
     *            only if transfer fails
     * @return true if the transfer could be done and login is accepted. false if requestLoginData must be called again.
     * @throws Exception if login has failed and should not be retried
     */
    protected abstract boolean transferClientLoginData( @Nonnull String userName, @Nonnull String password,
                                                        @Nonnull HttpServletRequest userRequest,
                                                        @Nonnull HttpServletResponse userResponse ) throws Exception;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean transferFormLoginData( HttpServletRequest request, HttpServletResponse response )
    {
        throw new IllegalStateException( "Formular authentication is not supported from this instance." );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLoginDelay( boolean isLoginDelay )
    {
        if( !isLoginDelay )
        {
            // Moving the timestamp back by LOGIN_DELAY makes the time check in
            // transferClientLoginData pass at once.
            requestTimestamp = System.currentTimeMillis() - LOGIN_DELAY;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isMasterPassword()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isGuest()
    {
        return false;
    }
}
