package com.inet.authentication;

import com.inet.annotations.PublicApi;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface for {@link WebUserInfo} that is remote from the server.
 * 
 */
@PublicApi
public interface RemoteWebUserInfo extends WebUserInfo
{

    /**
     * Called on server side to send the login request to the client.
     *
     * @param httpRequest the http request of the client.
     * @param httpResponse the http response of the server
     * @param props the settings for the server
     * @param errorHandler needed to support Basic Authentication after several tries or does not support automatic
     *            login. set to <code>null</code> for other.
     */
    void requestLoginData( HttpServletRequest httpRequest, HttpServletResponse httpResponse, Properties props,
                           RequestErrorHandler errorHandler );

    /**
     * Called from client to server to write the response. This is called if the {@link WebUserInfo} is created. If no
     * {@link WebUserInfo} is created than
     * {@link #requestLoginData(HttpServletRequest, HttpServletResponse, Properties, RequestErrorHandler)} will be
     * called.
     *
     * @param httpRequest the http request of the client.
     * @param httpResponse the http response of the server
     * @return true if the transfer could be done. false if requestLoginData must be called.
     */
    boolean transferClientLoginData( HttpServletRequest httpRequest, HttpServletResponse httpResponse );

    /**
     * Called from client to server if the login data is send from the login form.
     *
     * @param userRequest the http request of the client.
     * @param userResponse the http response of the server
     * @return true if the transfer could be done. false if requestLoginData must be called.
     */
    boolean transferFormLoginData( HttpServletRequest userRequest, HttpServletResponse userResponse );

    /**
     * Set true if the login result is returned asynchronously where a call to
     * {@link #transferClientLoginData(HttpServletRequest, HttpServletResponse) } can not be done anymore.
     * <p>
     * By default this is true but must be setto false if {@link #transferClientLoginData(HttpServletRequest, HttpServletResponse) }
     * and {@link RemoteWebUserInfo#requestLoginData(HttpServletRequest, HttpServletResponse, Properties, RequestErrorHandler) }
     * will be called synchronous.
     * 
     * @param isLoginDelay true if a delay can be expected
     */
    public void setLoginDelay( boolean isLoginDelay );

    /**
     * Get the flag that authorizes login without entering a password.
     * <p>
     * If set to true the user can automatically log in without entering a password.
     *
     * @return true if password must not be entered
     */
    public boolean isMasterPassword();

}
