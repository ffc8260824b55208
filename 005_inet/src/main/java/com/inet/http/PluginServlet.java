package com.inet.http;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * An Interface for a class that will server as main servlet of a plugin.
 */
public interface PluginServlet {

    /**
     * Get the path spec of this servlet. Only this path and sub paths of it are routed
     * to the servlet.
     * 
     * @return the path spec.
     */
    @Nonnull
    public String getPathSpec();

    /**
     * Initialize this servlet.
     * 
     * @param config the servlet configuration
     * @throws ServletException if initialization does fail
     */
    public void init( ServletConfig config ) throws ServletException;

    /**
     * Destroy this servlet.
     */
    public void destroy();

    /**
     * Services a single request from the client.
     *
     * @param request the request
     * @param response the response
     * @exception IOException if the request or response are broken
     * @exception ServletException on general Servlet errors
     */
    public void service( ServletRequest request, ServletResponse response ) throws ServletException, IOException;

}
