/*
 * Bootstraps an applet whose real code is loaded at run time. init points the shared class loader
 * at the page's code base and the debug parameter, loads and instantiates the class named by
 * getClassName through it, attaches that applet as a child with this applet as its stub, and
 * initializes it. start, stop and destroy are then forwarded to it. Any loading error is printed
 * and shown in an error dialog.
 */
import com.inet.shared.loader.AsynURLClassLoader;

import java.applet.AppletStub;
import java.util.ArrayList;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

public class HelpDesk extends JApplet implements AppletStub
    {

    private final static AsynURLClassLoader LOADER = new AsynURLClassLoader( "/com/inet/helpdesk/loader/packages.lst",null );

    /**
     * Jar names handed to the loader in init as preloaded files; the static block fills the list
     * once, when the class is loaded.
     */
    private static ArrayList<String> PRELOADED_JARFILES = new ArrayList<String>();

    static
        {
        PRELOADED_JARFILES.add( "Konnekter-Client.jar" );
        PRELOADED_JARFILES.add( "Dialog2.jar" );
        PRELOADED_JARFILES.add( "images.jar" );
        PRELOADED_JARFILES.add( "Dialog3.jar" );
        PRELOADED_JARFILES.add( "VividSwingAnimations.jar" );
        }

    private JApplet helpdesk;

    @Override
    public void init()
        {
        LOADER.setDebug( "true".equals( getParameter( "debug" ) ) );
        LOADER.setPreLoadedJarFiles( PRELOADED_JARFILES );
        LOADER.setBaseURL( getCodeBase() );
        LOADER.setContextClassLoader();

        try
            {
            final Class<?> helpdeskClass = Class.forName( getClassName(), true, LOADER );
            helpdesk = (JApplet)helpdeskClass.newInstance();
            // As stub, this applet answers the loaded applet's parameter and code base requests,
            // and appletResize below resizes this outer applet.
            helpdesk.setStub( this );
            add( helpdesk );
            helpdesk.init();
            }
        catch( Throwable ex )
            {
            ex.printStackTrace();
            JOptionPane.showMessageDialog( this, ex.toString(), "HelpDesk", JOptionPane.ERROR_MESSAGE );
            }
        }

    /**
     * Overridable, so a subclass can bootstrap a different applet class through the same loader.
     */
    protected String getClassName()
        {
        return "inet.HelpDesk2";
        }

    @Override
    public void start()
        {
        helpdesk.start();
        }

    @Override
    public void stop()
        {
        helpdesk.stop();
        }

    @Override
    public void destroy()
        {
        helpdesk.destroy();
        }

    @Override
    public void appletResize( int width, int height )
        {
        resize( width, height );
        }
    }
