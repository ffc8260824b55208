package com.inet.authentication.base;

import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.RemoteWebUserInfo;
import com.inet.authentication.WebUserInfo;
import com.inet.config.ConfigValue;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Factory for creating a WebUserInfo.
 *
 */
public class WebUserInfoFactory
{

    private static final ThreadLocal<WebUserInfo> SESSION_WEB_USER_INFO = new ThreadLocal<>();

    private static WebUserInfo designerWebUserInfo;

    private static AuthenticationProvider provider;

    private static boolean providerNeedChange;

    private static long lastLoginTypeTime;

    private static final ConfigValue<String> PERMISSION_LOGINTYPE =
        new ConfigValue<String>( ConfigKey.PERMISSION_LOGINTYPE )
        {

            // Any change to the login type makes the next login pick the provider again and marks
            // older sessions as stale.
            @Override
            protected void setValue( @Nullable String strValue ) throws IllegalArgumentException
            {
                providerNeedChange = true;
                lastLoginTypeTime = System.currentTimeMillis();
                super.setValue( strValue );
            }
        };

    private static List<AuthenticationProvider> providerList;

    private static final Logger LOGGER = LogManager.getLogger( "Authentication" );

    /**
     * Dummy {@link WebUserInfo}, used if authentication is deactivated.
     */
    public static final WebUserInfo DUMMY_WEBUSERINFO = new WebUserInfo()
    {

        @Override
        public boolean isWebUserInRole( String role )
        {
            return false;
        }

        @Override
        public String getWebUserName()
        {
            return null;
        }

        @Override
        public boolean isSystemAdministrator()
        {
            return false;
        }

        @Override
        public boolean isGuest()
        {
            return false;
        }
    };

    /**
     * {@link HttpSession} parameter to store the {@link WebUserInfo} in the session.
     */
    public static final String WEB_USER_INFO = "WebUserInfo";

    private WebUserInfoFactory()
    {
        // the default constructor
    }

    @Nonnull
    private static HashMap<String, AuthenticationProvider> getProviders()
    {
        List<AuthenticationProvider> providerList =
            ServerPluginManager.getInstance().get( AuthenticationProvider.class );
        HashMap<String, AuthenticationProvider> providers = new HashMap<String, AuthenticationProvider>();
        for( AuthenticationProvider pro : providerList )
        {
            // Providers with the same name replace each other in the map, so the last one
            // registered wins.
            AuthenticationProvider old = providers.put( pro.name(), pro );
            if( old != null )
            {
                LOGGER.warn( "Duplicate authentication providers: " + pro.name() + '(' + pro.getClass() + ','
                    + old.getClass() + ')' );
            }

        }
        // This sort orders the shared providerList by priority, lowest number first, for the
        // search for any user.
        Collections.sort( providerList, new Comparator<AuthenticationProvider>()
        {

            @Override
            public int compare( AuthenticationProvider pro1, AuthenticationProvider pro2 )
            {
                // Subtraction assumes priorities are small enough that the difference does not
                // overflow an int.
                return pro1.getPriority() - pro2.getPriority();
            }
        } );
        WebUserInfoFactory.providerList = providerList;
        return providers;
    }

    /**
     * Generates a WebUserInfo for the current session. If any problems occur, error messages or a login form will be
     * sent to the user.
     * 
     * @param req the http servlet request
     * @param res the http servlet response response
     * @param settings the authentication settings
     * 
     * @return WebUserInfo, or null, if a login form or any error will be sent
     */
    public static WebUserInfo generateWebUserInfo( HttpServletRequest req, HttpServletResponse res,
                                                   LoginSettings settings )
    {
        final WebUserInfo wui;
        if( settings.isAuthenticationActivated() )
        {
            // System permission is active
            if( !createWebUserInfo( req, res, settings ) )
            {
                return null;
            }
            wui = getSessionWebUserInfo();
            // WebUserInfo incorrect => request login again
            if( wui.getWebUserName() == null && wui instanceof RemoteWebUserInfo )
            {
                Properties props = new Properties();
                ( (RemoteWebUserInfo)wui ).requestLoginData( req, res, props, null );
                return null;
            }
        }
        else
        {
            // System permission is not active, set dummy user info if not available
            wui = getSessionWebUserInfo();
            if( wui == null )
            {
                return DUMMY_WEBUSERINFO;
            }
        }
        return wui;
    }

