/*
 * A numeric text field that accepts a decimal number between a lower and an upper bound. The
 * bounds decide which characters are offered through allowedChars, and approve reports an empty,
 * unparsable or out-of-range entry as one of three prepared LogMessage objects, or null when the
 * entry is acceptable. Callers read and write the number only through setValue and getValue,
 * because the plain text accessors throw. Each change of bounds or value ends with retestInput so
 * the field is checked again against the current state.
 */
package com.inet.lib.swing.widgets;

import com.inet.lib.core.LibBase;
import com.inet.lib.log.LogMessage;

import java.awt.Color;

/** This input field specializes on input of double numbers
  * within a pre-defined interval.
  *
  */

public class DoubleInputField extends ValidatingInputField
{

  /**
   * Includes the minus sign, so it is chosen only when the minimum is negative.
   */
  private static final String ALLOWED_NORMAL="-.1234567890";
  private static final String ALLOWED_POSITIVE=".1234567890";

  private double min;
  private double max;

  /**
   * Built once per field; the range message's text is replaced whenever a bound changes.
   */
  private LogMessage missingcontent;
  private LogMessage invalidformat;
  private LogMessage notinrange;
  private String allowedchars;

  public DoubleInputField() {
    this(0,false,-Double.MAX_VALUE,Double.MAX_VALUE,Color.red);
    return;
  }

  public DoubleInputField(double initial, Color errcol) {
    this(initial,true,-Double.MAX_VALUE,Double.MAX_VALUE,errcol);
    return;
  }

  public DoubleInputField(double imin, double imax) {
    this(Math.max(Math.min(imax,0),imin),false,imin,imax,Color.red);
    return;
  }

  public DoubleInputField(double initial, boolean init) {
    this(initial,init,-Double.MAX_VALUE,Double.MAX_VALUE,Color.red);
  }

  public DoubleInputField(double initial, boolean init, double imin, double imax) {
    this(initial,init,imin,imax,Color.red);
  }

  public DoubleInputField(double initial, boolean init, double imin, double imax, Color errcol) {
    super(errcol);
    this.min=imin;
    this.max=imax;
    missingcontent=new LogMessage(2,LibBase.getInstance().msg("inet.lib.missingcontent"));
    invalidformat=new LogMessage(2,LibBase.getInstance().msg("inet.lib.invalidformat"));
    notinrange=new LogMessage(2,LibBase.getInstance().msg("inet.lib.valuenotinrange",new Double(min),new Double(max)));
    // A minimum of zero or more rules out negative input, so the minus sign is dropped from the
    // allowed characters.
    if (min>=0)
      allowedchars=ALLOWED_POSITIVE;
    else
      allowedchars=ALLOWED_NORMAL;
    if (init) setValue(initial);
    retestInput();
    return;
  }

  public void setMinimum(double newmin) {
    this.min=newmin;
    // A minimum above the current maximum swaps the two, so the new value becomes the maximum:
    // with max 10, setMinimum(20) leaves min 10 and max 20.
    if (this.min>this.max)
      swapBounds();
    // Rebuilt after any swap so the message names the final bounds.
    this.notinrange.setMessage(LibBase.getInstance().msg("inet.lib.valuenotinrange",new Double(min),new Double(max)));
    if (min>=0)
      allowedchars=ALLOWED_POSITIVE;
    else
      allowedchars=ALLOWED_NORMAL;
    retestInput();
    return;
  }

  public double getMinimum() {
    return(this.min);
  }

  public void setMaximum(double newmax) {
    this.max=newmax;
    // Mirrors setMinimum: with min 5, setMaximum(2) leaves min 2 and max 5, and the character set
    // is then recomputed from that minimum.
    if (this.max<this.min)
      swapBounds();
    this.notinrange.setMessage(LibBase.getInstance().msg("inet.lib.valuenotinrange",new Double(min),new Double(max)));
    if (min>=0)
      allowedchars=ALLOWED_POSITIVE;
    else
      allowedchars=ALLOWED_NORMAL;
    retestInput();
    return;
  }

  public double getMaximum() {
    return(this.max);
  }

  public final void setText(String text) {
    throw new UnsupportedOperationException();
  }

  public final String getText() {
    throw new UnsupportedOperationException();
  }

  public void setValue(double newvalue) {
    super.setText(""+newvalue);
    retestInput();
    return;
  }

  /**
   * Gives NaN both for text that does not parse and for a number outside the bounds. For example,
   * with bounds 0 to 10, the text "12" yields NaN.
   */
  public double getValue() {
    try {
      double result=Double.parseDouble(super.getText());
      if (result<min || result>max)
        return Double.NaN;
      return result;
    } catch (java.lang.NumberFormatException exc) {
      /* ignore */
    }
    return Double.NaN;
  }

  public String toString() {
    return(""+getValue());
  }

  protected String allowedChars() {
    return allowedchars;
  }

  /**
   * The checks run in a fixed order. Empty text gives missingcontent, text that does not parse
   * gives invalidformat, a number outside min..max gives notinrange, and anything else gives null.
   */
  protected LogMessage approve() {
    String current=super.getText();
    if (current.length()>0) {
      try {
        double value=Double.parseDouble(current);
        if (value<min || value>max) return(notinrange);
        else return null;
      } catch (NumberFormatException e) {
        /* ignore */
      }
      return(invalidformat);
    }
    return(missingcontent);
  }

  private void swapBounds() {
    double temp;
    temp=min;min=max;max=temp;
    return;
  }

}
