package com.inet.http.servlet;

import com.inet.classloader.LoaderUtils;
import com.inet.config.ConfigValue;
import com.inet.logging.LogManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.annotation.Nullable;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Filter logic. The filters added from plugins are called first, followed by the filters set in the
 * servlet filter configuration. In every Filter step it can be decided if the next one is called or not.
 *
 * Every filter set here has an independent lifecycle from the filters of the WebApps or any class setup in
 * the web.xml or annotations.
 */
public class FilterLoader {

    private volatile boolean init;

    private volatile List<Filter> filters;

    private static FilterLoader INSTANCE = new FilterLoader();

    private static Config CONFIG = new Config();

    private static final ConfigValue<String> SERVLET_FILTER = new ConfigValue<String>( ConfigKey.SERVLET_FILTER ) {

        @Override
        protected void setValue( @Nullable String strValue ) throws IllegalArgumentException {
            super.setValue( strValue );
            // A changed filter setting forces the filters to be reloaded on the next request.
            INSTANCE.init = false;
        }
    };

    private FilterLoader() {
        // not visible constructor
    }

    /**
     * Do the filter
     *
     * @param request the request
     * @param response the response
     * @param filterChain the next part
     * @throws IOException unexpected io problems
     * @throws ServletException servlet problems
     */
    public static void doFilter( ServletRequest request, ServletResponse response, FilterChain filterChain ) throws IOException, ServletException {
        INSTANCE.doFilterImpl( request, response, filterChain );
    }

    private void doFilterImpl( ServletRequest request, ServletResponse response, FilterChain filterChain ) throws IOException, ServletException {
        // The filters are loaded by one thread only; concurrent first requests wait for it.
        if( !init ) {
            synchronized( this ) {
                if( !init ) {
                    loadFilter();
                }
            }
        }
        List<Filter> filters = this.filters;
        // The request is bound to the thread for the whole filter and servlet run, then always
        // cleared in finally.
        SessionStore.setHttpServletRequest( (HttpServletRequest)request );
        try {
            if( filters == null || filters.size() == 0 ) {
                // nothing to do
                filterChain.doFilter( request, response );
            } else {
                FilterChain chain = filterChain;
                // Wraps the filters from last to first. Filter 0 is called directly, and each
                // filter's chain leads to the next filter, ending in the servlet chain.
                for( int i = filters.size() - 1; i > 0; i-- ) {
                    Filter filt = filters.get( i );
                    chain = new Chain( filt, chain );
                }

                filters.get( 0 ).doFilter( request, response, chain );
            }
        } finally {
            // do not keep request for long time in Thread
            SessionStore.reset();
        }
    }

    /**
     * On destroxy of a servlet or plugin this method will be called.
     */
    public static void destroy() {
        INSTANCE.destroyImpl();
        INSTANCE.init = false;
    }

    private void destroyImpl() {
        if( filters != null ) {
            for( int i = 0; i < filters.size(); i++ ) {
                filters.get( i ).destroy();
            }
        }
        filters = null;
    }

    private void loadFilter() {
        // Filters from a previous load are destroyed before the new ones are created.
        destroyImpl();
        List<Filter> newFilters = ServerPluginManager.getInstance().get( Filter.class );

        // filters specified in settings:
        try {
            String filterName = SERVLET_FILTER.get();
            if( filterName != null && !filterName.isEmpty() ) {
                // Plugin filters come first and configured filters after them, which sets the call
                // order.
                newFilters.addAll( LoaderUtils.objectsForNames( filterName, Filter.class ) );
            }
        } catch( Throwable th ) {
            LogManager.getConfigLogger().error( th );
        }
        // A filter whose init throws is logged and left out, like a configured filter whose class
        // can not be loaded; the other filters still run.
        for( int i = 0; i < newFilters.size(); ) {
            try {
                newFilters.get( i ).init( CONFIG );
                i++;
            } catch( Throwable th ) {
                LogManager.getConfigLogger().error( th );
                newFilters.remove( i );
            }
        }
        filters = newFilters;
        // Set after loading, so concurrent first requests wait until the filter list is complete.
        init = true;
    }

    static class Chain implements FilterChain {

        private final Filter filter;

        private final FilterChain chain;

        Chain( Filter filter, FilterChain chain ) {
            this.filter = filter;
            this.chain = chain;
        }

        @Override
        public void doFilter( ServletRequest request, ServletResponse response ) throws IOException, ServletException {
            filter.doFilter( request, response, chain );
        }
    }

    /**
     * An empty configuration shared by all filters. It has no servlet context, no init parameters
     * and an empty name.
     */
    static class Config implements FilterConfig {

        @Override
        public ServletContext getServletContext() {
            return null;
        }

        @Override
        public Enumeration getInitParameterNames() {
            return Collections.enumeration( Collections.EMPTY_LIST );
        }

        @Override
        public String getInitParameter( String name ) {
            return null;
        }

        @Override
        public String getFilterName() {
            return "";
        }
    }
}