    /**
     * Generates a WebUserInfo for the current session. If any problems occur, error messages are passed to
     * HttpServletResponse.
     * 
     * @param req the http servlet request
     * @param res the http servlet response response
     * @return true if WebUserInfo was created
     */
    public static boolean createWebUserInfo( HttpServletRequest req, HttpServletResponse res )
    {
        return createWebUserInfo( req, res, new LoginConfiguration() );
    }

    /**
     * Generates a WebUserInfo for the current session. If any problems occur, error messages are passed to
     * HttpServletResponse.
     * 
     * @param req the http servlet request
     * @param res the http servlet response response
     * @param settings the authentication settings
     * @return true if WebUserInfo was created
     */
    public static boolean createWebUserInfo( HttpServletRequest req, HttpServletResponse res, LoginSettings settings )
    {
        String authorization = req.getHeader( "Authorization" );

        WebUserInfo wui = null;
        AuthenticationProvider provider = WebUserInfoFactory.provider;
        // The provider is looked up again only after the login type setting has changed.
        if( providerNeedChange )
        {
            WebUserInfoFactory.provider = provider = getProviders().get( PERMISSION_LOGINTYPE.get() );
            providerNeedChange = false;
        }

        HttpSession session = req.getSession( true );
        // A session created more than LOGIN_DELAY ms before the last change of the login type
        // belongs to the old provider.
        if( session.getCreationTime() + BasicWebUserInfo.LOGIN_DELAY < lastLoginTypeTime )
        {
            // as the login provider has changed we get a new session with the same id
            // clear session and start with no user
            session.invalidate();
            session = req.getSession( true );
        }
        Object obj = session.getAttribute( WEB_USER_INFO );
        if( obj instanceof WebUserInfo )
        {
            // A ServletWebUserInfo holds a reference to its request, so a new one is built from
            // the current request.
            if( obj instanceof ServletWebUserInfo )
            {
                obj = new ServletWebUserInfo( req );
            }
            wui = (WebUserInfo)obj;
        }
        else
        {
            // providerList is filled by getProviders; if nothing has called it yet, this loop
            // fails on a null list.
            if( provider == null )
            {
                // Search every provider with anybody
                for( AuthenticationProvider pro : providerList )
                {
                    try
                    {
                        wui = pro.create( req, true );
                        // The provider is remembered only when create returns a user.
                        if( wui != null )
                        {
                            provider = pro;
                            WebUserInfoFactory.provider = pro;
                        }
                    }
                    catch( Exception ex )
                    {
                        LOGGER.error( ex );
                    }
                    if( wui != null )
                    {
                        break;
                    }
                }
            }
            else
            {
                // Search only ones
                try
                {
                    wui = provider.create( req, false );
                }
                catch( Exception ex )
                {
                    LOGGER.error( ex );
                }
            }
        }

        if( authorization != null && wui instanceof RemoteWebUserInfo )
        {
            // Handle Authorization header manually:
            // The container when using NTLM does pass the authorization header, but does not authorize. We can ignore
            // AJAX/XHR requests for now (since they are asynchronous, we can assume that only the browser auto-sends
            // the authorization header).
            // Cases: - HttpServletRequest.getUserPrincipal() == null
            // - HttpServletRequest.getUserPrincipal().getName() != null, without authorization header
            // - HttpServletRequest.getUserPrincipal().getName() != null && authorization with NTLM post with empty body

            if( wui.getWebUserName() == null || ( authorization.startsWith( "NTLM" )
                && req.getMethod().equals( "POST" ) && req.getContentLength() == 0 ) )
            {
                RemoteWebUserInfo rwui = (RemoteWebUserInfo)wui;
                rwui.setLoginDelay( settings.isLoginDelay() );
                if( !rwui.transferClientLoginData( req, res ) )
                {
                    // Set WebUserInfo to session if possible to keep "invalid password" state and avoid unlimited loop
                    session.setAttribute( WEB_USER_INFO, wui );
                    return false;
                }

                String currentUsername = wui.getWebUserName();
                if( currentUsername != null && currentUsername.length() > 0 )
                {
                    // System administrators are never added to the list of users that logged in.
                    if( !wui.isSystemAdministrator() )
                    {
                        DefaultUsersAndGroupsProvider.addUser( currentUsername );
                    }
                    for( LoginListener l : ServerPluginManager.getInstance().get( LoginListener.class ) )
                    {
                        l.userLoggedIn( wui, session );
                    }
                }
            }
        }

        if( wui == null )
        {
            // fall back to the principal of the servlet container
            wui = new ServletWebUserInfo( req );
        }
        else
        {
            // If the WebUserInfo was created and the user was authenticated, store it
            session.setAttribute( WEB_USER_INFO, wui );
        }

        if( wui instanceof RemoteWebUserInfo )
        {
            // The object in the session stays unwrapped; only the thread-local copy caches the
            // user name for the rest of the request.
            wui = new WrappedRemoteWebUserInfo( (RemoteWebUserInfo)wui );
        }
        // The value lives in a ThreadLocal and persists on pooled threads until destroyWebUserInfo
        // clears it.
        SESSION_WEB_USER_INFO.set( wui );

        return true;
    }

