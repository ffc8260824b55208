package examples;

import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.UsersAndGroupsProvider;
import com.inet.authentication.WebUserInfo;
import com.inet.authentication.base.BasicWebUserInfo;
import com.inet.authentication.base.LoginConfiguration;
import com.inet.authentication.base.WebUserInfoFactory;
import com.inet.config.ConfigurationManager;
import com.inet.http.PluginDispatcherServlet;
import com.inet.http.PluginServlet;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * A small host for the plugin web dispatch: registers a PluginServlet for "/hello", a Filter and a Basic login
 * provider with the plugin manager as a plugin would, starts the plugin manager as com.inet.Start does and mounts the
 * PluginDispatcherServlet in Jetty on 127.0.0.1. Login: user "admin", password "secret".
 */
public class WebDispatchExample {

    /**
     * @param args the port, 8080 if none is given
     * @throws Exception if the server can not start
     */
    public static void main( String[] args ) throws Exception {
        Properties props = new Properties();
        // Turns on the permission check, so "/hello" requires a login.
        props.setProperty( ConfigKey.PERMISSION_ENABLED.getKey(), "true" );
        // "example" is the name that ExampleProvider returns from name().
        props.setProperty( ConfigKey.PERMISSION_LOGINTYPE.getKey(), "example" );
        ConfigurationManager.getInstance().setTemporaryProperties( props );
        // A non-numeric first argument makes parseInt throw before anything starts.
        Server server = start( args.length > 0 ? Integer.parseInt( args[0] ) : 8080 );
        // Reads the bound port, which differs from the argument when 0 is passed.
        System.out.println( "Listening on http://127.0.0.1:" + ( (ServerConnector)server.getConnectors()[0] ).getLocalPort() + "/hello" );
        // Blocks until the server stops.
        server.join();
    }

    /**
     * Registers the extensions, starts the plugin manager and Jetty.
     * @param port the port, 0 for any free one
     * @return the started server
     * @throws Exception if the server can not start
     */
    public static Server start( int port ) throws Exception {
        ServerPluginManager manager = ServerPluginManager.getInstance();
        // All three extensions are registered before init(), in the order the class comment gives
        // for a plugin.
        manager.register( PluginServlet.class, new HelloServlet() );
        manager.register( Filter.class, new ExampleFilter() );
        manager.register( AuthenticationProvider.class, new ExampleProvider() );
        manager.init( 14, null );

        Server server = new Server( new InetSocketAddress( "127.0.0.1", port ) );
        // SESSIONS gives the context HTTP session support.
        ServletContextHandler context = new ServletContextHandler( ServletContextHandler.SESSIONS );
        context.addServlet( PluginDispatcherServlet.class, "/*" );
        server.setHandler( context );
        server.start();
        return server;
    }

    /** Adds its name to the request attribute "filters", which lists the filters that ran. */
    public static class ExampleFilter implements Filter {
        @Override
        public void init( FilterConfig config ) {
        }

        @Override
        public void doFilter( ServletRequest req, ServletResponse res, FilterChain chain ) throws IOException, ServletException {
            Object seen = req.getAttribute( "filters" );
            // The first filter stores its own name; later ones append with a comma, e.g.
            // "ExampleFilter" then "ExampleFilter,ExampleFilter". getSimpleName gives a subclass
            // its own name.
            req.setAttribute( "filters", seen == null ? getClass().getSimpleName() : seen + "," + getClass().getSimpleName() );
            // Without this call neither later filters nor the servlet would run.
            chain.doFilter( req, res );
        }

        @Override
        public void destroy() {
        }
    }

    /** Answers at "/hello" once the user has logged in. */
    static class HelloServlet implements PluginServlet {
        @Override
        public String getPathSpec() {
            return "/hello";
        }

        @Override
        public void init( ServletConfig config ) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void service( ServletRequest request, ServletResponse response ) throws IOException {
            HttpServletRequest req = (HttpServletRequest)request;
            // Null means no login has succeeded yet.
            WebUserInfo user = WebUserInfoFactory.generateWebUserInfo( req, (HttpServletResponse)response, new LoginConfiguration() );
            if( user == null ) {
                return; // the login request or the refusal is already sent
            }
            response.setContentType( "text/plain" );
            // getPathInfo and the "filters" attribute may be null and are then printed as "null".
            String answer = "Hello " + user.getWebUserName() + " at " + req.getServletPath() + " " + req.getPathInfo()
                            + ", filters " + req.getAttribute( "filters" ) + "\n";
            response.getOutputStream().write( answer.getBytes( StandardCharsets.UTF_8 ) );
        }
    }

    /** Checks the user/password pair of HTTP Basic against the one it keeps. */
    static class ExampleUserInfo extends BasicWebUserInfo {
        private String userName;

        @Override
        protected boolean transferClientLoginData( String name, String password, HttpServletRequest req, HttpServletResponse res ) {
            // Any other pair sends a new login request and refuses this one.
            if( !name.equals( "admin" ) || !password.equals( "secret" ) ) {
                requestLoginData( req, res, null, null );
                return false;
            }
            // Stays null until a login succeeds, so getWebUserName returns null before that.
            userName = name;
            return true;
        }

        @Override
        public String getWebUserName() {
            return userName;
        }

        @Override
        public boolean isWebUserInRole( String role ) {
            // This user has no roles and is never a system administrator.
            return false;
        }

        @Override
        public boolean isSystemAdministrator() {
            return false;
        }
    }

    /** The login provider "example" that hands out {@link ExampleUserInfo}. */
    static class ExampleProvider implements AuthenticationProvider {
        @Override
        public String name() {
            return "example";
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public WebUserInfo create( HttpServletRequest request, boolean anyUser ) {
            // A new, not yet logged-in user info on every call, whatever anyUser is.
            return new ExampleUserInfo();
        }

        @Override
        public String getDisplayName( Locale locale ) {
            return "Example";
        }

        @Override
        public boolean needsUrl() {
            return false;
        }

        @Override
        public String checkUrl( String internalUrl, Locale locale ) {
            return null;
        }

        @Override
        public UsersAndGroupsProvider getUsersAndGroupsProvider() {
            return null;
        }
    }
}
