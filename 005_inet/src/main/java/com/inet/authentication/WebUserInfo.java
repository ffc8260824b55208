package com.inet.authentication;

import com.inet.annotations.PublicApi;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * Stored in session and server-side.
 * <p>
 * Needed for access control. Will be set to ThreadLocal.
 * <p>
 * The WebUserInfo must be serializable. All data for serialisation is stored in the session.
 * 
 */
@PublicApi
public interface WebUserInfo extends Serializable
{

    /**
     * The current user name
     * 
     * @return user name
     */
    @Nullable
    public String getWebUserName();

    /**
     * Is the current user in a special role
     * 
     * @param role role name to check
     * @return true if current user is in the role
     */
    public boolean isWebUserInRole( String role );

    /**
     * Is the user complete unrestricted
     * 
     * @return true if yes
     */
    public boolean isSystemAdministrator();

    /**
     * Is this a guest user.
     * 
     * @return true if this is a guest user
     */
    boolean isGuest();

}
