package com.inet.authentication.base;

import com.inet.authentication.WebUserInfo;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Simple implementation of {@link WebUserInfo} that only return the same as returns the {@link HttpServletRequest} from
 * a servlet environment.
 *
 */
public class ServletWebUserInfo implements WebUserInfo
{

    private final HttpServletRequest request;

    private final String userName;

    /**
     * Create a new instance for a request.
     *
     * @param request the request
     */
    public ServletWebUserInfo( HttpServletRequest request )
    {
        this.request = request;
        // The name is read once here; a principal set on the request later is not picked up.
        Principal principal = request.getUserPrincipal();
        if( principal == null )
        {
            userName = null;
        }
        else
        {
            userName = principal.getName();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getWebUserName()
    {
        return userName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWebUserInRole( String role )
    {
        // Role checks go to the live request, unlike the user name, which was captured when the
        // object was built.
        return request.isUserInRole( role );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSystemAdministrator()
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

    /**
     * The port to which this request was received.
     * <p>
     * Should forward to
     * {@link HttpServletRequest#getServerPort()}.
     *
     * @return the port
     * @see HttpServletRequest#getServerPort()
     */
    public int getServerPort()
    {
        return request.getServerPort();
    }

    /**
     * The session associated with this request.
     *
     * @return the session
     * @see javax.servlet.http.HttpServletRequest#getSession(boolean)
     */
    public HttpSession getSession()
    {
        // Passing true creates a session when the request has none, so this never returns null.
        return request.getSession( true );
    }

}
