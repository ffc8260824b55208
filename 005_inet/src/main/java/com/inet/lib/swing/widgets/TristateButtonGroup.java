/*
 * Button group with an undecided state: entering that state clears the selection, getSelection
 * then returns null, and an action on any member button ends it.
 */
package com.inet.lib.swing.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * Extends the default button group to support 3-states.
 */
public class TristateButtonGroup extends ButtonGroup
    implements TristateComponent
{
  private boolean isTristate = false;

  public boolean isTristate()
  {
    return isTristate;
  }

  public void setTristate( final boolean tristate )
  {
    isTristate = tristate;

    if( isTristate )
      {
        clearSelection();
      }
  }

  public ButtonModel getSelection()
  {
    if( isTristate )
      {
        return null;
      }
    else
      {
        return super.getSelection();
      }
  }

  public void add( final AbstractButton b )
  {
    super.add( b );

    // Leaving the tristate does not restore an earlier selection; the selection made by the
    // clicked button takes over.
    b.addActionListener( new ActionListener()
    {
      public void actionPerformed( final ActionEvent e )
      {
        setTristate( false );
      }
    } );
  }
}
