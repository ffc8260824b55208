package com.inet.lib.swing.widgets;

import com.inet.lib.swing.LaF;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TristateTextField extends JTextField implements TristateComponent {

  private static final long serialVersionUID = 1L;

  private boolean tristate = false;
  /**
   * The default background is read when the field is created; a later look-and-feel change does
   * not update it.
   */
  private Color background = UIManager.getColor( "TextField.background" );

  public TristateTextField() {
    super();
    getDocument().addDocumentListener( new LocalBehaviour() );
  }

  public TristateTextField( String text ) {
    super( text );
    getDocument().addDocumentListener( new LocalBehaviour() );
  }

  /**
   * Check if the TristateComponent is triestate. Meaning some values inside are
   * mixed up.
   * 
   * @return true it the the TristateComponent is triestate
   */
  public boolean isTristate() {
    return tristate;
  }

  /**
   * Triestate a TristateComponent by setting it's isTristate value.
   * 
   * @param tristate the tristate to set
   */
  public void setTristate( boolean tristate ) {
    if( tristate ) {
      this.tristate = true;
      setBackground( LaF.CLR_GRADIENT_BRIGTHER );
    } else {
      this.tristate = false;
      // Without a default color from the look and feel, the tristate background stays as it is.
      if( background != null ) setBackground( background );
    }
  }

  /**
   * 
   * Inner class Local Behaviour.
   * 
   */
  class LocalBehaviour implements DocumentListener {

    public void changedUpdate( DocumentEvent e ) {
    }

    /**
     * Typing or deleting ends tristate; attribute changes do not.
     */
    public void insertUpdate( DocumentEvent e ) {
      setTristate( false );
    }

    public void removeUpdate( DocumentEvent e ) {
      setTristate( false );
    }

  }

}
