/*
 * Registers the theme plugin with the plugin manager and stores a stylesheet that refers to an
 * undefined variable under themes/Broken. It then serves theme CSS from a single servlet on a
 * Jetty server bound to a free loopback port. main sends four GET requests through java.net.http,
 * and each one reaches doGet, which lets the ThemeService write the answer and prints the state it
 * returns. For each request main prints the status, the content type and up to 200 characters of
 * the body. At the end it deletes the stored theme folder and stops the server.
 */
package examples;

import com.inet.persistence.Persistence;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.plugins.theme.server.ThemeServerPlugin;
import com.inet.shared.plugins.theme.server.ThemeService;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Serves theme CSS with {@link ThemeService#serveCorporateTheme} from a servlet in Jetty on 127.0.0.1: a theme by
 * name, a colour map, an unknown theme and a broken theme file.
 */
public class ThemeServiceExample
{
    /**
     * Run the example.
     *
     * @param args not used
     * @throws Exception if the server fails
     */
    public static void main( String[] args ) throws Exception
    {
        // the theme plugin comes from the class path here, not from a plugin zip
        ServerPluginManager spm = ServerPluginManager.getInstance();
        spm.setPluginDir( "target/noplugins" ); // no such folder: no plugin zips
        spm.init( 14, ServerPluginDescription.create( new ThemeServerPlugin(), null ) );
        // The rule uses @missing, which nothing defines, so the request theme=Broken reaches a
        // theme whose stylesheet can not be resolved as written.
        Persistence.getInstance().resolve( "themes/Broken/broken.less" )
                   .setInputStream( new ByteArrayInputStream( "body { color: @missing; }".getBytes( StandardCharsets.UTF_8 ) ) );

        ThemeService service = new ThemeService( "example", false );
        // Port 0 lets the operating system choose a free port, which is read back from the first
        // connector once the server has started.
        Server server = new Server( new InetSocketAddress( "127.0.0.1", 0 ) );
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet( new ServletHolder( new HttpServlet() {
            @Override
            protected void doGet( HttpServletRequest req, HttpServletResponse resp )
            {
                // serveCorporateTheme picks from the request what to write and reports the outcome
                // as a state; the servlet adds to the response only when that state is notheme.
                ThemeService.THEMESERVEDSTATE state = service.serveCorporateTheme( req, resp );
                System.out.println( "served state: " + state );
                if( state == ThemeService.THEMESERVEDSTATE.notheme )
                {
                    resp.setStatus( HttpServletResponse.SC_NO_CONTENT ); // the page keeps its default CSS
                }
            }
        } ), "/theme.css" );
        server.setHandler( context );
        server.start();
        // The real port is only known after start; base ends with "?" so each query below can
        // simply be appended.
        String base = "http://127.0.0.1:" + ( (ServerConnector)server.getConnectors()[0] ).getLocalPort() + "/theme.css?";
        HttpClient client = HttpClient.newHttpClient();
        // The colour map is JSON that maps @primary to a colour and is URL-encoded, so its braces,
        // quotes and # arrive intact in the query string.
        for( String query : new String[] { "theme=Dark", "themecolors=" + URLEncoder.encode( "{\"@primary\":\"#ff0000\"}", "UTF-8" ),
                                           "theme=Unknown", "theme=Broken" } )
        {
            HttpResponse<String> response = client.send( HttpRequest.newBuilder( URI.create( base + query ) ).build(),
                                                          HttpResponse.BodyHandlers.ofString() );
            String css = response.body();
            // Picks where the excerpt starts: "a,\n" for the colour map, "body {" otherwise;
            // indexOf gives -1 when the text is absent and Math.max turns that into 0, so an empty
            // 204 body gives start 0 and substring(0, 0) prints nothing.
            int start = Math.max( 0, css.indexOf( query.startsWith( "themecolors" ) ? "a,\n" : "body {" ) );
            System.out.println( "GET ?" + query + " -> " + response.statusCode() + " "
                            + response.headers().firstValue( "Content-Type" ).orElse( "" ) + "\n"
                            + css.substring( start, Math.min( css.length(), start + 200 ) ) + "\n" );
        }
        // deleteTree removes the whole folder written at the start, so the stored stylesheet does
        // not remain after the run.
        Persistence.getInstance().resolve( "themes/Broken" ).deleteTree();
        server.stop();
    }
}
