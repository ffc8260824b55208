package com.inet.lib.swing.control;

import com.inet.lib.search.SearchEntry;
import com.inet.lib.search.SearchUtils;
import com.inet.lib.search.Searchable;
import com.inet.lib.search.Searcher;
import com.inet.lib.search.StepOpenControl;

import java.awt.Container;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Abstract Basis Pane for Control Pages.
 */
public abstract class ControlPanel
    extends JPanel
    implements Control, Searchable
{

    /**
     * Array of objects for {@link StepOpenControl}.
     */
    private Object[] activateObjects;

    /**
     * Whether the control is enabled.
     */
    private boolean controlEnabled = true;

    /**
     * The {@link Searcher} instance within this control was added. This field can be null.
     */
    private Searcher searcher;

    /**
     * Constructor for a ControlPanel with a name.
     * 
     * @param name The name of the page
     */
    protected ControlPanel( String name )
    {
        // The name is the key for ControlManager.getControl(String), so it must not be null.
        setName( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit()
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rollback()
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply()
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Message verify( boolean onCommit )
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getButtons()
    {
        return 7;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Action[] getAdditionalActions()
    {
        return Control.NO_ACTION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestVerify()
    {
        // The manager listens to each managed control, so this makes the manager verify this panel
        // and post the result as the status.
        firePropertyChange( ControlManager.PROPERTY_VERIFY, null, this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanUp()
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getIcon()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setControlEnabled( boolean enable )
    {
        // This only stores the flag. It is final, so subclasses cannot change how ControlManager's
        // enable events are applied.
        controlEnabled = enable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isControlEnabled()
    {
        return controlEnabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void select()
    {
        // nothing to do
    }

    /**
     * @see com.inet.lib.swing.control.Control#getDescription()
     */
    @Override
    public String getDescription()
    {
        return null;
    }

    /**
     * Search-Template method: Can be use from all overwritten classes.<br>
     * Allows to give information for access to this control on the container.<br>
     * 
     * @param obj Object[] One Object or more for direct access from the container to this control
     */
    @Override
    public void setActivateObjects( Object... obj )
    {
        // Calling with no arguments stores an empty array, not null, so a show step is still added
        // to every search entry.
        activateObjects = obj;
    }

    /**
     * Search-Interface implementation: Sets the searcher for this control.
     * 
     * @param searcher The {@link Searcher} instance which is used for registration.
     */
    @Override
    public void setSearcher( Searcher searcher )
    {
        this.searcher = searcher;
    }

    /**
     * Return the searcher instance.
     * 
     * @return the {@link Searcher} instance
     */
    public Searcher getSearcher()
    {
        return searcher;
    }

    /**
     * Search-Interface implementation: Returns the search entries of this control.
     * 
     * @param search SearchUtils, can be use for create SearchEntries.
     * @return List of SearchEntries
     */
    @Override
    public List<SearchEntry> getSearchEntries( SearchUtils search )
    {
        // The cast selects the Container overload of getSearchEntries.
        List<SearchEntry> list = search.getSearchEntries( (Container)this );
        // if a directer way to this entry exists:
        if( activateObjects != null )
        {
            // add step for open this control
            for( SearchEntry searchEntry : list )
            {
                // Each entry gets its own step, and all steps share the same activateObjects
                // array.
                StepOpenControl step = new StepOpenControl( activateObjects );
                searchEntry.addShowStep( step );
                searchEntry.addPathName( step.getPathName() );
            }
        }
        return list;
    }

    /**
     * Return the objects used for {@link #setActivateObjects(Object...)}.
     * 
     * @return the object array
     */
    protected Object[] getActivJateObjects()
    {
        // This returns the stored array itself, not a copy.
        return activateObjects;
    }
}
