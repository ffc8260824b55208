package com.inet.lib.swing.widgets;

import com.inet.lib.swing.LaF;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Class extending JCombox to implement TristateComponent
 *
 */
public class TristateComboBox extends JComboBox implements TristateComponent {

  private boolean isTristate = false;
  private ItemListener aListener = new ItemListener() {
    public void itemStateChanged( ItemEvent e ) {
      // Fires even when already not tristate; the old and new values are then both false and no
      // change is reported.
      firePropertyChange( "TRISTATE", isTristate, false );
      if( isTristate ) {
        setTristate( false );
      }
    }
  };

  /**
   * Creates a TristateComboBox that takes its items from an
   * existing ComboBoxModel.  Since the
   * ComboBoxModel is provided, a combo box created using
   * this constructor does not create a default combo box model and
   * may impact how the insert, remove and add methods behave.
   *
   * @param aModel the ComboBoxModel that provides the displayed
   *               list of items
   * @see ComboBoxModel
   */
  public TristateComboBox( ComboBoxModel aModel ) {
    super( aModel );
    addItemListener( aListener );
  }

  /**
   * Creates a TristateComboBox that contains the elements
   * in the specified array.  By default the first item in the array
   * (and therefore the data model) becomes selected.
   *
   * @param items an array of objects to insert into the combo box
   * @see DefaultComboBoxModel
   */
  public TristateComboBox( Object[] items ) {
    super( items );
    addItemListener( aListener );
  }

  /**
   * Creates a <code>TristateComboBox</code> that contains the elements
   * in the specified Vector.  By default the first item in the vector
   * (and therefore the data model) becomes selected.
   *
   * @param items an array of vectors to insert into the combo box
   * @see DefaultComboBoxModel
   */
  public TristateComboBox( Vector<?> items ) {
    super( items );
    addItemListener( aListener );
  }


  /**
   * Creates a TristateComboBox with a default data model.
   * The default data model is an empty list of objects.
   * Use <code>addItem</code> to add items.  By default the first item
   * in the data model becomes selected.
   *
   * @see DefaultComboBoxModel
   */
  public TristateComboBox() {
    addItemListener( aListener );
  }

  /**
   * @return the isTristate
   */
  public boolean isTristate() {
    return isTristate;
  }

  /**
   * @param tristate the isTristate to set
   */
  public void setTristate( boolean tristate ) {
    this.isTristate = tristate;
    if( tristate ) {
      setBorder( BorderFactory.createLineBorder( LaF.CLR_GRADIENT, 2 ) );
      // The listener is removed so that clearing the selection does not leave tristate straight
      // away.
      removeItemListener( aListener );
      this.setSelectedIndex( -1 );
      addItemListener( aListener );
    } else {
      // A fresh combo box supplies the default border for the current look and feel.
      setBorder( new JComboBox().getBorder() );
    }
  }

}
