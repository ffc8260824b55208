package com.inet.lib.search;

import com.inet.lib.core.LibBase;
import com.inet.lib.i18n.Msg;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * A TextField which looks like the "search" TextField from the Mac-appearance.<br>
 * It provides easy access to delete everything from the field because it
 * has a deleteIcon inside.
 */
public class SearchTextField extends JTextField {

    /**
     * If a "key_enter" property changeEvent is fired, the user has pressed the enter-key.<br>
     */
    public static final String KEY_ENTER = "key_enter";
   
    private Icon deleteIcon;
    private MouseInputAdapter mouseHandler;

    /**
     * Creates a new SearchTextField.<br>
     * A deleteIcon is added into the inset of this TextField
     */
    public SearchTextField() {
        deleteIcon = LibBase.getInstance().getIcon("searchdelete.png");
        mouseHandler = new MouseHandler();

        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);

        // Enter notifies listeners first, then moves focus away later so the search label can
        // reappear once the field loses focus.
        addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {}

            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // The old value false and new value true always differ, so every Enter release
                    // fires an event to listeners.
                    firePropertyChange(KEY_ENTER, false, true);
                    // Deferred so focus moves only after the key event and the listeners it
                    // triggered have finished.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                            manager.focusNextComponent();
                        }
                    });
                }
            }

            public void keyPressed(KeyEvent e) {}
        });

        setName("SearchTextField");

        // Repaint on every focus change because the grey label in paint depends on hasFocus().
        addFocusListener(new FocusListener() {

            public void focusLost( FocusEvent e ) {
                repaint();
            }

            public void focusGained( FocusEvent e ) {
                repaint();
            }
        });
        
        // menu shortcut + F focuses the field and selects its text
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit()
        .getMenuShortcutKeyMask());
        // WHEN_IN_FOCUSED_WINDOW lets the shortcut work while any component of the same window has
        // focus.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, "Find");
        getActionMap().put("Find", new AbstractAction() {
            
            public void actionPerformed(ActionEvent arg0) {
                // If the window can't take focus directly, fall back to requestFocus, which may
                // also activate the window.
                if(!SearchTextField.this.requestFocusInWindow()) {
                    SearchTextField.this.requestFocus();
                }
                SearchTextField.this.selectAll();
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // paint deleteIcon
        int x = getWidth() - getInsets().right; // x-location
        // The icon sits in the right inset that getInsets reserves, vertically centred in the
        // field.
        int y = (getHeight() - deleteIcon.getIconHeight()) / 2; // y-location
        // The icon is shown only while there is text to delete and the field is enabled.
        if (isEnabled() && getText().length() > 0) {
            deleteIcon.paintIcon(this, g, x, y);
        }
    }

    @Override
    public void paint(Graphics g) {
        // The label is drawn after super.paint so it lies on top of the painted field and border.
        super.paint(g);

        // paint search-Label
        if ( !hasFocus() && getText().length() == 0) {
            Font font = g.getFont(); // get current font
            font = font.deriveFont(Font.ITALIC); // make italic font
            int height = g.getFontMetrics().getHeight(); // get height of Font

            g.setColor(Color.gray);
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setFont(font);
            // The baseline y is the font height, a close match for a single-line field with the
            // text at the top.
            g.drawString(Msg.getMsg("Search.search"), getInsets().left, height);
        }
    }

    @Override
    public Insets getInsets() {
        // Each call adds the icon width to the right inset, so text, icon position and hit-testing
        // all share this width.
        Insets insets = super.getInsets();

        insets.right += deleteIcon.getIconWidth() + 2; // room for the deleteIcon

        return insets;
    }

    /**
     * returns true, if the point is over the deleteIcon
     * 
     * @param point
     *            Point
     * @return true, if the mouse is over the deleteIcon
     */
    private boolean isOverDeleteIcon( Point point ) {

        // The hit area is the whole right inset strip, border included, at any height.
        return getWidth() - point.x <= getInsets().right;
    }

    // An inner MouseHandler-class used in the Constructor
    private class MouseHandler extends MouseInputAdapter {

        @Override
        public void mouseReleased( MouseEvent event ) {
            // A release over the icon clears the field even when it is empty, since the icon is
            // then hidden but still clickable.
            if (isOverDeleteIcon(event.getPoint())) {
                setText("");
            }
        }

        @Override
        public void mouseMoved( MouseEvent event ) {

            // change cursor
            if (isOverDeleteIcon(event.getPoint())) {
                setCursor(Cursor.getDefaultCursor());
            }
            setCursor(isOverDeleteIcon(event.getPoint()) ? Cursor.getDefaultCursor() : Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        }
    }
}
