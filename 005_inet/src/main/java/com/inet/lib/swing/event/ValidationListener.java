package com.inet.lib.swing.event;

import java.util.EventListener;

/**
 * The Interface ValidationListener reacts on validation changes of the
 * ValidatingTextField/ValidatingTextArea
 * 
 */

public interface ValidationListener extends EventListener
{

  /**
   * This event is fired if the validation state of ValidatingTextField/ValidatingTextArea
   * or a mediator changes
   * 
   * @param event
   *          the ValidationEvent
   */
  public void validationChanged( ValidationEvent event );
}
