package com.inet.lib.swing;

import com.inet.lib.util.SwingFunctions;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Helper class used to create Swing Buttons with common properties
 * such as border etc.
 *
 */
public class ButtonFactory
{


    /**
     * One listener is shared by every button this factory decorates, so it must not hold
     * per-button state; it only reads the event source.
     */
    private static MouseAdapter mouseListener = new MouseAdapter()
                                                    {

                                                        public void mouseEntered( MouseEvent ev )
                                                        {
                                                            // The source is always an AbstractButton here
                                                            // because the listener is only added to buttons by
                                                            // this class.
                                                            AbstractButton button = (AbstractButton)ev.getSource();
                                                            // A disabled button gets no rollover border, so
                                                            // hovering over it shows nothing.
                                                            if( button.isEnabled() )
                                                            {
                                                                button.setBorderPainted( true );
                                                            }
                                                        }


                                                        public void mouseExited( MouseEvent ev )
                                                        {
                                                            AbstractButton button = (AbstractButton)ev.getSource();
                                                            // A selected toggle button keeps its border after
                                                            // the mouse leaves, so the border marks the
                                                            // selection as well as the hover.
                                                            if( button instanceof JToggleButton && button.getModel().isSelected() )
                                                            {
                                                                return;
                                                            }
                                                            button.setBorderPainted( false );
                                                        }
                                                    };


    /**
     * Create a toolbar with given orientation. This ToolBar uses a fixed layout, Buttons are always left aligned.
     */
    public static JToolBar createFixedToolBar(int orientation)
    {
        // The anonymous subclass makes every Action added through add(Action) appear as a rollover
        // toggle button instead of a plain button.
        JToolBar toolBar = new JToolBar( orientation )
                               {

                                   @Override
                                   public JButton add( Action a )
                                   {
                                       // A JToggleButton is not a JButton, so the toggle button is
                                       // added and no JButton can be returned.
                                       super.add( ButtonFactory.createToggleButton( a, null ) );
                                       return null;
                                   }
                               };
        // Not floatable, so the toolbar cannot be dragged out and its position stays fixed.
        toolBar.setFloatable( false );
        toolBar.setRollover( true );
        return toolBar;
    }


    /**
     * A Button with the given icon as image.
     * 
     * @param ico the icon as button image
     */
    public static JButton createPlainButton(Icon ico)
    {
        return new JButton( ico );
    }


    /**
     * A Button with the given icon as image.
     * 
     * @param ico the icon as button image
     * @param tooltip tooltip text, or null for no tooltip
     */
    public static JButton createPlainButton(Icon ico, String tooltip)
    {
        JButton button = createPlainButton( ico );
        button.setToolTipText( tooltip );
        return button;
    }


    /** A Button with the given text. */
    public static JButton createPlainButton(String text)
    {
        return new JButton( text );
    }


    /** A Button with the given action. */
    public static JButton createPlainButton(Action action)
    {
        return new JButton( action );
    }


    /**
     * A Button with transparent background and a border painted only on rollover, to look nice within ToolBars.
     * 
     * @param action the actions which actually do the work when the button is clicked
     * @param tooltip tooltip text, or null for no tooltip
     */
    public static JButton createToolBarButton(Action action, String tooltip)
    {
        return createButton( new JButton( action ), tooltip );
    }


    /**
     * A Button with transparent background and a border painted only on rollover, to look nice within ToolBars.
     * 
     * @param action the actions which actually do the work when the button is clicked
     * @param tooltip tooltip text, or null for no tooltip
     */
    public static JButton createToolBarTextButton(Action action, String tooltip)
    {
        return createTextButton( new JButton( action ), tooltip );
    }


    /**
     * A Button with transparent background and a border painted only on rollover, to look nice within ToolBars.
     * 
     * @param text the texts as button image
     * @param tooltip tooltip text, or null for no tooltip
     */
    public static JButton createToolBarButton(String text, String tooltip)
    {
        return createTextButton( new JButton( text ), tooltip );
    }


    /**
     * A Button with transparent background and a border painted only on rollover, to look nice within ToolBars.
     * 
     * @param ico the icon as button image
     * @param tooltip tooltip text, or null for no tooltip
     */
    public static JButton createToolBarButton(Icon ico, String tooltip)
    {
        return createButton( new JButton( ico ), tooltip );
    }


    /**
     * A Button with transparent background and a border painted only on rollover, to look nice within ToolBars.
     * 
     * @param action the actions which actually do the work when the button is clicked
     * @param tooltip tooltip text, or null for no tooltip
     * @param margines the button margin, or null to keep the default
     * @param width fixed width
     * @param height fixed height
     */
    public static JButton createToolBarButton(Action action, String tooltip, Insets margines, int width, int height)
    {
        return createButton( new JButton( action ), tooltip, margines, width, height );
    }


    /**
     * Toolbar default: a 2-pixel margin on every side and a fixed 26 x 26 size.
     */
    private static <T extends AbstractButton> T createButton(T button, String tooltip)
    {
        return createButton( button, tooltip, new Insets( 2, 2, 2, 2 ), 26, 26 );
    }


    /**
     * Shared decoration: the border is hidden until rollover, the background is transparent and
     * the shared listener is added. A null or empty tooltip leaves any tooltip the button already
     * has, such as one from its Action.
     */
    private static <T extends AbstractButton> T createButton(T button, String tooltip, Insets margines, int width,
                                                             int height)
    {
        if( tooltip != null && !tooltip.isEmpty() )
        {
            button.setToolTipText( tooltip );
        }
        // Null margins keep the look-and-feel margin.
        if( margines != null )
        {
            button.setMargin( margines );
        }
        button.setHideActionText( true ); // if an Action is used, be sure that no text is shown on the buttons (only the
                                          // images)
        SwingFunctions.setFixedSize( button, width, height );
        button.setOpaque( false );
        button.setBorderPainted( false );
        button.addMouseListener( mouseListener );
        return button;
    }


