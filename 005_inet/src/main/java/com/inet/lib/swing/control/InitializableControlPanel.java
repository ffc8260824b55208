package com.inet.lib.swing.control;

/**
 * Abstract Basis Pane for Control Pages that are initialized on demand.
 */
public abstract class InitializableControlPanel
    extends ControlPanel
    implements Initializable
{

    /**
     * is initialized?
     */
    private boolean isInit = false;

    /**
     * Constructor for a ControlPanel with a name.
     * 
     * @param name The name of the page
     */
    protected InitializableControlPanel( String name )
    {
        // The name is forwarded unchanged to ControlPanel.
        super( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract void init();

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVisible( boolean b )
    {
        super.setVisible( b );
    }

    /**
     * Set that the control is initialized.
     */
    public void setInit()
    {
        // Only this method sets the flag. ControlManager calls init() on every lookup by name, so
        // init() can use isInit() and setInit() to do its work once.
        isInit = true;
    }

    /**
     * Returns whether the control is initialized.
     * 
     * @return true, if initialized
     */
    public boolean isInit()
    {
        return isInit;
    }
}
