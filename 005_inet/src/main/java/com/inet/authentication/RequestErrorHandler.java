package com.inet.authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles temporarily unavailable, not completely used and errors while sending the login request to the client.
 */
public interface RequestErrorHandler
{

    /** Sends an error page that can be shown to the user, depending on the exceptionType. */
    void sendErrorPage( HttpServletRequest request, HttpServletResponse response, Throwable exceptionType );

}
