package com.inet.lib.swing.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * The ControlManager handles the communication between the Controls and a ControlDialog. It also has a set of Controls
 * and fires if they should be shown.
 */
public abstract class ControlManager
    implements PropertyChangeListener
{

    /**
     * Corresponding action: changed the control on view. newValue: Control or name of the control
     */
    public static final String PROPERTY_SELECTED = "SELECTED"; //$NON-NLS-1$

    /**
     * Corresponding action: update status message. newValue: String or {@link Message}
     */
    public static final String PROPERTY_STATUS = "STATUS"; //$NON-NLS-1$

    /**
     * Corresponding action: close ControlDialog. newValue: {@link #VALUE_FIRE}.
     */
    public static final String PROPERTY_CLOSE = "CLOSE"; //$NON-NLS-1$

    /**
     * Corresponding action: add the control. newValue: Control or name of the control
     */
    public static final String PROPERTY_ADD = "ADD"; //$NON-NLS-1$

    /**
     * Corresponding action: remove the control. newValue: Control or name of the control
     */
    public static final String PROPERTY_REMOVE = "REMOVE"; //$NON-NLS-1$

    /**
     * Corresponding action: enable/disable commit. newValue: {@link #VALUE_FIRE}, {@link #VALUE_ENABLE} or
     * {@link #VALUE_DISABLE}
     */
    public static final String PROPERTY_COMMIT = "COMMIT"; //$NON-NLS-1$

    /**
     * Corresponding action: enable/disable rollback. newValue: {@link #VALUE_FIRE}, {@link #VALUE_ENABLE} or
     * {@link #VALUE_DISABLE}
     */
    public static final String PROPERTY_ROLLBACK = "ROLLBACK"; //$NON-NLS-1$

    /**
     * Corresponding action: fire a verify action. newValue: the Control to verify or null
     */
    public static final String PROPERTY_VERIFY = "VERIFY"; //$NON-NLS-1$

    /**
     * Corresponding action: show a help dialog. newValue: {@link #VALUE_FIRE}
     */
    public static final String PROPERTY_HELP = "HELP"; //$NON-NLS-1$

    /**
     * Corresponding action: fire an apply. newValue: {@link #VALUE_FIRE}
     */
    public static final String PROPERTY_APPLY = "APPLY"; //$NON-NLS-1$

    /**
     * Corresponding action: enable Control. newValue: {@link Control} or name of the control, oldValue: Boolean
     */
    public static final String PROPERTY_ENABLE = "ENABLE"; //$NON-NLS-1$

    /** fire an action/event. */
    public static final String VALUE_FIRE = "FIRE"; //$NON-NLS-1$

    /** enable an action/event. */
    public static final String VALUE_ENABLE = "ENABLE"; //$NON-NLS-1$

    /** disable an action/event. */
    public static final String VALUE_DISABLE = "DISABLE"; //$NON-NLS-1$

    /** this control managers {@link Control}s **/
    private ArrayList<Control> controls = new ArrayList<Control>();

    /** the current selected index of {@link Control}s **/
    private int selected = -1;

    /** dispatcher to all registered {@link PropertyChangeListener}s **/
    private PropertyChangeSupport properties = new PropertyChangeSupport( this );

    /**
     * constructor for a ControlManager
     */
    protected ControlManager()
    {
        // nothing to do
    }

    /**
     * constructor for a ControlManager
     * 
     * @param controls the array of {@link Control}s
     */
    protected ControlManager( Control[] controls )
    {
        // ensure that a PropertyChangeListener is added and set the selected state for index zero
        for( int i = 0; i < controls.length; i++ )
        {
            // Each control gets the manager as a listener. No events are fired, since nothing can
            // be listening yet.
            addSilent( controls[i] );
        }
        // The first control is marked selected without calling its select(). The no-argument
        // constructor leaves the selection at -1 instead.
        selected = 0;
    }

    /**
     * Get the number of Controls.
     * 
     * @return Number of Controls
     */
    public final int getControlCount()
    {
        return controls.size();
    }

    /**
     * Get a control with given index.
     * 
     * @param index Index of Control to get
     * @return the Control
     */
    public final Control getControl( int index )
    {
        // An index outside 0..getControlCount()-1 throws IndexOutOfBoundsException.
        return controls.get( index );
    }

    /**
     * Get a Control with given name (see {@link Control#getName()}). An {@link Initializable} control is initialized.
     * 
     * @param name Name of Control to get
     * @return the Control, null if the name is not found
     */
    public final Control getControl( String name )
    {
        // Controls are matched by getName(), which must not be null, and the first match wins. An
        // Initializable control gets init() on every lookup by name, so init() has to tolerate
        // repeated calls.
        for( int i = 0; i < getControlCount(); i++ )
        {
            Control control = getControl( i );
            if( control.getName().equals( name ) )
            {
                if( control instanceof Initializable )
                {
                    ((Initializable)control).init();
                }
                return control;
            }
        }
        return null;
    }

    /**
     * Get the control index the given control is.
     * 
     * @param control Control to get the index from
     * @return Index, -1 if Control is not part of ControlManager!
     */
    public final int indexOf( Control control )
    {
        return controls.indexOf( control );
    }

    /**
     * Check if the given control is known.
     * 
     * @param control Control to check
     * @return true, if Control is part of this Manager
     */
    public final boolean contains( Control control )
    {
        return indexOf( control ) != -1;
    }

    /**
     * Get the selected control in the Dialog.
     * 
     * @return the selected Control, null if none selected
     */
    public final Control getSelected()
    {
        // -1 means that no control is selected.
        if( selected == -1 )
        {
            return null;
        }
        return getControl( selected );
    }

    /**
     * Set the selected control for the Dialog.
     * 
     * @param control Control to select (this will call {@link Control#select()} on the newly selected Control).
     */
    public final void setSelected( Control control )
    {
        // A control that is not managed is ignored, with no select() and no event. The index is
        // stored before select() and the event, so listeners already see the new control through
        // getSelected().
        int newIndex = controls.indexOf( control );
        if( newIndex != -1 )
        {
            selected = newIndex;
            control.select();
            firePropertyChange( PROPERTY_SELECTED, control );
        }
    }

    /**
     * Add a Control to the ControlManager without firing an event.
     * 
     * @param control Control to add
     */
    protected final void addSilent( Control control )
    {
        addSilent( controls.size(), control );
    }

    /**
     * Add a Control to the ControlManager without firing an event.
     * 
     * @param index the index of the {@link Control}
     * @param control Control to add
     */
    protected final void addSilent( int index, Control control )
    {
        // The index must be in 0..getControlCount(). The selected index is not changed here.
        controls.add( index, control );
        control.addPropertyChangeListener( this );
    }

    /**
     * Remove a Control from the ControlManager without firing an event.
     * 
     * @param control Control to remove
     * @return the removed control, null if nothing was removed
     */
    protected final Control removeSilent( Control control )
    {
        // Removal uses equals() and drops only the first match. The listener is detached only when
        // something was actually removed.
        int index = controls.indexOf( control );
        if( index != -1 )
        {
            controls.remove( index );
            if( index < selected )
            {
                selected--;
            }
            else if( index == selected )
            {
                selected = -1;
            }
            control.removePropertyChangeListener( this );
            return control;
        }
        return null;
    }

    /**
     * Add a Control to the ControlManager. If the Control is already present, this will do nothing.
     * 
     * @param control Control to add
     */
    public final void add( Control control )
    {
        // The duplicate check keeps the manager from being registered twice as a listener of the
        // same control.
        if( indexOf( control ) != -1 )
            return;
        addSilent( control );
        firePropertyChange( PROPERTY_ADD, control );
    }

    /**
     * Add a Control to the ControlManager. If the Control is already present, this will do nothing.
     * 
     * @param index The index at which the Control should be added
     * @param control Control to add
     */
    public final void add( int index, Control control )
    {
        if( indexOf( control ) != -1 )
            return;
        addSilent( index, control );
        // The insert index travels as the event's old value.
        firePropertyChange( PROPERTY_ADD, control, new Integer( index ) );
    }

    /**
     * Remove a Control from the ControlManager.
     * 
     * @param control Control to remove
     * @return the removed control, null if nothing was removed
     */
    public final Control remove( Control control )
    {
        if( indexOf( control ) == -1 )
            return null;
        // The REMOVE event fires in finally, after the control is already gone from the list, even
        // if removal throws.
        try
        {
            return removeSilent( control );
        }
        finally
        {
            firePropertyChange( PROPERTY_REMOVE, control );
        }
    }

    /**
     * add a {@link PropertyChangeListener}
     * 
     * @param listener {@link PropertyChangeListener} to add
     */
    public final void addPropertyChangeListener( PropertyChangeListener listener )
    {
        properties.addPropertyChangeListener( listener );
    }

    /**
     * remove a {@link PropertyChangeListener}
     * 
     * @param listener {@link PropertyChangeListener} to remove
     */
    public final void removePropertyChangeListener( PropertyChangeListener listener )
    {
        properties.removePropertyChangeListener( listener );
    }

    /**
     * Remove all listener references to avoid memory leaks.
     */
    public void removeAllListenerReferences()
    {
        // Listeners are removed from a snapshot array, so the loop does not touch the live list
        // while changing it.
        PropertyChangeListener[] listenerArray = properties.getPropertyChangeListeners();
        for( PropertyChangeListener listener : listenerArray )
        {
            properties.removePropertyChangeListener( listener );
        }
        for( Control control : controls )
        {
            control.removePropertyChangeListener( this );
        }
        controls.clear();
    }

    /**
     * patch the value of the string against the control, if the property change event uses the constants
     * {@link #PROPERTY_SELECTED} or {@link #PROPERTY_ADD} or {@link #PROPERTY_REMOVE} and the new value is a String
     * 
     * @param propertyName The name of the property
     * @param value the new value of object
     * @return value
     */
    private Object patchValue( String propertyName, final Object value )
    {
        // For SELECTED, ADD and REMOVE, a control name becomes the Control itself. An unknown name
        // becomes null, and the lookup also runs init() on an Initializable control.
        if( (propertyName.equals( PROPERTY_SELECTED ) || propertyName.equals( PROPERTY_ADD ) || propertyName
                        .equals( PROPERTY_REMOVE ))
            && value instanceof String )
        {
            String name = (String)value;
            return getControl( name );
        }
        return value;
    }

    /**
     * Fire a property change for a specific Property
     * 
     * @param propertyName The name of the Property, may use one of the constants of ControlManager
     * @param value The new value (oldValue is null)
     */
    public final void firePropertyChange( String propertyName, Object value )
    {
        // A Message status first fires COMMIT. An error disables commit, and any other type,
        // including TYPE_NONE, enables it. Only then is the status itself fired.
        if( propertyName.equals( PROPERTY_STATUS ) && value instanceof Message )
        {
            Message message = (Message)value;
            if( message.getType() == Message.TYPE_ERROR )
                firePropertyChange( PROPERTY_COMMIT, VALUE_DISABLE );
            else
                firePropertyChange( PROPERTY_COMMIT, VALUE_ENABLE );
        }
        // The old value is null, so PropertyChangeSupport delivers the event even when the same
        // value is fired twice.
        properties.firePropertyChange( propertyName, null, patchValue( propertyName, value ) );
    }

    /**
     * Fire a property change for a specific Property
     * 
     * @param propertyName The name of the Property, may use one of the constants of ControlManager
     * @param value The new value
     * @param info The old value
     */
    public final void firePropertyChange( String propertyName, Object value, Object info )
    {
        // If info equals a non-null value, PropertyChangeSupport drops the event.
        properties.firePropertyChange( propertyName, info, patchValue( propertyName, value ) );
    }

    /**
     * Fired when a Control fires a property event.
     * 
     * @param evtReceived Property value or change
     */
    @Override
    public void propertyChange( PropertyChangeEvent evtReceived )
    {

        // Set another control active
        if( evtReceived.getPropertyName().equals( PROPERTY_SELECTED ) )
        {
            // When the name or control is found, setSelected fires SELECTED itself and the method
            // returns. When it is not found, a line is printed and the event is still forwarded at
            // the end, with an unknown name forwarded as null.
            Object control = evtReceived.getNewValue();
            // get the new Control which should get active
            if( control instanceof String )
            {
                // control per name
                String controlName = (String)control;
                Control c = getControl( controlName );
                if( c != null )
                {
                    setSelected( c );
                    return;
                }
                System.out.println( "Control not found: " + controlName ); //$NON-NLS-1$
            }
            else if( control instanceof Control )
            {
                if( indexOf( (Control)control ) != -1 )
                {
                    setSelected( (Control)control );
                    return;
                }
                System.out.println( "Control index not found: " + control ); //$NON-NLS-1$
            }
        }

        // if the user have clicked at "commit" button:
        // call the action "commit", regarding the result, the dialog should be close
        if( (evtReceived.getPropertyName().equals( PROPERTY_COMMIT ) && evtReceived.getNewValue().equals( VALUE_FIRE )) )
        {
            // The dialog closes only when commit() succeeds; otherwise it stays open.
            if( commit() )
            {
                firePropertyChange( PROPERTY_CLOSE, VALUE_FIRE );
            }
            return;
        }

        // if the user have clicked at "rollback" button:
        // call the "rollback" action, regarding the result, the dialog should be close
        if( evtReceived.getPropertyName().equals( PROPERTY_ROLLBACK ) )
        {
            // Every ROLLBACK event ends here, so rollback ENABLE and DISABLE values are never
            // forwarded to the listeners.
            if( evtReceived.getNewValue().equals( VALUE_FIRE ) )
            {
                if( rollback() )
                {
                    firePropertyChange( PROPERTY_CLOSE, VALUE_FIRE );
                }
            }
            return;
        }

        // if the user have clicked at "help" button:
        // call the action "help" and fire its result
        if( evtReceived.getPropertyName().equals( PROPERTY_HELP ) )
        {
            if( evtReceived.getNewValue().equals( VALUE_FIRE ) )
            {
                String help = help();
                // The help text is fired as the new value, keeping the old value of the request.
                // HELP values other than FIRE are consumed.
                firePropertyChange( PROPERTY_HELP, help, evtReceived.getOldValue() );
            }
            return;
        }

        // if the user have clicked at "apply" button:
        // call the action "apply", on success the apply event is fired
        if( evtReceived.getPropertyName().equals( PROPERTY_APPLY ) && evtReceived.getNewValue().equals( VALUE_FIRE ) )
        {
            if( apply() )
            {
                // On success, APPLY FIRE is forwarded to the listeners. APPLY values other than
                // FIRE are forwarded at the end unchanged.
                firePropertyChange( PROPERTY_APPLY, VALUE_FIRE );
            }
            return;
        }

        // Verify the given control or, if none is given, the manager itself
        if( evtReceived.getPropertyName().equals( PROPERTY_VERIFY ) )
        {
            Message message;
            // The new value must be null or a Control.
            Control control = (Control)evtReceived.getNewValue();

            if( control != null )
            {
                message = control.verify( false );
            }
            else
            {
                // The manager's own verify is always called with false here.
                message = verify( false );
            }

            // A null or TYPE_NONE result posts Message.NONE, which also re-enables commit. There
            // is no return, so the VERIFY event is forwarded as well.
            if( message != null && message.getType() != Message.TYPE_NONE )
            {
                firePropertyChange( PROPERTY_STATUS, message );
            }
            else
            {
                firePropertyChange( PROPERTY_STATUS, Message.NONE );
            }
        }

        if( evtReceived.getPropertyName().equals( PROPERTY_ENABLE ) )
        {
            Object control = evtReceived.getNewValue();
            // The old value must be a Boolean, since unboxing fails on null. An unknown name or
            // control falls through and the event is forwarded.
            boolean enable = (Boolean)evtReceived.getOldValue();
            // get the Control which should be enabled or disabled
            if( control instanceof String )
            {
                // control per name
                String controlName = (String)control;
                Control c = getControl( controlName );
                if( c != null )
                {
                    c.setControlEnabled( enable );
                    return;
                }
            }
            else if( control instanceof Control )
            {
                if( indexOf( (Control)control ) != -1 )
                {
                    ((Control)control).setControlEnabled( enable );
                    return;
                }
            }
        }
        // all other events are forwarded to the listeners
        PropertyChangeEvent evtFired = new PropertyChangeEvent( this, evtReceived.getPropertyName(), null, patchValue( evtReceived
                .getPropertyName(), evtReceived.getNewValue() ) );
        properties.firePropertyChange( evtFired );
    }

    /**
     * called by the control manager, if {@link #PROPERTY_COMMIT} is fired
     * 
     * @return true, if everything is fine and the dialog should be closed otherwise false
     */
    public abstract boolean commit();

    /**
     * called by the control manager, if {@link #PROPERTY_ROLLBACK} is fired
     * 
     * @return true, if everything is fine and the dialog should be closed otherwise false
     */
    public abstract boolean rollback();

    /**
     * called by the control manager, if {@link #PROPERTY_HELP} is fired
     * 
     * @return the string for the help
     */
    public abstract String help();

    /**
     * called by the control manager, if {@link #PROPERTY_VERIFY} is fired without a control
     * 
     * @param onCommit Set true if verify is fired includes commit
     * @return a {@link Message} instance
     */
    public abstract Message verify( boolean onCommit );

    /**
     * called by the control manager, if {@link #PROPERTY_APPLY} is fired
     * 
     * @return true, if everything is fine and the apply event should be fired otherwise false
     */
    public abstract boolean apply();
}
