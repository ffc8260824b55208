package com.inet.authentication.base;

/**
 * Settings for login
 *
 */
public interface LoginSettings
{

    /**
     * Get true if the authentication should be activated. The standard implementation reads the values from
     * {@link ConfigKey#SYSTEMPERMISSION_ENABLED} and {@link ConfigKey#PERMISSION_ENABLED}.
     *
     * @return true if a user should be authenticated.
     */
    public boolean isAuthenticationActivated();

    /**
     * Get the flag that authentication can be delayed.
     * <p>
     * The login should be only done as often as not so many request from the client can be locked at the server. If
     * this value is true, and on login the same session is reused within a n milliseconds, the login will be done
     * asynchronously.
     * </p>
     * 
     * @return true if authentication can be delayed.
     */
    public boolean isLoginDelay();

}
