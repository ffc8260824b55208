package com.inet.lib.swing.widgets;

import com.inet.lib.core.LibBase;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;

/**
 * A NumberField.
 */
public class NumberField extends JFormattedTextField {

  public static final int INTEGER_STYLE = 0;
  public static final int NUMBER_STYLE = 1;

  private Color invalidColor = new Color( 0xFF, 0xB3, 0xB3 );

  private Number minValue;
  private boolean minInclude;

  private Number maxValue;
  private boolean maxInclude;

  private LocalListener localListener;

  private Popup popup;

  /**
   * Create new instance of NumberField
   */
  public NumberField() {
    this( NumberFormat.getIntegerInstance() );
  }

  /**
   * Create new instance of NumberField
   *
   * @param style INTEGER_STYLE or NUMBER_STYLE
   */
  public NumberField( int style ) {
    this( style == INTEGER_STYLE ? NumberFormat.getIntegerInstance() : NumberFormat.getNumberInstance() );
  }

  /**
   * Create new instance of NumberField
   *
   * @param format NumberForat instance
   */
  public NumberField( NumberFormat format ) {
    super( format );
    // COMMIT keeps an edit as the value on focus loss even if it is not a valid number.
    setFocusLostBehavior( JFormattedTextField.COMMIT );
    setColumns( 10 );
    // Grouping is turned off so values show and parse without separators.
    format.setGroupingUsed( false );

    localListener = new LocalListener();
    addMouseListener( localListener );
    addMouseMotionListener( localListener );
    getDocument().addDocumentListener( localListener );
    addFocusListener( localListener );
  }

  /**
   * LocalListener
   */
  private class LocalListener extends MouseInputAdapter implements FocusListener, DocumentListener {

    /**
     * {@inheritDoc}
     */
    public void changedUpdate( DocumentEvent e ) {
      // unused, we will react only on inser and remove changes
    }

    /**
     * {@inheritDoc}
     */
    public void insertUpdate( DocumentEvent e ) {
      update();
    }

    /**
     * {@inheritDoc}
     */
    public void removeUpdate( DocumentEvent e ) {
      update();
    }

    /**
     * {@inheritDoc}
     */
    public void focusGained( FocusEvent e ) {
    }

    /**
     * {@inheritDoc}
     */
    public void focusLost( FocusEvent e ) {
      hidePopup();
    }

    /**
     * {@inheritDoc}
     */
    public void mousePressed( MouseEvent e ) {
      // A click that brings focus may move the caret, so the caret position from before the click
      // is restored after the focus handling has run.
      if( !hasFocus() ) {
        final int dot = getCaretPosition();
        SwingUtilities.invokeLater( new Runnable() {
          /**
           * {@inheritDoc}
           */
          public void run() {
            // The document may have shrunk by then, so the saved position is checked against its
            // length first.
            if( dot >= 0 && dot <= getDocument().getLength() )
              setCaretPosition( dot );
          }
        } );
      }
    }

    /**
     * {@inheritDoc}
     */
    public void mouseMoved( MouseEvent e ) {
      hidePopup();
    }
  }

  /**
   * Update the state
   */
  private void update() {
    boolean valid = checkValue();
    if( valid ) {
      setBackground( isEnabled() ? UIManager.getColor( "TextField.background" ) : UIManager.getColor( "TextField.inactiveBackground" ) );
      hidePopup();
    } else {
      setBackground( invalidColor );
      showPopup();
    }
  }

  /**
   * Show a popop to display the error
   */
  private void showPopup() {
    // No popup without bounds or when the text is not a number; a format error only colors the
    // background.
    if( ( minValue == null && maxValue == null ) || currentNumber() == null ) {
      return;
    }
    // At most one popup is open; it is recreated only after hidePopup clears it.
    if( popup != null ) {
      return;
    }
    // getLocationOnScreen needs a component that is showing, and the popup is shown only to the
    // field that has focus.
    if( isDisplayable() && isShowing() && isFocusOwner() ) {
      final JToolTip tip = new JToolTip();
      tip.setTipText( getRangeMessage() );
      final Point p = getLocationOnScreen();
      popup = PopupFactory.getSharedInstance().getPopup( this, tip, p.x, p.y + getHeight() + 2 );
      popup.show();
    }
  }

  /**
   * Hide the popop to display the error
   */
  private void hidePopup() {
    if( popup != null ) {
      popup.hide();
      popup = null;
    }
  }

