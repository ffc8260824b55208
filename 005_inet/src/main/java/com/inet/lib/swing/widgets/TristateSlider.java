package com.inet.lib.swing.widgets;

import com.inet.lib.swing.LaF;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class extending JSlider to implement TristateComponent
 *
 */
public class TristateSlider extends JSlider implements TristateComponent {

  private boolean isTristate = false;
  private ChangeListener aListener = new ChangeListener() {
    public void stateChanged( ChangeEvent e ) {
      // Any change of the value, by user or code, leaves tristate, except the reset in
      // setTristate.
      firePropertyChange( "TRISTATE", isTristate, false );
      if( isTristate ) {
        setTristate( false );
      }
      // A repaint is needed because the background and opacity change when tristate ends.
      repaint();
    }
  };

  /**
   * Creates a horizontal slider with the range 0 to 100 and an
   * initial value of 50.
   */
  public TristateSlider() {
    super();
    addChangeListener( aListener );
  }

  /**
   * Creates a slider using the specified orientation with the
   * range 0 to 100 and an initial value of 50.
   *
   * @param orientation the orientation of the slider
   * @exception IllegalArgumentException
   *            if orientation is not one of VERTICAL, HORIZONTAL
   */
  public TristateSlider( int orientation ) {
    super( orientation );
    addChangeListener( aListener );
  }

  /**
   * Creates a horizontal slider using the specified BoundedRangeModel.
   *
   * @param brm the BoundedRangeModel to use
   */
  public TristateSlider( BoundedRangeModel brm ) {
    super( brm );
    addChangeListener( aListener );
  }

  /**
   * Creates a horizontal slider with the specified
   * minimum and maximum values and an initial value equal to the average
   * of the minimum and maximum values.
   * Creates a horizontal <code>JSlider</code> using the specified min and max.
   *
   * @param min the minimum value of the slider
   * @param max the maximum value of the slider
   */
  public TristateSlider( int min, int max ) {
    super( min, max );
    addChangeListener( aListener );
  }

  /**
   * Creates a horizontal slider using the specified min, max, and value
   * values.
   *
   * @param min   the minimum value of the slider
   * @param max   the maximum value of the slider
   * @param value the initial value of the slider
   */
  public TristateSlider( int min, int max, int value ) {
    super( min, max, value );
    addChangeListener( aListener );
  }

  /**
   * Creates a slider with the specified orientation and the specified
   * minimum, maximum, and initial values.
   *
   * @param orientation the orientation of the slider
   * @param min         the minimum value of the slider
   * @param max         the maximum value of the slider
   * @param value       the initial value of the slider
   */
  public TristateSlider( int orientation, int min, int max, int value ) {
    super( orientation, min, max, value );
    addChangeListener( aListener );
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
      setBackground( LaF.CLR_GRADIENT );
      setOpaque( true );
      // The listener is removed so moving to the minimum does not end tristate at once.
      removeChangeListener( aListener );
      // The value is set to the minimum as a neutral position while in tristate.
      setValue( getMinimum() );
      addChangeListener( aListener );
    } else {
      setOpaque( false );
    }
  }

}
