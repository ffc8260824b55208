/*
 * Holds a long value typed as text, bounded by an inclusive minimum and maximum, with a fallback
 * value returned whenever the text is unparsable or out of range. Text goes in only through
 * setValue and comes out only through getValue, because the plain text accessors throw. approve
 * checks the current text against the bounds and returns a missing-content, invalid-format or
 * out-of-range message, or null when the text passes. Each bound change rebuilds the range message
 * and the allowed characters before calling retestInput.
 */
package com.inet.lib.swing.widgets;

import com.inet.lib.core.LibBase;
import com.inet.lib.log.LogMessage;

import java.awt.Color;

/**
 * A validating integer input field with min and max value checking and logging facilities.
 */
public class IntegerInputField
    extends ValidatingInputField
{
  /**
   * initialval is the fallback that getValue returns, and it is kept even when the constructor did
   * not write it into the text.
   */
  private long min, max, initialval;
  private LogMessage missingcontent;
  private LogMessage invalidformat;
  private LogMessage notinrange;
  private String allowedchars;

  private final static String ALLOWED_POSITIVE = "1234567890";
  private final static String ALLOWED_NORMAL = "-1234567890";

  public IntegerInputField()
  {
    this( 0, false, Long.MIN_VALUE, Long.MAX_VALUE, Color.red );
  }

  public IntegerInputField( final long initial, final Color errcol )
  {
    this( initial, true, Long.MIN_VALUE, Long.MAX_VALUE, errcol );
  }

  // Positive initial value only when only positive values can be entered.
  public IntegerInputField( final long imin, final long imax )
  {
    // Picks the in-range value nearest zero: with bounds 5 and 10 it is max(min(10, 0), 5) = 5,
    // with -5 and 5 it is 0, and with -10 and -3 it is -3. Because init is false, this value is
    // only kept as the fallback and is not written into the text.
    this( Math.max( Math.min( imax, 0 ), imin ), false, imin, imax, Color.red );
  }

  public IntegerInputField( final long initial, final boolean init )
  {
    this( initial, init, Long.MIN_VALUE, Long.MAX_VALUE, Color.red );
  }

  public IntegerInputField( final long initial,
                            final boolean init,
                            final long imin,
                            final long imax )
  {
    this( initial, init, imin, imax, Color.red );
  }

  public IntegerInputField( final long initial,
                            final boolean init,
                            final long imin,
                            final long imax,
                            final Color errcol )
  {
    super( errcol );

    min = imin;
    max = imax;
    initialval = initial;

    missingcontent = new LogMessage( 2, LibBase.getInstance().msg( "inet.lib.missingcontent" ) );
    invalidformat = new LogMessage( 2, LibBase.getInstance().msg( "inet.lib.invalidformat" ) );
    notinrange = new LogMessage( 2, LibBase.getInstance().msg( "inet.lib.valuenotinrange", new Long( min ), new Long( max ) ) );

    // A minus sign is allowed only when the minimum is negative, so a range that starts at 0
    // accepts digits only.
    if( min >= 0 )
      {
        allowedchars = ALLOWED_POSITIVE;
      }
    else
      {
        allowedchars = ALLOWED_NORMAL;
      }

    if( init )
      {
        setValue( initial );
      }

    retestInput();
  }

  public void setMinimum( final long newmin )
  {
    min = newmin;
    // A minimum above the current maximum swaps the two bounds, so setMinimum(20) with a maximum
    // of 10 leaves the range 10 to 20.
    if( min > max )
      {
        swapBounds();
      }

    notinrange.setMessage( LibBase.getInstance().msg( "inet.lib.valuenotinrange", new Long( min ), new Long( max ) ) );

    if( min >= 0 )
      {
        allowedchars = ALLOWED_POSITIVE;
      }
    else
      {
        allowedchars = ALLOWED_NORMAL;
      }

    retestInput();
  }

  public long getMinimum()
  {
    return min;
  }

  public void setMaximum( final long newmax )
  {
    max = newmax;
    if( max < min )
      {
        swapBounds();
      }

    notinrange.setMessage( LibBase.getInstance().msg( "inet.lib.valuenotinrange", new Long( min ), new Long( max ) ) );

    if( min >= 0 )
      {
        allowedchars = ALLOWED_POSITIVE;
      }
    else
      {
        allowedchars = ALLOWED_NORMAL;
      }

    retestInput();
  }

  public long getMaximum()
  {
    return max;
  }

  public final void setText( final String text )
  {
    throw new UnsupportedOperationException();
  }

  public final String getText()
  {
    throw new UnsupportedOperationException();
  }

  public void setValue( final long newvalue )
  {
    // Writes through the superclass because this class's own setText throws.
    super.setText( "" + newvalue );
    retestInput();
  }

  public long getValue()
  {
    try
      {
        final long result = Long.parseLong( super.getText() );

        // Out-of-range text and unparsable text both yield initialval, so callers cannot tell them
        // apart from a real entry of that value.
        if( result < min || result > max )
          {
            return initialval;
          }
        else
          {
            return result;
          }
      }
    catch( NumberFormatException ex )
      {
        return initialval;
      }
  }

  public String toString()
  {
    return "" + getValue();
  }

  protected String allowedChars()
  {
    return allowedchars;
  }

  protected LogMessage approve()
  {
    final String current = super.getText();

    if( current.length() > 0 )
      {
        try
          {
            // Text such as "-" alone, or a number beyond the long range, fails to parse here and
            // is reported as an invalid format.
            final long value = Long.parseLong( current );

            if( value < min || value > max )
              {
                return notinrange;
              }
            else
              {
                return null;
              }
          }
        catch( NumberFormatException ex )
          {
            return invalidformat;
          }
      }
    else
      {
        return missingcontent;
      }
  }

  private void swapBounds()
  {
    final long temp = min;
    min = max;
    max = temp;
  }
}
