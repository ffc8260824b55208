package com.inet.lib.swing;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.TitledBorder;

/**
 * <p>TitledBorder is a Border implementation which renders lines including its title on top of the Border.</p>
 * <ol>
 * LaF specific TitleBorder with a top margin and lines on side.<br>
 * 
 */
public class InetTitledBorder extends TitledBorder
{

    /**
     * Create a TitledBorder with the specified title.
     *
     * @param title  a TitledBorder String
     */
    public InetTitledBorder( String title )
    {
        super( title );
    }


    /**
     * @see javax.swing.border.TitledBorder#getBorderInsets(java.awt.Component)
     */
    @Override
    public Insets getBorderInsets( Component c )
    {
        Insets i = super.getBorderInsets( c );
        // Adds 2 pixels on each side to the TitledBorder insets, leaving the top and bottom as
        // they are.
        i.left += 2;
        i.right += 2;
        return i;
    }


    /**
     * @see javax.swing.border.TitledBorder#getBorderInsets(java.awt.Component, java.awt.Insets)
     */
    @Override
    public Insets getBorderInsets( Component c, Insets orig )
    {
        // Same 2-pixel widening as the one-argument version; both overrides must change together
        // or layouts that use different overloads will disagree.
        Insets i = super.getBorderInsets( c, orig );
        i.left += 2;
        i.right += 2;
        return i;
    }
}
