package com.inet.lib.swing.dialog;

import com.inet.lib.core.LibBase;
import com.inet.lib.core.LogHandler;
import com.inet.lib.swing.InetTitlePanel;
import com.inet.lib.swing.widgets.StatusLine;
import com.inet.lib.util.SwingFunctions;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 *  This is a base class for single, simple dialog boxes.
 *  The basic dialog only includes an inet title panel and a row of buttons.
 */
public abstract class AbstractDialog extends JDialog {
    /* minimum panel dimensions */
    private static final int MIN_WIDTH = 400 + 160;
    /**
     * The content pane is raised to at least 560 by 440 pixels before packing. A larger preferred
     * size from the content is kept as is.
     */
    private static final int MIN_HEIGHT = 400 + 40;

    private LocalBehaviour localbehaviour;
    private String property;

    private InetTitlePanel toppanel;
    private JPanel buttonpanel;
    private JPanel controlpanel;
    /**
     * Kept in creation order. Indices into this array are the indices passed to handleButtonPress
     * and accepted by getButton.
     */
    private JButton buttons[];
    /**
     * Stroke i triggers buttons[i]. The array may be null or contain null entries, which register
     * nothing.
     */
    private KeyStroke strokes[];
    private LogHandler loghandler;

    private boolean topenabled;
    private Icon defaulticon;

    /**
     *  This methods creates an abstract dialog with a certain title and
     *  the given owning dialog. The behaviour of the dialog is modal. To determine
     *  a certain property key you can either pass a non <code>null</code>
     *  string value or the default property key of this dialog will be
     *  the current class name of this object.
     *  @param  title       is the displayed title of the dialog.
     *  @param  owner       is the dialog owning this dialog window.
     *  @param  description is an icon being displayed in the top panel or <code>null</code>.
     */
    public AbstractDialog(String title, Dialog owner, Icon description) {
        this(title, owner, null, description);
    }

    /**
     *  This methods creates an abstract dialog with a certain title and
     *  the given owning dialog. The behaviour of the dialog is modal. To determine
     *  a certain property key you can either pass a non <code>null</code>
     *  string value or the default property key of this dialog will be
     *  the current class name of this object.
     *  @param  title       is the displayed title of the dialog.
     *  @param  owner       is the dialog owning this dialog window.
     *  @param  propkey     is the unique property key determining the size of this dialog.
     *  @param  description is an icon being displayed in the top panel or <code>null</code>.
     */
    public AbstractDialog(String title, Dialog owner, String propkey, Icon description) {
        super(owner, true);

        initAttributes(title, (Window)owner, propkey, description);
        // setupGUI calls createButtons and createKeyStrokes inside this constructor. That happens
        // before any subclass field initializer or constructor body runs, so overrides must not
        // depend on subclass state.
        setupGUI();
    }

    /**
     *  This methods creates an abstract dialog with a certain title and
     *  the given owning frame. The behaviour of the dialog is modal. To determine
     *  a certain property key you can either pass a non <code>null</code>
     *  string value or the default property key of this dialog will be
     *  the current class name of this object.
     *  @param  title       is the displayed title of the dialog.
     *  @param  owner       is the frame owning this dialog window.
     *  @param  description is an icon being displayed in the top panel or <code>null</code>.
     */
    public AbstractDialog(String title, Frame owner, Icon description) {
        this(title, owner, null, description);
    }

    /**
     *  This methods creates an abstract dialog with a certain title and
     *  the given owning frame. The behaviour of the dialog is modal. To determine
     *  a certain property key you can either pass a non <code>null</code>
     *  string value or the default property key of this dialog will be
    *  the current class name of this object.
     *  @param  title       is the displayed title of the dialog.
     *  @param  owner       is the frame owning this dialog window.
     *  @param  propkey     is the unique property key determining the size of this dialog.
     *  @param  description is an icon being displayed in the top panel or <code>null</code>.
     */
    public AbstractDialog(String title, Frame owner, String propkey, Icon description) {
        super(owner, true);

        initAttributes(title, (Window)owner, propkey, description);
        setupGUI();
    }

    /**
     * A null or empty title leaves the JDialog title untouched. A null or empty key falls back to
     * the runtime class name, so each subclass gets its own key.
     */
    private void initAttributes(String title, Window owner, String propkey, Icon description) {
        property      = propkey;
        defaulticon   = description;
        loghandler    = null;
        localbehaviour = new LocalBehaviour();

        topenabled = true;
        if (title != null && title.length() > 0)
            setTitle(title);
        if (property == null || property.length() == 0)
            property = getClass().getName();
    }