  /**
   * Set the minimum accepted value.
   *
   * @param minValue the minValue to set
   * @param include  if true the minValue is included as valid value
   */
  public void setMinValue( Number minValue, boolean include ) {
    // The new bound takes effect on the next edit; the current text is not checked again here.
    this.minValue = minValue;
    minInclude = include;
  }

  /**
   * Set the maximum accepted value.
   *
   * @param maxValue the maxValue to set
   * @param include  if true the maxValue is included as valid value
   */
  public void setMaxValue( Number maxValue, boolean include ) {
    this.maxValue = maxValue;
    maxInclude = include;
  }


  /**
   * Return the messge about the number range
   *
   * @return the message
   */
  private String getRangeMessage() {
    String s;
    if( minValue != null && maxValue != null ) {
      // Interval notation where an outward bracket marks an open end, e.g. min 0 exclusive and max
      // 10 inclusive reads ]0, 10].
      char cMin = minInclude ? '[' : ']';
      char cMax = maxInclude ? ']' : '[';
      String key = "inet.lib.valuenotinrange";
      String minS = "<b>" + cMin + valueOf( minValue ) + "</b>";
      String maxS = "<b>" + valueOf( maxValue ) + cMax + "</b>";
      s = LibBase.getInstance().msg( key, minS, maxS );
    } else if( minValue != null ) {
      String key = minInclude ? "inet.lib.notgreaterequal" : "inet.lib.notgreater";
      String minS = "<b>" + valueOf( minValue ) + "</b>";
      // The single-bound keys take the bound as their second argument, the first is left empty.
      s = LibBase.getInstance().msg( key, "", minS );
    } else if( maxValue != null ) {
      String key = maxInclude ? "inet.lib.notlowerequal" : "inet.lib.notlower";
      String maxS = "<b>" + valueOf( maxValue ) + "</b>";
      s = LibBase.getInstance().msg( key, "", maxS );
    } else {
      s = null;
    }
    if( s == null ) {
      return s;
    }
    return "<html>" + s + "</html>";
  }

  /**
   * Format the value to string
   *
   * @param value the value
   * @return the string
   */
  private String valueOf( Number value ) {
    try {
      return getFormatter().valueToString( value );
    } catch( ParseException e ) {
      // ignore
    }
    return "";
  }

  /**
   * Validate the number entered
   */
  private boolean checkValue() {
    Number number = currentNumber();
    // Empty or blank text counts as valid, only text that does not parse fails.
    if( number == null ) {
      // valid if empty
      if( getText().trim().length() > 0 ) {
        // the format was invalid
        return false;
      }
    } else {
      // Bounds are compared as doubles, so very large long values may lose precision.
      double v = number.doubleValue();
      if( minValue != null ) {
        // An exclusive minimum also rejects equality, e.g. min 0 exclusive rejects 0 but accepts
        // 0.5.
        if( minInclude ? v < minValue.doubleValue() : v <= minValue.doubleValue() ) {
          return false;
        }
      }
      if( maxValue != null ) {
        if( maxInclude ? v > maxValue.doubleValue() : v >= maxValue.doubleValue() ) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public void setEnabled( boolean enabled ) {
    super.setEnabled( enabled );
    if( !enabled ) {
      setBackground( UIManager.getColor( "TextField.inactiveBackground" ) );
    }
  }

  /**
   * Return the current value as number.
   *
   * @return the number
   */
  private Number currentNumber() {
    try {
      return (Number)getFormatter().stringToValue( getText() );
    } catch( ParseException e ) {
      // ignore
    }
    return null;
  }

  /**
   * Return the untis value.
   *
   * @return the number or null if the entered value is not valid
   */
  public Number getNumber() {
    // Returns null for both empty and out-of-range input, so callers cannot tell them apart.
    if( checkValue() ) {
      try {
        return (Number)getFormatter().stringToValue( getText() );
      } catch( ParseException e ) {
        // ignore
      }
    }
    return null;
  }

  /**
   * Set the number value
   *
   * @param value the value
   */
  public void setNumber( Number value ) {
    setValue( value );
  }

  /**
   * Set the number value
   *
   * @param value the integer value
   */
  public void setNumber( int value ) {
    setNumber( new Integer( value ) );
  }

  /**
   * Set the number value
   *
   * @param value the long value
   */
  public void setNumber( long value ) {
    setNumber( new Long( value ) );
  }

  /**
   * Set the number value
   *
   * @param value the float value
   */
  public void setNumber( float value ) {
    setNumber( new Float( value ) );
  }

  /**
   * Set the number value
   *
   * @param value the double value
   */
  public void setNumber( double value ) {
    setNumber( new Double( value ) );
  }
}
