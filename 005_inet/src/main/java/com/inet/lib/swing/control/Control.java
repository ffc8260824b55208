package com.inet.lib.swing.control;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * This interface contains all functionality of an ordinary control and is used
 * for displaying on the interface. The most relevant elements of the
 * interfaces are the build-in buttons <code>commit()</code>,
 * <code>verify()</code>, <code>rollback()</code> and
 * <code>cleanUp()</code>.
 */
public interface Control
{
    /**
     * Supported by {@link #getButtons()}: this control use the OK button.
     */
    public static final int BUTTON_OK = 1;

    /**
     * Supported by {@link #getButtons()}: this control use the Cancel button.
     */
    public static final int BUTTON_CANCEL = 2;

    /**
     * Supported by {@link #getButtons()}: this control use the Help button.
     */
    public static final int BUTTON_HELP = 4;

    /**
     * Supported by {@link #getButtons()}: this control use the Apply button.
     */
    public static final int BUTTON_APPLY = 8;

    /**
     * Supported by {@link #getButtons()}: this control use OK, Cancel and Help
     * button.
     */
    public static final int BUTTON_DEFAULT = BUTTON_OK | BUTTON_CANCEL | BUTTON_HELP;

    /**
     * constant to avoid null checks in applications.
     */
    public static final Action[] NO_ACTION = new Action[0];

    /**
     * Accepts user data, i.e. closes a dialog.
     * This method is called if the method getButtons() of the control
     * returns BUTTON_OK.
     */
    public void commit();

    /**
     * The control has to reset all modified user data to the original value. 
     * This method is called if the method getButtons() of the control
     * returns BUTTON_CANCEL.
     */
    public void rollback();

    /**
     * Applies the user data without closing the dialog.
     * This method is called if the method getButtons() of the control
     * returns BUTTON_APPLY.
     */
    public void apply();

    /**
     * The control shows the help for itself.
     * This method is called if the method getButtons() of the control
     * returns BUTTON_HELP.
     *
     * @return help instructions
     */
    public String help();

    /**
     * Verify the data of this control.
     *
     * @return returns a message, if the data is not valid or null
     */
    public Message verify( boolean queryThread );

    /**
     * Name in tab bar.
     * 
     * @return control name
     */
    public String getName();

    /**
     * Required buttons. This determines which buttons the Container of this
     * control has to display.
     * <p>
     * If the Container does not use buttons, this function can return 0.
     * </p>
     *
     * @return any combination from {@link #BUTTON_OK BUTTON_OK},
     *         {@link #BUTTON_CANCEL BUTTON_CANCEL} and
     *         {@link #BUTTON_HELP BUTTON_HELP}
     */
    public int getButtons();

    /**
     * Additional actions of this control, shown as buttons in the button bar.
     * 
     * @return the list, or null.
     */
    public Action[] getAdditionalActions();

    /**
     * This informs the implemented class that revalidating must take place.
     * The container of this control can call this method, before the method
     * {@link #commit()} is called.
     */
    public void requestVerify();

    /**
     * Used to clean elements which are saved for fast access.
     */
    public void cleanUp();

    /**
     * Get user visible icon of this control
     * 
     * @return icon or null, if no icon is there
     */
    public Icon getIcon();

    /**
     * A short description about this control
     * 
     * @return tooltip or html or null
     */
    public String getDescription();

    /**
     * Inform me then a property was changed. The behavior depends on the
     * implementing class.
     * 
     * @param pcl listener
     */
    public void addPropertyChangeListener( PropertyChangeListener pcl );

    /**
     * Provide a way to deregister the current PropertyChangeListener
     * 
     * @param pcl listener
     */
    public void removePropertyChangeListener( PropertyChangeListener pcl );

    /**
     * Set availability
     * 
     * @param enabled true, support user input
     */
    public void setControlEnabled( boolean enabled );

    /**
     * Is user allowed to enter input for this control
     * 
     * @return true user can enter input, otherwise false
     */
    public boolean isControlEnabled();

    /**
     * Used to inform this control, that it is selected now to focus the most
     * important component.
     */
    public void select();
}