    private void setupGUI() {
        toppanel = new InetTitlePanel("", "", defaulticon);

        controlpanel = new JPanel(new BorderLayout(0, 0));
        buttons = createButtons();
        strokes = createKeyStrokes();
        // One row with one equal-width cell per button and 10 pixel gaps between cells.
        buttonpanel = new JPanel(new GridLayout(1, buttons.length, 10, 0));
        buttonpanel.setBorder(SwingFunctions.createEmptyBorder());
        controlpanel.setBorder(SwingFunctions.createEmptyBorder());

        // Only a copy is sorted. The on-screen order may change, but buttons keeps creation order,
        // which every index relies on.
        JButton sortarray[] = new JButton[buttons.length];
        System.arraycopy(buttons, 0, sortarray, 0, buttons.length);
        SwingFunctions.sortButtons(sortarray);
        for (int i=0; i<sortarray.length; i++)
            buttonpanel.add(sortarray[i]);

        for (int i=0; i<buttons.length; i++)
            buttons[i].addActionListener(localbehaviour);

        // The stroke index is sent as the action command string, for example "1" for the second
        // stroke, and LocalBehaviour parses it back. A stroke without a matching button throws
        // there. WHEN_IN_FOCUSED_WINDOW fires wherever focus is inside the dialog.
        if (strokes != null)
            for (int i=0; i<strokes.length; i++)
                if (strokes[i] != null)
                    controlpanel.registerKeyboardAction(localbehaviour, String.valueOf(i), strokes[i], JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Log messages go to the status line when a subclass supplies one, otherwise to the global
        // log handler.
        StatusLine statusline = createStatusLine();
        if (statusline != null)
            loghandler = statusline;
        else loghandler = LibBase.getInstance().getLogHandler();

        JPanel buttonrow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        buttonrow.add(new JPanel());
        buttonrow.add(buttonpanel);
        buttonrow.setBorder(SwingFunctions.createSideBorder(0));

        // Without a status line the button row is the whole bottom area. With one, the two are
        // stacked vertically with the buttons on top.
        JPanel bottompanel = buttonrow;
        if (statusline != null) {
            bottompanel = new JPanel();

            bottompanel.setLayout(new BoxLayout(bottompanel, BoxLayout.Y_AXIS));
            bottompanel.add(buttonrow);
            bottompanel.add(statusline);
            statusline.setBorder(SwingFunctions.createSideBorder(0));
        }

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toppanel, BorderLayout.NORTH);
        getContentPane().add(controlpanel, BorderLayout.CENTER);
        getContentPane().add(bottompanel, BorderLayout.SOUTH);

        // Must run before pack, so that pack sizes the window from the enlarged preferred size.
        assureDimension((JComponent)getContentPane(), MIN_WIDTH, MIN_HEIGHT);
        // pack and center the window
        pack();
        SwingFunctions.centerWindow(this);

        validate();
        // Closing the window only calls shutdown, which subclasses may override so that dispose is
        // not called.
        addWindowListener(localbehaviour);
    }

    /**
     * Raises each preferred dimension to the minimum and never lowers it. A minimum of zero or
     * less leaves that dimension alone. For example, 300x500 with minimums 560x440 gives 560x500.
     */
    private void assureDimension(JComponent component, int minwidth, int minheight) {
        Dimension size = component.getPreferredSize();
        if (minwidth > 0)
            size.width = Math.max(size.width, minwidth);
        if (minheight > 0)
            size.height = Math.max(size.height, minheight);
        component.setPreferredSize(size);
        component.setSize(size);
    }

    /**
     *  This methods determines if the top panel of this dialog is enabled.
     *  @return <code>true</code>   if the top panel is shown, <code>false</code> otherwise.
     */
    public boolean isTopPanelEnabled() {
        return topenabled;
    }

    /**
     *  This methods enabled or disables the top panel of this dialog.
     *  @param  enable  is <code>true</code> to enabled the top panel or <code>false</code> to disable it.
     */
    public void setTopPanelEnabled(boolean enable) {
        // remove and add on a JDialog go to its content pane. The guard keeps the panel from being
        // removed or added twice.
        if (topenabled != enable) {
            if (topenabled)
                remove(toppanel);

            topenabled = enable;
            if (topenabled)
                add(toppanel, BorderLayout.NORTH);
        }
    }

    /**
     *  This method creates a status line to display and handle log messages
     *  which can be handled by the status line and not only as dialog message as
     *  indicated by the <code>getLogHandler</code> method.
     *  To disable the status line simply return <code>null</code> here.
     *  @return a new status line or <code>null</code> to disable the status line.
     */
    protected StatusLine createStatusLine() {
        return null;
    }

    /**
     *  This method returns a log handler to be used to pass problem specific
     *  log messages to.
     *  @return a log handler capable of handling log messages.
     */
    public LogHandler getLogHandler() {
        return loghandler;
    }

    /**
     *  This methods sets the description which is being shown in the top panel.
     *  @param  icon  is the new icon to be shown. The default is used if <code>null</code>.
     *  @param  title is the title placed in the top panel.
     *  @param  text  is the text placed in the top panel below the title line.
     */
    public void setDescription(Icon icon, String title, String text) {
        // A null text becomes empty, while the title is passed on unchanged.
        if (icon == null)
            icon = defaulticon;
        if (text == null)
            text = "";
        toppanel.setIcon(icon);
        toppanel.setDescription(text);
        toppanel.setTitle(title);
    }

