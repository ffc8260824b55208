/*
 * Routes each request to a plugin servlet chosen by the first segment of its path, after the
 * request has passed through the shared filter chain. init collects the PluginServlet
 * implementations from the plugin manager, initializes them and maps them by path spec. destroy
 * shuts them down. service sends the request through FilterLoader with this object as the last
 * link, and doFilter then looks up the servlet and forwards a wrapped request.
 */
package com.inet.http;

import com.inet.http.servlet.FilterLoader;
import com.inet.logging.LogManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.servlet.ServletUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Dispatches requests to the plugin servlets by the first path segment.
 */
public class PluginDispatcherServlet extends HttpServlet implements FilterChain {

    /**
     * Maps a path spec to its servlet. It is filled once in init and only read afterwards.
     */
    private Map<String, PluginServlet> pluginServlets = new HashMap<String, PluginServlet>();

    @Override
    public void init( ServletConfig config ) throws ServletException {
        super.init( config );
        ServletUtils.setServletContext( config.getServletContext() );
        List<PluginServlet> servlets = ServerPluginManager.getInstance().get( PluginServlet.class );
        for( PluginServlet pluginServlet : servlets ) {
            pluginServlet.init( config );
            // If two servlets share a path spec, the later one replaces the earlier one in the
            // map, and a warning names both classes.
            PluginServlet old = pluginServlets.put( pluginServlet.getPathSpec(), pluginServlet );
            if( old != null ) {
                LogManager.getConfigLogger().warn( "Duplicate PluginServlet for path '" + pluginServlet.getPathSpec() + "' " + pluginServlet.getClass()
                        + ", " + old.getClass() );
            }
        }
    }

    @Override
    public void destroy() {
        for( PluginServlet pluginServlet : pluginServlets.values() ) {
            pluginServlet.destroy();
        }
        super.destroy();
    }

    /**
     * Call the filters
     *
     * @param req the request
     * @param res the response
     * @throws ServletException some servlet problem
     * @throws IOException unexpected io problem
     */
    public void service( ServletRequest req, ServletResponse res ) throws ServletException, IOException {
        // Overriding this entry point sends every request through the filters first. The filters
        // end by calling doFilter below.
        FilterLoader.doFilter( req, res, this );
    }

    /**
     * Do the real servlet
     *
     * @param req the request
     * @param res the response
     * @throws ServletException some servlet problem
     * @throws IOException unexpected io problem
     */
    @Override
    public void doFilter( ServletRequest req, ServletResponse res ) throws ServletException, IOException {
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)res;
        // Falls back to the servlet path when there is no path info, for example when the servlet
        // is mapped to a plain URL pattern.
        String path = request.getPathInfo();
        if( path == null ) {
            path = request.getServletPath();
        }
        if( path != null ) {
            String subPath;
            // Searching from index 1 skips the leading slash. "/report/run/x" gives idx 7, so the
            // key is "/report" and subPath is "/run/x". "/report" gives -1, so subPath is null.
            int idx = path.indexOf( '/', 1 );
            if( idx > 0 ) {
                subPath = path.substring( idx );
                path = path.substring( 0, idx );
            } else {
                subPath = null;
            }
            // The anonymous wrapper can only capture effectively final variables, and path is
            // reassigned above, so its final value is copied here.
            String servletPath = path;
            PluginServlet servlet = pluginServlets.get( path );
            if( servlet != null ) {
                // The plugin then sees itself mounted at its own path spec, with the rest of the
                // path as its path info.
                request = new HttpServletRequestWrapper( request ) {

                    @Override
                    public String getPathInfo() {
                        return subPath;
                    }

                    @Override
                    public String getServletPath() {
                        return servletPath;
                    }
                };
                servlet.service( request, response );
                return;
            }
        }
        // Reached when there is no path or no servlet is registered for the first segment.
        ServletUtils.sendFileNotExist( request, response );
    }
}
