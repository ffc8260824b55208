package com.inet.lib.swing.config;

import com.inet.lib.swing.event.CompositeValidatingMediator;
import com.inet.lib.swing.event.ValidationListener;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A composite of multiple instances of ConfigurationEditor.
 */
public class CompositeConfigurationEditor extends JPanel implements ConfigurationEditor
{

    /**
     * Fired when the current editor has changed. The <em>fired value</em> indicates the editor name.
     */
    public static final String PROP_EDITORCHANGE = "compositeconfigurationeditor.editorchange";

    /**
     * This is the position of the shown editor in configurationeditors. editornames is kept in the
     * same order, so one index serves both lists.
     */
    private int index;
    private CompositeValidatingMediator mediator;
    private CardLayout cardlayout;
    private List configurationeditors;
    private List editornames;

    /**
     * Creates a new CompositeConfigurationEditor
     * 
     * @param configurationeditor a ConfigurationEditor. must not be null.
     */
    public CompositeConfigurationEditor( ConfigurationEditor configurationeditor )
    {
        this( new ConfigurationEditor[] { configurationeditor } );
    }

    /**
     * Creates a new CompositeConfigurationEditor
     * 
     * @param configurationeditor an array of ConfigurationEditors. must not be null.
     */
    public CompositeConfigurationEditor( ConfigurationEditor configurationeditor[] )
    {
        // The CardLayout is installed here so setupGUI can fetch it again through getLayout.
        super( new CardLayout() );
        // The lists and the mediator must exist before setupGUI adds editors to them.
        initAttributes();
        setupGUI( configurationeditor );
    }

    /**
     * Init the attributes
     */
    private void initAttributes()
    {
        index = 0;
        // The mediator receives every added editor and every validation listener registered on
        // this composite.
        mediator = new CompositeValidatingMediator( this );
        configurationeditors = new ArrayList();
        editornames = new ArrayList();
    }

    /**
     * Configure the gui.
     * 
     * @param configurationeditor an array of ConfigurationEditor.
     */
    private void setupGUI( ConfigurationEditor configurationeditor[] )
    {
        cardlayout = (CardLayout)getLayout();
        for( int x = 0; x < configurationeditor.length; x++ )
        {
            addConfigurationEditor( configurationeditor[x] );
        }
        // The first editor is shown at start. An empty array throws ArrayIndexOutOfBoundsException
        // here, because index is 0.
        cardlayout.show( this, configurationeditor[index].getEditorName() );
    }

    /**
     * Returns an array with the editornames of the currently hosted ConfigurationEditors
     * 
     * @return an array of Strings
     */
    public String[] getEditorNames()
    {
        String[] names = new String[editornames.size()];
        editornames.toArray( names );
        return names;
    }

    /**
     * Returns the currently active ConfigurationEditor.
     * 
     * @return a ConfigurationEditor.
     */
    private ConfigurationEditor getCurrentEditor()
    {
        // Throws IndexOutOfBoundsException while no editor is hosted.
        return (ConfigurationEditor)configurationeditors.get( index );
    }

    /**
     * Returns the number of ConfigurationEditors hosted by this editor.
     * 
     * @return an integer value.
     */
    public int getEditorCount()
    {
        return configurationeditors.size();
    }

    /**
     * Returns the ConfigurationEditor from the specified index.
     * 
     * @param index an integer value from 0 to getEditorCount().
     * @return a ConfigurationEditor
     */
    public ConfigurationEditor getEditor( int index )
    {
        // Valid indices run from 0 to getEditorCount() - 1.
        return (ConfigurationEditor)configurationeditors.get( index );
    }

    /**
     * Adds a ConfigurationEditor to this CompositeConfigurationEditor
     * 
     * @param configurationeditor a ConfigurationEditor. must not be null.
     */
    public void addConfigurationEditor( ConfigurationEditor configurationeditor )
    {
        configurationeditors.add( configurationeditor );
        mediator.addValidatingEditor( configurationeditor );
        // The cast requires every editor to be a JComponent. Its name is used both as the card key
        // and as the entry for showEditor's lookup. With duplicate names, indexOf finds only the
        // first.
        add( (JComponent)configurationeditor, configurationeditor.getEditorName() );
        editornames.add( configurationeditor.getEditorName() );
    }

