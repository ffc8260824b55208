package com.inet.http.servlet;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Holds the current HTTP request and session per Thread.
 */
public class SessionStore {

    private static final ThreadLocal<Context> HTTP_CONTEXT = new ThreadLocal<Context>();

    /**
     * The current session.
     * @return The current session or null if no request is set for the current Thread
     * @see #getHttpServletRequest()
     */
    public static HttpSession getHttpSession() {
        Context context = HTTP_CONTEXT.get();
        return context != null ? context.session : null;
    }

    /**
     * The current Request in this Thread.
     * @return The current HTTP request or null if not set
     */
    @Nullable
    public static HttpServletRequest getHttpServletRequest() {
        Context context = HTTP_CONTEXT.get();
        return context != null ? context.request : null;
    }

    /**
     * Sets the current request and its session for this Thread.
     * @param request The current HTTP request
     * @see #getHttpSession() only from this Thread you can get Session.
     */
    public static void setHttpServletRequest( HttpServletRequest request ) {
        Context context = new Context();
        context.request = request;
        // getSession() creates a session if none exists, so every filtered request gets one.
        context.session = request.getSession();
        HTTP_CONTEXT.set( context );
    }

    /**
     * Removes the current Session and HttpServletRequest from the current Thread
     * @see #getHttpSession()
     */
    public static void reset() {
        // Setting null keeps the thread local entry but drops the references, so pooled threads do
        // not hold on to old requests.
        HTTP_CONTEXT.set( null );
    }

    /**
     * For performace reasons it is sometime necessary to store the values some where else.
     *
     * @return current thread data, null if not set
     */
    @Nullable
    public static Object getThreadContext() {
        return HTTP_CONTEXT.get();
    }

    /**
     * For performance reasons it is sometime necessary to store the values some where else.
     *
     * @param context the thread data, can be null
     */
    public static void setThreadContext( @Nullable Object context ) {
        // Only values obtained from getThreadContext or null are accepted. Any other type fails
        // the cast with a ClassCastException.
        HTTP_CONTEXT.set( (Context)context );
    }

    private static class Context {

        private HttpServletRequest request;

        private HttpSession session;
    }
}
