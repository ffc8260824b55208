package com.inet.lib.swing.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;

public class TristateCheckBox extends JCheckBox
    implements TristateComponent
{
  public final static int STATE_SELECTED = 0;
  public final static int STATE_DESELECTED = 1;
  public final static int STATE_TRISTATE = 2;
  /**
   * Special state which indicates that the cycle of states isn't initialized yet.
   */
  private final static int STATE_UNKNOWN = -1;
  private final static String CMD_PRESSED = "pressed";
  private final static String CMD_RELEASED = "released";

  //Here we rely on instance of TristateModel to set custom implementation of JCheckBox
  private TristateModel model;

  /**
   * Real constructor doing construction specific for this JCheckBox
   */
  private TristateCheckBox( final String text )
  {
    super( text );

    commonInit();
  }

  private TristateCheckBox()
  {
    /*NOP*/
  }

  /**
   * Real constructor (substitute of constructor in {@link JCheckBox}). Use it to create instance.
   */
  public static TristateCheckBox create( final String text )
  {
    final TristateCheckBox tristateCheckBox = new TristateCheckBox( text );

    // The model is stored in the field before setModel, because getState and the listeners read
    // that field.
    final TristateModel model = new TristateModel( tristateCheckBox );
    model.setState( STATE_DESELECTED );
    tristateCheckBox.model = model;
    tristateCheckBox.setModel( model );
    tristateCheckBox.setFocusable( true );
    return tristateCheckBox;
  }

  /**
   * Special construction for this JCheckBox.
   */
  private void commonInit()
  {
    final LocalBehaviour localbehaviour = new LocalBehaviour();
    super.addMouseListener( localbehaviour );

    final ActionMap map = super.getActionMap();
    map.put( CMD_PRESSED, localbehaviour );
    // Binding the released key to nothing keeps the space bar from toggling a second time.
    map.put( CMD_RELEASED, null );
  }

  /**
   * Outside mouse listeners are dropped so only the one added in commonInit reacts to presses.
   */
  public synchronized void addMouseListener( final MouseListener l )
  {
    //Avoid adding listeners to association of MouseListeners and their behaviors
  }

  public int getState()
  {
    return model.getState();
  }

  public void setState( final int state )
  {
    model.setState( state );
  }

  @SuppressWarnings("unused")
  public void setTristateModel( final TristateModel tristatemodel )
  {
    model = tristatemodel;
  }

  public void setSelected( final boolean select )
  {
    if( select )
      {
        setState( STATE_SELECTED );
      }
    else
      {
        setState( STATE_DESELECTED );
      }

    super.setSelected( select );
  }

  public void setTristateSelectionAllowed( final boolean allow )
  {
    // Reinitialize model's selection cycle:
    model.firstState = STATE_UNKNOWN;
    model.setAllowTristate( allow );
  }

  public boolean isTristate()
  {
    return getState() == STATE_TRISTATE;
  }

  public void setTristate( final boolean tristate )
  {
    if( tristate )
      {
        setState( STATE_TRISTATE );
      }
  }

  /**
   * Customized model to support 3-states logic.
   */
  public static class TristateModel extends DefaultButtonModel
  {
    private final TristateCheckBox checkBox;
    private int firstState;
    private boolean allowTristateSelection;

    public TristateModel( final TristateCheckBox checkBox )
    {
      this.checkBox = checkBox;
      firstState = STATE_UNKNOWN;
    }

    public int getState()
    {
      // selected and armed marks the tristate
      if( isSelected() )
        {
          if( isArmed() )
            {
              return STATE_TRISTATE;
            }
          else
            {
              return STATE_SELECTED;
            }
        }
      else
        {
          return STATE_DESELECTED;
        }
    }

    public void setState( final int state )
    {
      switch( state )
        {
          case STATE_SELECTED:
            setTristateArmed( false );
            setPressed( false );
            setSelected( true );
            // Selected and deselected fire an action event; entering tristate does not.
            fireActionPerformed( new ActionEvent( this, -1, "selected" ) );
            break;
          case STATE_DESELECTED:
            setTristateArmed( false );
            setPressed( false );
            setSelected( false );
            fireActionPerformed( new ActionEvent( this, -1, "deselected" ) );
            break;
          case STATE_TRISTATE:
            if( !allowTristateSelection )
              {
                // Tristate must be allowed first through setTristateSelectionAllowed, or this
                // throws.
                throw new IllegalArgumentException(
                    "Tristate selection not allowed. Please set TristateCheckBox.setAllowTrisate(true); if you want to use tristate selection" );
              }
            setTristateArmed( true );
            setPressed( true );
            setSelected( true );
            break;
          default:
            break;
        }

      // Only the first state after creation or after setTristateSelectionAllowed is kept.
      if( firstState == STATE_UNKNOWN )
        {
          firstState = state;
        }
    }

    public boolean isPressed()
    {
      if( getState() == STATE_TRISTATE )
        {
          return true;
        }
      else
        {
          return super.isPressed();
        }
    }

    public void nextState()
    {
      switch( getState() )
        {
          case STATE_SELECTED:
            setState( STATE_DESELECTED );
            break;
          case STATE_DESELECTED:
            // Cycles selected to deselected to tristate to selected, but only when tristate is
            // allowed and was the first state; otherwise it toggles between selected and
            // deselected.
            if( allowTristateSelection && firstState == STATE_TRISTATE )
              {
                setState( STATE_TRISTATE );
              }
            else
              {
                setState( STATE_SELECTED );
              }
            break;
          case STATE_TRISTATE:
            setState( STATE_SELECTED );
            break;
          default:
            break;
        }
    }

    @SuppressWarnings("unused")
    public void setArmed( final boolean enable )
    {
      /*NOP*/
    }

    public void setEnabled( final boolean enable )
    {
      if( checkBox != null )
        {
          checkBox.setFocusable( enable );
        }

      // The base model unarms on disable, which would turn the tristate into plain selected.
      final boolean tristate = getState() == STATE_TRISTATE;
      super.setEnabled( enable );
      if( tristate )
        {
          setTristateArmed( true );
        }
    }

    /**
     * Sets the armed flag that marks the tristate. Unlike DefaultButtonModel.setArmed, this also
     * works while the model is disabled.
     */
    private void setTristateArmed( final boolean armed )
    {
      if( isArmed() != armed )
        {
          stateMask = armed ? stateMask | ARMED : stateMask & ~ARMED;
          fireStateChanged();
        }
    }

    public void setAllowTristate( final boolean allow )
    {
      allowTristateSelection = allow;
    }
  }

  private class LocalBehaviour extends AbstractAction implements MouseListener
  {
    //Default JCheckBox behaviour only reacts on mouse released.... Tristate
    //Behaviour which tightly couples state of model with armed state requires
    //to change the actual behaviour to nextState() on mouse pressed.
    //Also force focus to actual component to be consistent with default
    //behaviour. Also unbind releasing the space bar.

    public void mousePressed( final MouseEvent evt )
    {
      if( TristateCheckBox.this.isEnabled() )
        {
          grabFocus();
          model.nextState();
        }
    }

    public void actionPerformed( final ActionEvent evt )
    {
      if( TristateCheckBox.this.isEnabled() )
        {
          grabFocus();
          model.nextState();
        }
    }

    @SuppressWarnings("unused")
    public void mouseClicked( final MouseEvent evt )
    {/*NOP*/}

    @SuppressWarnings("unused")
    public void mouseEntered( final MouseEvent evt )
    {/*NOP*/}

    @SuppressWarnings("unused")
    public void mouseExited( final MouseEvent evt )
    {/*NOP*/}

    @SuppressWarnings("unused")
    public void mouseReleased( final MouseEvent evt )
    {/*NOP*/}
  }
}
