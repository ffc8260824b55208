package com.inet.authentication.base;

import com.inet.authentication.RemoteWebUserInfo;
import com.inet.authentication.RequestErrorHandler;

import java.util.Properties;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wrapper for {@link RemoteWebUserInfo} that caches the result of {@link #getWebUserName()}.
 * 
 */
public class WrappedRemoteWebUserInfo implements RemoteWebUserInfo
{

    private final RemoteWebUserInfo rwui;

    /**
     * A separate flag is used so that a null user name is cached as well and not fetched again.
     */
    private boolean init;

    private String cachedUserName;

    /**
     * Create the wrapper from another {@link RemoteWebUserInfo}.
     * 
     * @param rwui the RemoteWebUserInfo to wrap
     */
    public WrappedRemoteWebUserInfo( @Nonnull RemoteWebUserInfo rwui )
    {
        this.rwui = rwui;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getWebUserName()
    {
        if( !init )
        {
            init = true;
            // The name is read once, so later changes in the wrapped object are not seen through
            // this wrapper.
            cachedUserName = rwui.getWebUserName();
        }
        return cachedUserName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWebUserInRole( String role )
    {
        // Without a user name no role is granted, whatever the wrapped object reports.
        if( getWebUserName() == null )
        {
            return false;
        }
        return rwui.isWebUserInRole( role );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSystemAdministrator()
    {
        if( getWebUserName() == null )
        {
            // Even if the user could be root its not accepted without name.
            return false;
        }
        return rwui.isSystemAdministrator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestLoginData( HttpServletRequest httpRequest, HttpServletResponse httpResponse, Properties props,
                                  RequestErrorHandler requestErrorHandler )
    {
        rwui.requestLoginData( httpRequest, httpResponse, props, requestErrorHandler );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean transferClientLoginData( HttpServletRequest httpRequest, HttpServletResponse httpResponse )
    {
        return rwui.transferClientLoginData( httpRequest, httpResponse );
    }

    /**
     * Unlike the other calls, form login always returns false here and never calls the wrapped
     * instance.
     */
    @Override
    public boolean transferFormLoginData( HttpServletRequest request, HttpServletResponse response )
    {
        // form login is not forwarded to the wrapped instance
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "Wrapped " + rwui.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLoginDelay( boolean isLoginDelay )
    {
        rwui.setLoginDelay( isLoginDelay );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isMasterPassword()
    {
        return rwui.isMasterPassword();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isGuest()
    {
        return rwui.isGuest();
    }

    /**
     * Unwrap the wrapped {@link RemoteWebUserInfo}.
     * 
     * @return the wrapped user info
     */
    public RemoteWebUserInfo unwrap()
    {
        // Callers that need the live user name or form login must use the unwrapped instance.
        return rwui;
    }

}