    /**
     *  This method has to be implemented by deriving classes. In this method
     *  you have to create an array of buttons instances which are shown
     *  in the control panel of this dialog box. The array has to contain at least
     *  one button. These buttons should not be added to an extra panel or its parent as
     *  they will be located in the control panel automatically.
     *  This method will be called during the initialisation process in the
     *  creations of the GUI elements of this dialog.
     *  After the method is called any further access to the buttons has to be done by
     *  using the <code>getButton</code> method.
     *  @return an array of button objects.
     */
    protected abstract JButton []createButtons();

    /**
     *  This method can be overwritten by deriving classes to add certain keyboard
     *  interactions. The index of the keystrokes determine the button they are
     *  connected to. So return an array of same size to <code>createButtons</code> method
     *  all positions of the newly created buttons.
     *  @return an array of keystroke objects corresponding to buttons created in <code>createButtons</code>.
     */
    protected KeyStroke []createKeyStrokes() {
        return null;
    }

    /**
     *  @param  index is the zero based index of the button to be accessed. The button
     *                index corresponds to the position of the button created in the list
     *                of buttons created in <code>createButtons</code>.
     */
    protected JButton getButton(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside the array returned by
        // createButtons.
        return buttons[index];
    }

    /**
     *  This method is called by components of the control panel notifying
     *  an event. It is expected that the implementation of this method
     *  will decide which button has been pressed and reacting with appropriate
     *  actions. The call of this method is a subtask of an event and therefore uniquely
     *  queued in the following way:
     *  <ul>
     *     <li>handleButtonPressed (1)</li>
     *     <li>handleButtonPressed (2)</li>
     *     <li>handleButtonPressed (3)</li>
     *     <li>...</li>
     *     <li>handleButtonPressed (0)</li>
     *  </ul>
     *  @param  index   is the zero based index of the button which has been pressed. The button
     *                  index corresponds to the position of the button created in the list
     *                  of buttons created in <code>createButtons</code>.
     */
    protected abstract void handleButtonPress(int index);

    /**
     *  This method returns the container holding the control elements of this dialog.
     *  @return the container holding the control elements of this dialog.
     */
    protected JPanel getControlsPanel() {
        return controlpanel;
    }

    /**
     *  This method is called by a window listener when this dialog is closed.
     *  To just close the dialog the <code>dispose</code> method should be called.
     *  An undefined behaviour results in not disposing the dialog after returning.
     *  By default the dialog is just disposed.
     */
    protected void shutdown() {
        dispose();
    }

    /**
     * This method disposes this window, releasing all of its
     * systems resources. Components contained in this window will be
     * recursively disposed.
     * In general, clients should manually dispose any <code>Window</code> they have
     * created, and should not rely on finalization. A <code>Window</code> must be disposed
     * in order to be garbage collected.
     */
    public void dispose() {
        super.dispose();
    }

    /************************************************************************************************************************
     * A LOCAL <CODE>ActionListener</CODE> TO FIRE AN EVENT TO EACH MEMBER OF THE QUEUE.
     ***********************************************************************************************************************/
    private class LocalBehaviour extends WindowAdapter implements ActionListener, Runnable {
        /**
         * Indices wait here until run drains them on the event dispatch thread, in arrival order.
         */
        private Vector indexqueue;

        /**
         *  This methods creates a local behaviour with an empty index queue.
         */
        public LocalBehaviour() {
            indexqueue = new Vector();
        }

        /**
         *  This method is called by any button or the panel.
         *  @param  evt     is the event signalling the action.
         */
        public void actionPerformed(ActionEvent evt) {
            Object obj = evt.getSource();

            // if the source of the event is not the control panel it is one of the buttons
            if (obj != controlpanel) {
                // we need to find the button index to queue the event index
                for (int i=0; i<buttons.length; i++) {
                    if (obj == buttons[i]) {
                        indexqueue.add(new Integer(i));
                        // Each queued index schedules its own run. Later runs may find the queue
                        // already drained and then do nothing.
                        SwingUtilities.invokeLater(this);
                        break;
                    }
                }
            } else {
                // Keystroke path, where the action command is the stroke index. A disabled button
                // never sends a click, but a keystroke arrives regardless, so the enabled state is
                // checked here.
                Integer index = new Integer(evt.getActionCommand());
                if (buttons[index.intValue()].isEnabled()) {
                    indexqueue.add(index);
                    SwingUtilities.invokeLater(this);
                }
            }
        }

        /**
         *  This method processes the queued button indices on the event dispatch thread.
         */
        public synchronized void run() {
            // A throwing handler prints its stack trace, and the remaining queued indices still
            // run.
            while (!indexqueue.isEmpty()) {
                Integer index = (Integer)indexqueue.remove(0);
                try {
                    handleButtonPress(index.intValue());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        /**
         *  This events handles cancels from closing the window itself
         *  @param  evt     is the event signalling the action.
         */
        public void windowClosing(WindowEvent evt) {
            shutdown();
        }
    }
}
