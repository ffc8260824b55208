/*
 * A Swing check box that passes its constructor arguments straight to JCheckBox and only changes
 * the reported insets, so its content starts at the left edge of its bounds.
 */
package com.inet.lib.swing.widgets;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

public class InetCheckBox extends JCheckBox {

    public InetCheckBox() {
        super();
    }

    public InetCheckBox(Action a) {
        super(a);
    }

    public InetCheckBox(Icon icon, boolean selected) {
        super(icon, selected);
    }

    public InetCheckBox(Icon icon) {
        super(icon);
    }

    public InetCheckBox(String text, boolean selected) {
        super(text, selected);
    }

    public InetCheckBox(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
    }

    public InetCheckBox(String text, Icon icon) {
        super(text, icon);
    }

    public InetCheckBox(String text) {
        super(text);
    }

    /**
     * Builds a new Insets from the superclass result, keeping top, bottom and right but forcing
     * left to 0; for example (2, 4, 3, 5) becomes (2, 0, 3, 5).
     */
    public Insets getInsets() {
        Insets i = super.getInsets();
        // A null result from the superclass is returned unchanged instead of being dereferenced.
        if (i != null)
            return new Insets(i.top, 0, i.bottom, i.right);
        else
            return i;
    }

}
