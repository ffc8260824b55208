package com.inet.lib.swing.config;

import com.inet.lib.swing.dialog.SimpleDialog;
import com.inet.lib.swing.event.ValidationEvent;
import com.inet.lib.swing.event.ValidationListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * A specialized dialog, that host a ConfigurationEditor.
 */
public class ConfigurationEditorDialog extends SimpleDialog
{

    /**
     * This is kept for LocalBehaviour, which reads the icon, name and description of the current
     * editor from it.
     */
    private CompositeConfigurationEditor configurationeditor;
    private LocalBehaviour localbehaviour;

    /**
     * Creates a new ConfigurationEditorDialog.
     * 
     * @param s the unlocalized title String.
     * @param frame the defined parenting frame.
     * @param configurationeditor the CompositeConfigurationEditor being displayed.
     */
    public ConfigurationEditorDialog( String s, Frame frame, CompositeConfigurationEditor configurationeditor )
    {
        super( s, frame, null );
        // localbehaviour must exist before setupGUI registers it as a validation listener.
        initAttributes();
        setupGUI( configurationeditor );
    }

    /**
     * Creates a new ConfigurationEditorDialog.
     * 
     * @param s the unlocalized title String.
     * @param frame the defined parenting frame.
     * @param image the image for the title.
     * @param configurationeditor the CompositeConfigurationEditor being displayed.
     */
    public ConfigurationEditorDialog( String s, Frame frame, Icon image, CompositeConfigurationEditor configurationeditor )
    {
        super( s, frame, image );
        initAttributes();
        setupGUI( configurationeditor );
    }

    /**
     * Creates a new ConfigurationEditorDialog.
     * 
     * @param s the unlocalized title String.
     * @param frame the defined parenting frame.
     * @param propkey the property key on which to store the size.
     * @param image the image for the title.
     * @param configurationeditor the CompositeConfigurationEditor being displayed.
     */
    public ConfigurationEditorDialog( String s, Frame frame, String propkey, Icon image, CompositeConfigurationEditor configurationeditor )
    {
        super( s, frame, propkey, image );
        initAttributes();
        setupGUI( configurationeditor );
    }

    /**
     * Creates a new ConfigurationEditorDialog.
     * 
     * @param s the unlocalized title String.
     * @param dialog the defined parenting dialog.
     * @param configurationeditor the CompositeConfigurationEditor being displayed.
     */
    public ConfigurationEditorDialog( String s, Dialog dialog, CompositeConfigurationEditor configurationeditor )
    {
        super( s, dialog, null );
        initAttributes();
        setupGUI( configurationeditor );
    }

    /**
     * Creates a new ConfigurationEditorDialog.
     * 
     * @param s the unlocalized title String.
     * @param dialog the defined parenting dialog.
     * @param image the image for the title.
     * @param configurationeditor the CompositeConfigurationEditor being displayed.
     */
    public ConfigurationEditorDialog( String s, Dialog dialog, Icon image, CompositeConfigurationEditor configurationeditor )
    {
        super( s, dialog, image );
        initAttributes();
        setupGUI( configurationeditor );
    }

    /**
     * Creates a new ConfigurationEditorDialog.
     * 
     * @param s the unlocalized title String.
     * @param dialog the defined parenting dialog.
     * @param propkey the property key on which to store the size.
     * @param image the image for the title.
     * @param configurationeditor the CompositeConfigurationEditor being displayed.
     */
    public ConfigurationEditorDialog( String s, Dialog dialog, String propkey, Icon image, CompositeConfigurationEditor configurationeditor )
    {
        super( s, dialog, propkey, image );
        initAttributes();
        setupGUI( configurationeditor );
    }

    /**
     * initalizes the attributes.
     */
    private void initAttributes()
    {
        localbehaviour = new LocalBehaviour();
    }

    /**
     * configures the gui.
     * 
     * @param configurationeditor the CompositeConfigurationEditor.
     */
    private void setupGUI( CompositeConfigurationEditor configurationeditor )
    {
        // The field is assigned before the listener is registered, because propertyChange reads
        // it.
        this.configurationeditor = configurationeditor;
        getControlsPanel().add( configurationeditor.getComponent(), BorderLayout.CENTER );
        // The initial OK state comes from the current validity. Later changes arrive through
        // validationChanged.
        setOkEnabled( configurationeditor.isValidInput() );
        // Help is enabled only when the current editor has a help value. This is checked once, at
        // setup.
        setHelpEnabled( configurationeditor.getHelp() != null );
        // Validation events from every hosted editor reach the dialog through the composite's
        // mediator.
        configurationeditor.addValidationListener( localbehaviour );
        configurationeditor.addPropertyChangeListener( CompositeConfigurationEditor.PROP_EDITORCHANGE, localbehaviour );
    }

    /**
     * Commits the changes of all hosted editors.
     */
    @Override
    protected void ok()
    {
        configurationeditor.commit();
    }

    /**
     * Shows the help of the current editor.
     */
    @Override
    protected void help()
    {
        JOptionPane.showMessageDialog( this, configurationeditor.getHelp(), getTitle(), JOptionPane.INFORMATION_MESSAGE );
    }

    private class LocalBehaviour implements ValidationListener, PropertyChangeListener
    {

        public void validationChanged( ValidationEvent validationevent )
        {
            // A null message means the input is valid. Any message disables OK.
            setOkEnabled( validationevent.getMessage() == null );
        }

        public void propertyChange( PropertyChangeEvent propertychangeevent )
        {
            // The values are read from whichever editor is current when the event arrives, so the
            // header follows the editor being shown.
            setDescription( configurationeditor.getLargeIcon(), configurationeditor.getEditorName(), configurationeditor.getDescription() );
        }

    }
}
