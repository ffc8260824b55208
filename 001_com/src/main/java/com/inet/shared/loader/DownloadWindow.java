/*
 * Shows an undecorated splash frame with a progress bar and one label per resource in transfer,
 * driven by AsyncProgressListener callbacks that may arrive on any thread. Each callback records a
 * state word per URL in the shared states map, guarded by synchronizing on it, and then rebuilds
 * the labels on the event dispatch thread from a snapshot of that map. The bar starts
 * indeterminate. Once totalFiles sets its maximum, each finished tracked URL advances it by one.
 * The window disposes itself when allPreloadedFilesFinished is called or when any other window in
 * the JVM opens, and from then on the volatile invisible flag turns every callback into a no-op.
 */
package com.inet.shared.loader;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 *
 * Window to visualize the download process via JavaWebstart.
 *
 */

public class DownloadWindow extends JFrame implements AsyncProgressListener
    {
    /**
     * Runs once per class load, so the look and feel is set before any instance builds its
     * components; on failure the current look and feel stays in use.
     */
    static
        {
        try
            {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
            }
        catch( Exception e )
            {
            //we try to use at least the system look&feel
            }
        }

    /**
     * Read by getMsg; a missing bundle makes getBundle throw MissingResourceException while the
     * window is being constructed.
     */
    private ResourceBundle msg = ResourceBundle.getBundle( "com.inet.shared.loader.LanguageResources" );

    private Icon splash;

    private Icon loader;

    private JProgressBar progressBar;

    private JPanel progressLabels;

    /**
     * State word per URL (retrieving, downloading, validating or upgrading); insertion order fixes
     * the order of the labels. Every access synchronizes on the map itself because the callbacks
     * and the label rebuild may run on different threads.
     */
    private LinkedHashMap<URL, String> states = new LinkedHashMap<URL, String>();

    private JPanel container;

    /**
     * Set once the window is disposed. Runnables queued earlier check it again, because disposal
     * can happen between queuing and running.
     */
    private volatile boolean invisible = false;

    /**
     * Constructs this download window by the specified icons.
     *
     * @param splashImage the background
     * @param loaderImage the loder icon (first element in each process line)
     * @param frameImage the icon of this window
     */
    public DownloadWindow( Icon splashImage, Icon loaderImage, Image frameImage )
        {
        super();

        this.splash = splashImage;
        this.loader = loaderImage;

        setUndecorated( true );
        getRootPane().setWindowDecorationStyle( JRootPane.NONE );
        setIconImage( frameImage );

        setTitle( getMsg( "DownloadWindow.title" ) );

        // build and show the window on the event dispatch thread
        try
            {
            // invokeAndWait blocks the constructing thread until the window is built and shown, so
            // callbacks arriving afterwards find progressBar, progressLabels and container already
            // assigned.
            SwingUtilities.invokeAndWait( new Runnable()
                {

                @Override
                public void run()
                    {
                    if( !invisible )
                        {
                        generateLabel( "", 0, 0 );
                        // Order matters: pack needs the panels for its size, centering needs the
                        // packed size, and the listener is registered before setVisible so this
                        // window's own WINDOW_OPENED event reaches it and is ignored.
                        addLayoutPanels();
                        pack();
                        centerOnScreen( DownloadWindow.this );

                        registerWindowEventListener();
                        updateProgressLabels();
                        setVisible( true );
                        System.out.println( "download: setVisible: " + Thread.currentThread() );
                        }
                    }
                } );
            }
        catch( Exception e )
            {
            e.printStackTrace();
            }
        }

    /**
     * Register that this window should be disposed if any other window is opened in this JVM.
     */
    private void registerWindowEventListener()
        {
        // Listens to window events of every window in the JVM, not only this one.
        Toolkit.getDefaultToolkit().addAWTEventListener( new AWTEventListener()
            {
            @Override
            public void eventDispatched( AWTEvent event )
                {
                if( event instanceof WindowEvent )
                    {
                    WindowEvent wEvent = (WindowEvent)event;
                    if( wEvent.getID() == WindowEvent.WINDOW_OPENED )
                        {
                        Window window = wEvent.getWindow();
                        // After the window has already been closed by allPreloadedFilesFinished,
                        // the listener only unregisters itself on the next opened window.
                        if( invisible )
                            {
                            System.out.println( "download: remove listener: " + Thread.currentThread() );
                            Toolkit.getDefaultToolkit().removeAWTEventListener( this );
                            return;
                            }
                        // This window's own opening is ignored; the first other window that opens
                        // disposes the splash, and the listener then removes itself.
                        if( !DownloadWindow.this.equals( window ) )
                            {
                            System.out.println( "download: window opened: " + Thread.currentThread() );
                            DownloadWindow.this.dispose();
                            Toolkit.getDefaultToolkit().removeAWTEventListener( this );
                            invisible = true;
                            }
                        }
                    }
                }
            }, AWTEvent.WINDOW_EVENT_MASK );
        }

    /**
     * Create all internal components (gui).
     */
    private void addLayoutPanels()
        {
        final JPanel contentPane = (JPanel)getContentPane();
        contentPane.setLayout( new BorderLayout() );

        // paint draws the background, then the splash at the top left, then the children, so the
        // labels and the bar appear over the image.
        container = new JPanel( new BorderLayout() )
            {
            @Override
            public void paint( Graphics g )
                {
                super.paintComponent( g );
                splash.paintIcon( this, g, 0, 0 );
                super.paintChildren( g );
                }

            // Height is the splash height plus the bar's preferred height, e.g. a 400x250 splash
            // and a 16 pixel bar give 400x266. The labels therefore overlay the lower part of the
            // splash instead of adding height. progressBar is only assigned further down, so this
            // must not be asked before addLayoutPanels returns.
            @Override
            public Dimension getPreferredSize()
                {
                return new Dimension( splash.getIconWidth(), splash.getIconHeight()
                    + progressBar.getUI().getPreferredSize( progressBar ).height );
                }
            };

        JPanel progressPane = new JPanel( new BorderLayout() );
        progressPane.setOpaque( false );
        container.add( progressPane, BorderLayout.SOUTH );

        progressBar = new JProgressBar();
        // Stays indeterminate until the first tracked download finishes in downloadFinished.
        progressBar.setIndeterminate( true );
        progressPane.add( progressBar, BorderLayout.SOUTH );

        progressLabels = new JPanel();
        progressLabels.setLayout( new BoxLayout( progressLabels, BoxLayout.Y_AXIS ) );
        progressLabels.setOpaque( false );
        progressPane.add( progressLabels, BorderLayout.CENTER );

        contentPane.add( container, BorderLayout.CENTER );
        }

    /**
     * Set the frame at the middle of the screen.
     *
     * @param frame the frame to center
     */
    private void centerOnScreen( Window frame )
        {
        // The size comes from the default screen's display mode, or from the toolkit when no
        // display mode is reported.
        final GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        DisplayMode displayMode = localGraphicsEnvironment.getDefaultScreenDevice().getDisplayMode();
        Dimension screenSize = null;
        if( displayMode != null )
            {
            screenSize = new Dimension( displayMode.getWidth(), displayMode.getHeight() );
            }
        else
            {
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            }

        // getSize returns a copy, so the clipping below only changes the position computed here.
        // An oversized frame is placed as if it fit, e.g. 1200 wide on a 1024 wide screen centered
        // at x 512 gives x 0.
        final Dimension frameSize = frame.getSize();
        if( frameSize.height > screenSize.height )
            {
            frameSize.height = screenSize.height;
            }
        if( frameSize.width > screenSize.width )
            {
            frameSize.width = screenSize.width;
            }

        final Point centerPoint = localGraphicsEnvironment.getCenterPoint();
        frame.setLocation( centerPoint.x - frameSize.width / 2, centerPoint.y - frameSize.height / 2 );
        }

    /**
     * Refresh the texts in the labels that show the current statuses.
     */
    private void updateProgressLabels()
        {
        if( invisible )
            {
            return;
            }
        // Snapshot taken under the lock, so the rebuild, which may run later on the event dispatch
        // thread, iterates a copy while callbacks keep changing states.
        final LinkedHashMap<URL, String> statesCopy = new LinkedHashMap<URL, String>();
        synchronized( states )
            {
            statesCopy.putAll( states );
            }
        Runnable runnable = new Runnable()
            {
            @Override
            public void run()
                {
                progressLabels.removeAll();

                int count = 0;
                Set<Map.Entry<URL, String>> entrySet = statesCopy.entrySet();
                for( Map.Entry<URL, String> entry : entrySet )
                    {
                    // The first label gets 10 pixels above it and the last 10 below, the rest 2
                    // above and 0 below. With three entries the borders are (10,0), (2,0), (2,10);
                    // a single entry gets (10,10).
                    int borderTop = count == 0 ? 10 : 2;
                    int borderBottom = count >= statesCopy.size() - 1 ? 10 : 0;
                    // The key is DownloadWindow.state plus the state word, and {0} in the text is
                    // replaced by the URL.
                    JLabel lbl =
                        generateLabel( getMsg( "DownloadWindow.state." + entry.getValue(), entry.getKey().toString() ),
                                       borderTop, borderBottom );
                    progressLabels.add( lbl );
                    count++;
                    }

                container.revalidate();
                container.repaint();
                }
            };

        // Runs at once when already on the event dispatch thread, otherwise it is queued, so the
        // components are only touched on that thread.
        if( SwingUtilities.isEventDispatchThread() )
            {
            runnable.run();
            }
        else
            {
            SwingUtilities.invokeLater( runnable );
            }
        }

    /**
     * Generate and format a new <code>JLabel</code> for a line of the process (shows a state).
     *
     * @param labelText the text for this label
     * @param borderTop top border in pixels
     * @param borderBottom bottom border in pixels
     * @return the new generated <code>JLabel</code>
     */
    private JLabel generateLabel( String labelText, int borderTop, int borderBottom )
        {
        JLabel lbl = new JLabel( labelText );
        lbl.setIcon( loader );
        lbl.setOpaque( false );
        lbl.setBorder( new EmptyBorder( borderTop, 10, borderBottom, 10 ) );
        return lbl;
        }

    /**
     * Gives a text with the specified key and replaces the found result by the specified parameters.
     *
     * @param key the message id
     * @param params the parameters
     * @return the formated text
     */
    private String getMsg( String key, String... params )
        {
        // A missing key yields the key wrapped in dollar signs, which keeps the gap visible.
        // Placeholders are replaced by plain text substitution, e.g. "Loading {0}" with "a.jar"
        // gives "Loading a.jar"; placeholders that do not appear are left alone.
        String lbl = "$" + key + "$";
        try
            {
            lbl = msg.getString( key );
            }
        catch( MissingResourceException e )
            {
            }

        if( params != null && params.length > 0 )
            {
            for( int i = 0; i < params.length; i++ )
                {
                lbl = lbl.replace( "{" + i + "}", params[i] );
                }
            }

        return lbl;
        }

    /**
     * {@inheritDoc}
     */
    public void downloadFailed( URL url, String version )
        {
        if( invisible )
            {
            return;
            }
        // A failure is handled like a finish: the label goes away and, if the URL was tracked, the
        // bar advances.
        downloadFinished( url );
        }

    /**
     * {@inheritDoc}
     */
    public void progress( URL url, String version, long bytesRead, long bytesTotal, int percent )
        {
        if( invisible )
            {
            return;
            }

        // Progress without a URL cannot be attributed to a label and is dropped.
        if( url == null )
            {
            return;
            }

        String state = null;
        synchronized( states )
            {
            state = states.get( url );
            }

        // The labels are rebuilt only when the state changes, so repeated byte-count callbacks for
        // a URL that is already downloading cost a single map lookup.
        if( !"downloading".equals( state ) )
            {
            synchronized( states )
                {
                states.put( url, "downloading" );
                }
            updateProgressLabels();
            }
        }

    /**
     * {@inheritDoc}
     */
    public void upgradingArchive( URL url, String version, int index, int total )
        {
        if( invisible )
            {
            return;
            }

        String state = null;
        synchronized( states )
            {
            state = states.get( url );
            }

        // Same change-only update as progress, with the upgrading state.
        if( !"upgrading".equals( state ) )
            {
            synchronized( states )
                {
                states.put( url, "upgrading" );
                }
            updateProgressLabels();
            }
        }

    /**
     * {@inheritDoc}
     */
    public void validating( URL url, String version, long index, long total, int percent )
        {
        if( invisible )
            {
            return;
            }

        String state = null;
        synchronized( states )
            {
            state = states.get( url );
            }

        // Same change-only update as progress, with the validating state.
        if( !"validating".equals( state ) )
            {
            synchronized( states )
                {
                states.put( url, "validating" );
                }
            updateProgressLabels();
            }
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public void totalFiles( final int size )
        {
        if( invisible )
            {
            return;
            }
        // Only the maximum is set here; the bar stays indeterminate until the first tracked
        // download finishes.
        SwingUtilities.invokeLater( new Runnable()
            {
            @Override
            public void run()
                {
                if( !invisible )
                    {
                    progressBar.setMaximum( size );
                    }
                }
            } );
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downloadStarted( URL url )
        {
        if( invisible )
            {
            return;
            }

        String state = null;
        synchronized( states )
            {
            state = states.get( url );
            }

        if( !"retrieving".equals( state ) )
            {
            synchronized( states )
                {
                states.put( url, "retrieving" );
                }
            updateProgressLabels();
            }
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downloadFinished( URL url )
        {
        if( invisible )
            {
            return;
            }

        String state = null;
        synchronized( states )
            {
            state = states.get( url );
            }

        // Only URLs that had a recorded state advance the bar, e.g. with maximum 5 and value 2 a
        // tracked finish shows 3 of 5, while a finish for an untracked URL leaves it at 2.
        if( state != null )
            {
            SwingUtilities.invokeLater( new Runnable()
                {
                @Override
                public void run()
                    {
                    if( !invisible )
                        {
                        progressBar.setIndeterminate( false );
                        progressBar.setValue( progressBar.getValue() + 1 );
                        }
                    }
                } );
            }

        // The URL is removed and the labels rebuilt even when it was untracked.
        synchronized( states )
            {
            states.remove( url );
            }
        updateProgressLabels();
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public void allPreloadedFilesFinished()
        {
        // The check makes repeated calls no-ops. The AWT listener stays registered until the next
        // window opens, and it then removes itself because invisible is set.
        if( !invisible )
            {
            System.out.println( "download: all preloaded finish" );
            dispose();
            invisible = true;
            }
        }
    }