    /**
     * Removes a ConfigurationEditor from this CompositeConfigurationEditor
     * 
     * @param configurationeditor a ConfigurationEditor. must not be null.
     */
    public void remConfigurationEditor( ConfigurationEditor configurationeditor )
    {
        int pos = configurationeditors.indexOf( configurationeditor );
        boolean current = pos == index;
        remove( (JComponent)configurationeditor );
        mediator.remValidatingEditor( configurationeditor );
        configurationeditors.remove( configurationeditor );
        // This removes the first equal name, so getEditorName must return the same value it
        // returned when the editor was added.
        editornames.remove( configurationeditor.getEditorName() );
        if( pos != -1 && pos < index )
        {
            index--;
        }
        else if( current && index > 0 && index >= configurationeditors.size() )
        {
            index--;
        }
        if( current && !configurationeditors.isEmpty() )
        {
            cardlayout.show( this, (String)editornames.get( index ) );
        }
    }

    /**
     * Brings the ConfigurationEditor identified by editorname to front. If no panel with that name could be found the
     * request will be ignored.
     * 
     * @param editorname a String value.
     */
    public void showEditor( String editorname )
    {
        // The old name is read before index changes, so the event can carry both the old and the
        // new name.
        String oldname = getCurrentEditor().getEditorName();
        int newIndex = editornames.indexOf( editorname );
        // An unknown name leaves the shown editor unchanged and fires no event.
        if( newIndex != -1 )
        {
            index = newIndex;
            cardlayout.show( this, editorname );
            // No event is delivered when the old and new names are equal and non-null.
            firePropertyChange( PROP_EDITORCHANGE, oldname, editorname );
        }
    }

    /**
     * Does commit any pending changes.
     */
    public void commit()
    {
        // Every hosted editor is committed, not only the one currently shown.
        for( int x = 0; x < configurationeditors.size(); x++ )
        {
            ((ConfigurationEditor)configurationeditors.get( x )).commit();
        }
    }

    /**
     * Returns the currently valid JComponent
     * 
     * @see com.inet.lib.swing.config.ConfigurationEditor#getComponent()
     */
    public JComponent getComponent()
    {
        return this;
    }

    /**
     * Returns the currently valid description
     * 
     * @see com.inet.lib.swing.config.ConfigurationEditor#getDescription()
     */
    public String getDescription()
    {
        return getCurrentEditor().getDescription();
    }

    /**
     * Returns the currently valid editor name
     * 
     * @see com.inet.lib.swing.config.ConfigurationEditor#getEditorName()
     */
    public String getEditorName()
    {
        return getCurrentEditor().getEditorName();
    }

    /**
     * Returns the currently valid help url
     * 
     * @see com.inet.lib.swing.config.ConfigurationEditor#getHelp()
     */
    public String getHelp()
    {
        return getCurrentEditor().getHelp();
    }

    /**
     * Returns the currently valid editor icon
     * 
     * @see com.inet.lib.swing.config.ConfigurationEditor#getLargeIcon()
     */
    public Icon getLargeIcon()
    {
        return getCurrentEditor().getLargeIcon();
    }

    /**
     * Returns the currently valid editor icon
     * 
     * @see com.inet.lib.swing.config.ConfigurationEditor#getSmallIcon()
     */
    public Icon getSmallIcon()
    {
        return getCurrentEditor().getSmallIcon();
    }

    /**
     * Adds a ValidationListener
     * 
     * @param validationlistener a ValidationListener. must not be null.
     * 
     * @see com.inet.lib.swing.config.ConfigurationEditor#addValidationListener(com.inet.lib.swing.event.ValidationListener)
     */
    public void addValidationListener( ValidationListener validationlistener )
    {
        mediator.addValidationListener( validationlistener );
    }

    /**
     * Removes a ValidationListener
     * 
     * @param validationlistener a ValidationListener. must not be null.
     * 
     * @see com.inet.lib.swing.config.ConfigurationEditor#remValidationListener(com.inet.lib.swing.event.ValidationListener)
     */
    public void remValidationListener( ValidationListener validationlistener )
    {
        mediator.remValidationListener( validationlistener );
    }

    /**
     * Tests all ConfigurationEditors of this CompositeConfigurationEditor whether they have valid input.
     * 
     * @return true iff all hosted ConfigurationEditors have valid input.
     * @see com.inet.lib.swing.config.ConfigurationEditor#isValidInput()
     */
    public boolean isValidInput()
    {
        // The loop stops at the first invalid editor. An empty composite counts as valid.
        for( int x = 0; x < configurationeditors.size(); x++ )
        {
            ConfigurationEditor ce = (ConfigurationEditor)configurationeditors.get( x );
            if( !ce.isValidInput() )
            {
                return false;
            }
        }

        return true;
    }
}
