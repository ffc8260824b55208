/*
 * Starts the example web host once for the class, with permissions switched on and two servlet
 * filters configured, and sends real HTTP requests to it. start writes temporary configuration and
 * resets the plugin manager if it is already in state INIT, and stop clears the configuration
 * after the server is down, so all requests run between the two. Each request goes through get,
 * which adds a Basic Authorization header when a login is given. The tests cover dispatch by the
 * first path segment, the 404 for an unknown segment, the 401 challenge, and the delay before a
 * login in the same session is accepted.
 */
package com.inet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigurationManager;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.servlet.FilterConfig;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import examples.WebDispatchExample;

/**
 * The plugin dispatcher in Jetty, set up by the example host: dispatch, filters and the Basic login.
 */
public class PluginDispatcherServletTest {

    /** A filter named in the SERVLET_FILTER setting. */
    public static class ConfiguredFilter extends WebDispatchExample.ExampleFilter {
    }

    /** A configured filter whose init fails: it is left out, the other filters still run. */
    public static class FailingFilter extends WebDispatchExample.ExampleFilter {
        /**
         * Throwing here makes the filter's init fail. dispatchByFirstSegmentAfterFiltersAndLogin
         * expects only ExampleFilter and ConfiguredFilter in the body, so a filter that fails to
         * start must not run.
         */
        @Override
        public void init( FilterConfig config ) {
            throw new IllegalStateException( "init failed" );
        }
    }

    /**
     * Set in start and shared by all tests; get reads the bound port from its first connector.
     */
    private static Server server;

    /**
     * Shared client without a cookie handler, so no session carries over between requests;
     * loginInSameSessionWaitsForDelay builds its own client with cookies.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        Properties props = new Properties();
        // With permissions on, the tests expect a request without a valid login to get 401.
        props.setProperty( ConfigKey.PERMISSION_ENABLED.getKey(), "true" );
        // Comma-separated class names: the working filter, then the one whose init throws.
        props.setProperty( ConfigKey.SERVLET_FILTER.getKey(), ConfiguredFilter.class.getName() + "," + FailingFilter.class.getName() );
        ConfigurationManager.getInstance().setTemporaryProperties( props );
        if( ServerPluginManager.getInstance().getState() == ServerPluginManager.ServerPluginManagerState.INIT ) {
            ServerPluginManager.getInstance().reset(); // started by another test in this JVM
        }
        // Port 0 lets the server take any free port; get later asks the connector which one it
        // got.
        server = WebDispatchExample.start( 0 );
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        ConfigurationManager.getInstance().setCurrent( null );
    }

    private static HttpResponse<String> get( HttpClient client, String path, String login ) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder( URI.create( "http://127.0.0.1:" + ( (ServerConnector)server.getConnectors()[0] ).getLocalPort() + path ) );
        if( login != null ) {
            // Basic credentials are user:password as UTF-8 bytes in Base64; for example "a:b"
            // becomes "Basic YTpi".
            req.header( "Authorization", "Basic " + Base64.getEncoder().encodeToString( login.getBytes( StandardCharsets.UTF_8 ) ) );
        }
        return client.send( req.build(), HttpResponse.BodyHandlers.ofString() );
    }

    @Test
    void dispatchByFirstSegmentAfterFiltersAndLogin() throws Exception {
        HttpResponse<String> res = get( CLIENT, "/hello/a/b", "admin:secret" );
        assertEquals( 200, res.statusCode() );
        // The body names the user, /hello as the segment that picked the handler, /a/b as the rest
        // of the path, and only the two filters whose init succeeded.
        assertEquals( "Hello admin at /hello /a/b, filters ExampleFilter,ConfiguredFilter\n", res.body() );
    }

    @Test
    void unknownSegmentIs404() throws Exception {
        // /hellox starts like /hello but is a different first segment, so no handler matches, and
        // the 404 page repeats the full path.
        HttpResponse<String> res = get( CLIENT, "/hellox/a", "admin:secret" );
        assertEquals( 404, res.statusCode() );
        assertTrue( res.body().contains( "File not found: /hellox/a" ), res.body() );
    }

    @Test
    void loginRefused() throws Exception {
        HttpResponse<String> res = get( CLIENT, "/hello", null );
        // A request without credentials must get 401 with a Basic challenge in WWW-Authenticate; a
        // wrong password gets 401 as well.
        assertEquals( 401, res.statusCode() );
        assertTrue( res.headers().firstValue( "WWW-Authenticate" ).get().startsWith( "Basic realm=" ) );
        assertEquals( 401, get( CLIENT, "/hello", "admin:wrong" ).statusCode() );
    }

    @Test
    void loginInSameSessionWaitsForDelay() throws Exception {
        // A cookie store sends the session cookie back, so all four requests below share one
        // session.
        HttpClient client = HttpClient.newBuilder().cookieHandler( new CookieManager() ).build();
        assertEquals( 401, get( client, "/hello", null ).statusCode() );
        // The correct password still gets 401 when it comes right after the refused request in the
        // same session.
        assertEquals( 401, get( client, "/hello", "admin:secret" ).statusCode() );
        // The test expects the delay to be over after 1.1 seconds, when the same login is
        // accepted.
        Thread.sleep( 1100 );
        assertEquals( 200, get( client, "/hello", "admin:secret" ).statusCode() );
        // No credentials this time, but still 200: the session keeps the login from the request
        // before.
        assertEquals( 200, get( client, "/hello", null ).statusCode() );
    }
}
