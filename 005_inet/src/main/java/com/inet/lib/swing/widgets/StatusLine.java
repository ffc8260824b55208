/*
 * Shows one status message with an icon for its severity and serves as a LogHandler. Each of info,
 * error, warn and debug swaps the icon on the left and replaces the text, and reset goes back to
 * the empty icon and a blank line.
 */
package com.inet.lib.swing.widgets;

import com.inet.lib.core.LibBase;
import com.inet.lib.core.LibConstants;
import com.inet.lib.core.LogHandler;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A simple single-line status display component.
 */
public class StatusLine extends JPanel
    implements LogHandler
{
  private JLabel statusicon;
  private JLabel line;

  public StatusLine()
  {
    super( new BorderLayout( 5, 0 ) );
    setupGUI();
  }

  private void setupGUI()
  {
    setName( "StatusLine" );

    setBorder( BorderFactory.createEmptyBorder( 0, 4, 0, 4 ) );

    statusicon = new JLabel();
    // Null or empty text becomes a single space, so the label never holds empty text and keeps the
    // height of one line of text.
    line = new JLabel( " " )
    {
      public void setText( final String text )
      {
        super.setText( text == null || text.length() == 0 ? " " : text );
      }
    };

    add( statusicon, BorderLayout.WEST );
    add( line, BorderLayout.CENTER );

    // The message label carries a fixed empty icon, while the severity icon sits in the separate
    // label to its west.
    line.setIcon( LibBase.getInstance().getIcon( LibConstants.ICON_EMPTY ) );
  }

  public void info( final String msg )
  {
    statusicon.setIcon( LibBase.getInstance().getIcon( "info_14.png" ) );
    line.setText( msg );
  }

  public void error( final String msg )
  {
    statusicon.setIcon( LibBase.getInstance().getIcon( "error_14.png" ) );
    line.setText( msg );
  }

  public void warn( final String msg )
  {
    statusicon.setIcon( LibBase.getInstance().getIcon( "warning_14.png" ) );
    line.setText( msg );
  }

  public void debug( final String msg )
  {
    statusicon.setIcon( LibBase.getInstance().getIcon( "debug_14.png" ) );
    line.setText( msg );
  }

  public void reset()
  {
    statusicon.setIcon( LibBase.getInstance().getIcon( LibConstants.ICON_EMPTY ) );
    line.setText( " " );
  }
}