    /**
     * Text buttons get the same rollover styling but no fixed size and no hidden action text, so
     * the label is visible and sets the width.
     */
    private static <T extends AbstractButton> T createTextButton(T button, String tooltip)
    {
        if( tooltip != null && !tooltip.isEmpty() )
        {
            button.setToolTipText( tooltip );
        }
        button.setMargin( new Insets( 2, 2, 2, 2 ) );
        button.setOpaque( false );
        button.setBorderPainted( false );
        button.addMouseListener( mouseListener );
        return button;
    }


    /**
     * A Button with transparent background and a border painted only on rollover, to look nice within ToolBars.
     * 
     * @param action the actions which actually do the work when the button is clicked
     * @param tooltip tooltip text, or null for no tooltip
     */
    public static JButton createSmallButton(Action action, String tooltip)
    {
        // Same as a toolbar button but fixed at 16 x 16, for places too small for the 26-pixel
        // size.
        return createButton( new JButton( action ), tooltip, new Insets( 2, 2, 2, 2 ), 16, 16 );
    }


    /**
     * A ToggleButton with one click selection (when another button will be pressed, this one will unselected) border
     * painted on rollover or selection state.
     * 
     * @param action the actions which actually do the work when the button is clicked
     * @param tooltip tooltip text, or null for no tooltip
     */
    public static JToggleButton createToggleButton(Action action, String tooltip)
    {
        // Any change of selection, whether by click, button group or code, also shows or hides the
        // border, so it stays in step with the selected state.
        JToggleButton button = new JToggleButton( action )
                                   {

                                       @Override
                                       public void setSelected( boolean b )
                                       {
                                           super.setSelected( b );
                                           setBorderPainted( b );
                                       }

                                   };
        // Goes through createButton, so this button also gets the fixed 26 x 26 size and the
        // hidden action text.
        return createButton( button, tooltip );
    }


    /**
     * A ToggleButton with one click selection (when another button will be pressed, this one will unselected) border
     * painted on rollover or selection state.
     * 
     * @param ico the icon as button image
     * @param tooltip tooltip text, or null for no tooltip
     */
    public static JToggleButton createToggleButton(Icon ico, String tooltip)
    {
        // This variant does not use createButton, so it keeps its natural size and its margin and
        // sets the tooltip even when it is null.
        JToggleButton button = new JToggleButton( ico )
                                   {

                                       @Override
                                       public void setSelected(boolean b)
                                       {
                                           if( b )
                                           {
                                               // The client property "selected" holds the previous
                                               // selection state. A second selection while already
                                               // selected moves focus to the button; a new
                                               // selection moves focus to the focus cycle root.
                                               if( getClientProperty( "selected" ) != null
                                                   && ((Boolean)getClientProperty( "selected" )).booleanValue() )
                                               {
                                                   requestFocus();
                                               }
                                               else
                                               {
                                                   // Skipped when the button has no focus cycle root
                                                   // ancestor, for example when it is not yet in a window.
                                                   if( getFocusCycleRootAncestor() != null )
                                                   {
                                                       getFocusCycleRootAncestor().requestFocus();
                                                   }
                                               }
                                               // The property is set before super.setSelected, so
                                               // the check above always sees the state from the
                                               // previous call.
                                               putClientProperty( "selected", Boolean.TRUE );
                                           }
                                           else
                                           {
                                               putClientProperty( "selected", Boolean.FALSE );
                                           }

                                           super.setSelected( b );
                                           setBorderPainted( b );
                                       }

                                   };
        button.setOpaque( false );
        button.setBorderPainted( false );
        button.addMouseListener( mouseListener );
        button.setToolTipText( tooltip );
        return button;
    }


    /**
     * A Button with transparent background and a border painted only on rollover, to look nice within ToolBars.
     * 
     * @param invocationButton
     * @param selectionButton
     */
    public static void createDropDownButton(final JButton invocationButton, final JButton selectionButton)
    {
        // The invocation button has no right margin and the selection button no left margin, so
        // the two sit together as one control.
        createButton( invocationButton, null, new Insets( 2, 2, 2, 0 ), 26, 26 );

        selectionButton.setHideActionText( true ); // if an Action is used, be sure that no text is shown on the buttons
                                                   // (only the images)
        selectionButton.setMargin( new Insets( 2, 0, 2, 2 ) );
        selectionButton.setOpaque( false );
        selectionButton.setBorderPainted( false );
        // A listener of its own so that hovering over the arrow part also lights the main button
        // and puts it in rollover, and the pair looks like one button.
        selectionButton.addMouseListener( new MouseAdapter()
        {

            public void mouseEntered( MouseEvent ev )
            {
                AbstractButton button = (AbstractButton)ev.getSource();
                if( button.isEnabled() )
                {
                    button.setBorderPainted( true );
                }
                if( invocationButton.isEnabled() )
                {
                    invocationButton.setBorderPainted( true );
                    invocationButton.getModel().setRollover( true );
                }
            }


            public void mouseExited( MouseEvent ev )
            {
                AbstractButton button = (AbstractButton)ev.getSource();
                // Leaving clears both borders and the main button's rollover, even when the mouse
                // moves straight onto the main button; that button's own listener then paints it
                // again.
                button.setBorderPainted( false );
                invocationButton.setBorderPainted( false );
                invocationButton.getModel().setRollover( false );
            }
        } );
    }

}
