package inet;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Stand-in for the client applet that the applet HelpDesk loads from its code base (the real client and the server
 * that serves it are not here). It lies in the code base jar HelpDesk.jar only, not on the class path, and shows that
 * it is the stand-in applet.
 */
public class HelpDesk2 extends JApplet
    {
    @Override
    public void init()
        {
        add( new JLabel( "Stand-in applet, loaded by " + getClass().getClassLoader().getClass().getSimpleName() + " from " + getCodeBase(), SwingConstants.CENTER ) );
        }
    }
