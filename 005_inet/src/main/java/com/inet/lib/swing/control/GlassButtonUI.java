package com.inet.lib.swing.control;

import com.inet.lib.swing.InetLookAndFeel;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * GlassButtonUI is a variant of BasicButtonUI, adding hooks into the painting
 * of a button.
 * <p>
 * Subclasses should extend this class if they wish to change the layout
 * properties of {@link #paint}, or override {@link #paintText} to change
 * attributes such as the background.
 */
public class GlassButtonUI extends BasicButtonUI {
    /** Shared instance returned by createUI. */
    private static GlassButtonUI instance = null;

    /**
     * Default Constructor.
     * 
     * @param c component that is using this ui delegate.
     */
    public GlassButtonUI( JComponent c ) {

    }

    /**
     * Install the UI defaults for the given AbstractButton. All installed
     * values are uninstalled when the button's ui delegate changes or the
     * button is removed from its parent.
     * <p>
     * This method sets the button's requestFocusEnabled property, creates the
     * default listener instances, and initializes the text and icon gaps.
     * 
     * @param b button to install ui for
     */
    protected void installDefaults( AbstractButton b ) {
        super.installDefaults( b );
    }

    /**
     * Returns the shared instance of GlassButtonUI, creating it if necessary.
     * 
     * @param b button to get or create a new view
     * @return the shared GlassButtonUI
     */
    public static ComponentUI createUI( JComponent b ) {
        // One UI instance is shared by all buttons, so it must hold no state for any single
        // button. Creation is not synchronized and is expected on the event thread.
        if( instance == null ) {
            instance = new GlassButtonUI( b );
        }

        return instance;
    }

    /**
     * If the button is opaque and not inside a tool bar, this paints its
     * background gradient when the content area is filled; a button inside a
     * tool bar is made non-opaque. Then the button is painted.
     * 
     * @param g graphics to paint with
     * @param c button to paint background for
     */
    public void update( Graphics g, JComponent c ) {
        if( c.isOpaque() ) {
            AbstractButton b = (AbstractButton)c;
            AbstractButton b2 = (AbstractButton)c;
            Container parent = b.getParent();
            // A button counts as part of a tool bar when its parent, or its parent's parent, is a
            // JToolBar.
            boolean toolbar = parent != null
                              && (parent instanceof JToolBar || parent.getParent() instanceof JToolBar) ? true : false;

            if( toolbar ) {
                // The flag is changed on the component itself, so a tool bar button stays
                // non-opaque on later paints too.
                c.setOpaque( false );
            } else if( b2.isContentAreaFilled() ) {
                InetLookAndFeel.paintGradient( g, InetLookAndFeel.ILNF_BUTTON_COLOR, 0, 0, c.getWidth(), c.getHeight() );
            }
        }

        paint( g, c );
    }

    /**
     * Paint the button as specified.
     * 
     * @param g graphics to paint with
     * @param c button to paint
     */
    public void paint( Graphics g, JComponent c ) {
        AbstractButton b = (AbstractButton)c;
        ButtonModel model = b.getModel();
        Rectangle viewRect = new Rectangle();
        Rectangle iconRect = new Rectangle();
        Rectangle textRect = new Rectangle();
        Object htmlView = null;
        FontMetrics fm = g.getFontMetrics();
        Insets i = c.getInsets();

        viewRect.x = i.left;
        viewRect.y = i.top;
        // The view area is the button size minus its insets. For example, width 100 with left and
        // right insets of 4 gives a width of 92 starting at x=4.
        viewRect.width = b.getWidth() - (i.right + viewRect.x);
        viewRect.height = b.getHeight() - (i.bottom + viewRect.y);
        textRect.height = 0;
        textRect.width = 0;
        textRect.y = 0;
        textRect.x = textRect.y;
        iconRect.height = 0;
        iconRect.width = 0;
        iconRect.y = 0;
        iconRect.x = iconRect.y;

        g.setFont( c.getFont() );

        String text = SwingUtilities.layoutCompoundLabel( c, fm, b.getText(), b.getIcon(), b.getVerticalAlignment(),
                                                          b.getHorizontalAlignment(), b.getVerticalTextPosition(),
                                                          b.getHorizontalTextPosition(), viewRect, iconRect, textRect,
                                                          b.getText() == null ? 0 : b.getIconTextGap() );

        // The text shift is reset, so pressed text is not shifted in this UI.
        clearTextShiftOffset();

        // draw the button
        if( b.isEnabled() ) {
            if( b.isFocusPainted() && b.hasFocus() ) {
                InetLookAndFeel.paintGradient( g, InetLookAndFeel.ILNF_BUTTON_FOCUSED_COLOR, 0, 0, c.getWidth(), c
                    .getHeight() );
            }
            if( model.isRollover() ) {
                InetLookAndFeel.paintGradient( g, InetLookAndFeel.ILNF_BUTTON_ROLLOVER_COLOR, 0, 0, c.getWidth(), c
                    .getHeight() );
            }
            if( (model.isArmed() && model.isPressed()) || model.isSelected() ) {
                InetLookAndFeel.paintGradient( g, InetLookAndFeel.ILNF_BUTTON_PRESSED_COLOR, 0, 0, c.getWidth(), c
                    .getHeight() );
            }
        } else {
            InetLookAndFeel.paintGradient( g, InetLookAndFeel.ILNF_BUTTON_DISABLED_COLOR, 0, 0, c.getWidth(), c
                .getHeight() );
        }

        if( b.getIcon() != null ) {
            paintIcon( g, c, iconRect );
        }

        if( text != null && !text.equals( "" ) ) {
            // HTML text is painted through the View stored by BasicHTML rather than through
            // paintText.
            if( (htmlView = c.getClientProperty( BasicHTML.propertyKey )) != null ) {
                ((View)htmlView).paint( g, textRect );
            } else {
                paintText( g, b, textRect, text );
            }

        }
    }
}
