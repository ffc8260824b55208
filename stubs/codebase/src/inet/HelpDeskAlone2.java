package inet;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the desktop client that the launcher inet.HelpDeskAlone loads from the code base (the real client and
 * the server that serves it are not here). It lies in the code base jar HelpDesk.jar only, not on the class path, and
 * opens a plain window saying that it is the stand-in client.
 */
public class HelpDeskAlone2
    {
    /**
     * Opens the window.
     *
     * @param args not used
     */
    public static void main( String[] args )
        {
        SwingUtilities.invokeLater( new Runnable()
            {
            @Override
            public void run()
                {
                JFrame frame = new JFrame( "Stand-in client" );
                frame.add( new JLabel( "Stand-in client, loaded by " + HelpDeskAlone2.class.getClassLoader().getClass().getSimpleName(), SwingConstants.CENTER ) );
                frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
                frame.setSize( 480, 200 );
                frame.setLocationRelativeTo( null );
                frame.setVisible( true );
                }
            } );
        }
    }
