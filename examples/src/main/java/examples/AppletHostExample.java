package examples;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;

/**
 * Applet host for the applet HelpDesk: gives it a code base (-Dhds.codebase, else the stand-in code base
 * target/codebase/) and its parameter "debug", shows it in a frame and runs init and start, and stop and destroy when
 * the frame is closed. HelpDesk loads the client applet inet.HelpDesk2 from the code base.
 */
public class AppletHostExample implements AppletStub
    {
    private final URL codeBase;

    private AppletHostExample( URL codeBase )
        {
        this.codeBase = codeBase;
        }

    /**
     * Starts the applet HelpDesk in a frame.
     *
     * @param args not used
     * @throws Exception if HelpDesk cannot be created or the code base is no URL
     */
    public static void main( String[] args ) throws Exception
        {
        // The property must hold a complete URL. File.toURI ends the default URL with a slash only
        // when target/codebase exists as a folder.
        URL codeBase = new URL( System.getProperty( "hds.codebase", new File( "target/codebase/" ).toURI().toString() ) );
        // HelpDesk lies in the default package, which a named package can only reach by reflection
        final JApplet applet = (JApplet)Class.forName( "HelpDesk" ).getDeclaredConstructor().newInstance();
        // The applet gets its code base, document base and parameters through the stub, so the
        // stub is set before init runs.
        applet.setStub( new AppletHostExample( codeBase ) );
        final JFrame frame = new JFrame( "Applet host" );
        frame.add( applet );
        frame.setSize( 800, 240 );
        frame.addWindowListener( new WindowAdapter()
            {
            @Override
            public void windowClosing( WindowEvent e )
                {
                // stop comes before destroy, as in the applet life cycle. The frame is disposed
                // last.
                applet.stop();
                applet.destroy();
                frame.dispose();
                }
            } );
        // init and start run on the main thread, before the frame is shown.
        applet.init();
        applet.start();
        frame.setVisible( true );
        }

    @Override
    public boolean isActive()
        {
        // Always true, also after stop.
        return true;
        }

    @Override
    public URL getDocumentBase()
        {
        // The document base is the code base too.
        return codeBase;
        }

    @Override
    public URL getCodeBase()
        {
        return codeBase;
        }

    @Override
    public String getParameter( String name )
        {
        // Only "debug" has a value. Every other parameter is null.
        return "debug".equals( name ) ? "true" : null;
        }

    @Override
    public AppletContext getAppletContext()
        {
        return null;
        }

    @Override
    public void appletResize( int width, int height )
        {
        }
    }