    /**
     * Get the last used authentication provider or the configured one if none was used yet.
     *
     * @return the authentication provider
     */
    @Nullable
    static AuthenticationProvider getLastUsedProvider()
    {
        if( provider == null )
        {
            return getProviders().get( PERMISSION_LOGINTYPE.get() );
        }
        return provider;
    }

    /**
     * Converts backslashes to forward slashes
     *
     * @param string a path or some thing
     * @return the modified string
     */
    public static String normalizeSlashes( String string )
    {
        if( string != null )
        {
            // The regex "\\\\" matches one backslash, so "a\b" becomes "a/b".
            return string.replaceAll( "\\\\", "/" );
        }
        return string;
    }

    /**
     * Sets the Designer WebUserInfo
     *
     * @param wui
     *            the WebUserInfo to set
     */
    public static void setWebUserInfoDesigner( WebUserInfo wui )
    {
        designerWebUserInfo = wui;
    }

    /**
     * Shortcut to set the current WebUserInfo
     *
     * @param wui the WebUserInfo
     */
    public static void setWebUserInfo( WebUserInfo wui )
    {
        SESSION_WEB_USER_INFO.set( wui );
    }

    /**
     * Remove the current WebUserInfo
     */
    public static void destroyWebUserInfo()
    {
        SESSION_WEB_USER_INFO.set( null );
    }

    /**
     * Return the current WebUserInfo
     *
     * @return the WebUserInfo
     */
    public static WebUserInfo getSessionWebUserInfo()
    {
        // Once a designer user info is set, it overrides the per-thread value for every thread.
        if( designerWebUserInfo != null )
        {
            return designerWebUserInfo;
        }
        return SESSION_WEB_USER_INFO.get();
    }

    /**
     * Listener for all login that are normal, direct login in to the {@link HttpSession}.
     */
    public interface LoginListener
    {

        /**
         * Called if a user is logged in.
         * 
         * @param webUser WebUserInfo of the logged in user. Only current user names will send to the listener. Means
         *            user name could be changed before or after this method is called.
         * @param session related http session of an user
         */
        public void userLoggedIn( WebUserInfo webUser, HttpSession session );

    }
}
