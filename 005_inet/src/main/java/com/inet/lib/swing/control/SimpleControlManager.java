package com.inet.lib.swing.control;

import com.inet.lib.core.LibBase;

/**
 * The simple ControlManager. It delegates every action to all registered controls in their order.
 */
 public class SimpleControlManager extends ControlManager {
  
  /**
   * Start the SimpleControlManager.
   */
  protected SimpleControlManager() {
    // only for subclasses
  }

  /**
   * Start with given controls array.
   * @param controls the controls
   */
  public SimpleControlManager(Control[] controls) {
    super(controls);
  }

  /**
   * Call for every added Control the {@link Control#rollback()} action and the {@link Control#cleanUp()}.
   * @return always true
   */
  public boolean rollback() {
    // A single try around the whole loop means that after the first failure the remaining controls
    // are neither rolled back nor cleaned up.
    try{
      for( int i = 0; i < getControlCount(); i++ ) {
        Control control = getControl( i );
        control.rollback();
        control.cleanUp();
      }
      
    }catch( Throwable e ) {
      LibBase.getInstance().getLogHandler().error( e.getClass().getSimpleName() + " on rollback :" + e.getMessage() );
      for( StackTraceElement element : e.getStackTrace() ) {
        LibBase.getInstance().getLogHandler().error( element.toString() );
      }
    }
    
    return true;
  }

  /**
   * Call verify for every registered {@link Control}. The first control which returns a message is
   * selected.
   * 
   * @param onCommit passed to the verify of every control
   * @return the first returned {@link Message} of one of the controls or <code>null</code>
   */
  public Message verify(boolean onCommit) {
    for( int i = 0; i < getControlCount(); i++ ) {
      Control control = getControl( i );
      // Controls are checked in order, and the first non-null message wins; that control becomes
      // selected so the user sees the problem.
      Message m = control.verify(onCommit);
      if( m != null ) {
        m.setControl(control);
        setSelected(control);
        return m;
      }
    }
    return null;
  }

  /**
   * Delegates the selected control.
   */
  public String help() {
    Control selected = getSelected();
    if( selected != null) {
      return selected.help();
    }
    return null;
  }

  /**
   * Call {@link #verify(boolean)} and if passed call for every registered {@link Control#commit()} and than
   * {@link Control#cleanUp()}.
   * @return true over all positive commits.
   */
  public boolean commit() {
    Message message = verify(true);

    // Only an error message, which StatusBar shows with the error icon, blocks the commit; other
    // messages still let it proceed after the status is cleared.
    if( message != null && message.getType() == Message.TYPE_ERROR ) {
      firePropertyChange( "STATUS", message );
      return false;
    } else {
      firePropertyChange( "STATUS", Message.NONE );
    }
    // Each control is cleaned up right after its own commit, not after all controls have
    // committed.
    for( int i = 0; i < getControlCount(); i++ ) {
      Control control = getControl( i );
      control.commit();
      control.cleanUp();
    }
    
    return true;
  }

  /**
   * Call the {@link Control#apply()} for all controls.
   * @return always <code>true</code>
   */
  public boolean apply() {
    for( int i = 0; i < getControlCount(); i++ ) {
      Control control = getControl( i );
      control.apply();
    }

    return true;
  }
}
