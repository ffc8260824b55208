package com.inet.lib.swing.widgets;

import com.inet.lib.log.LogMessage;
import com.inet.lib.swing.api.InputConstraint;
import com.inet.lib.swing.api.ValidatingEditor;
import com.inet.lib.swing.event.ValidatingMediator;
import com.inet.lib.swing.event.ValidationEvent;
import com.inet.lib.swing.event.ValidationListener;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This class is the base class for a validating input field. It ensures that
 * characters which are declared as valid by this class only are used and text
 * which is invalid is shown with a different foreground color. It also has the
 * function to take an InputConstraint and retest the input against it.
 */
public abstract class ValidatingInputField
  extends JTextPane
  implements ValidatingEditor
{
  /** The foreground color to be used for invalid input */
  private Color errcolor;

  /** Filled when the current input isn't valid */
  private LogMessage validity;

  /** Needed for easy access to the document interface */
  private DefaultStyledDocument defdoc;

  /** Needed as a constant attribute-set */
  private SimpleAttributeSet attributes;

  /** If not null the given constraint will be checked */
  private InputConstraint constraint;

  /** The maximum length of input allowed */
  private int maxlength;

  /** Mediates the validation events */
  private ValidatingMediator mediator;

  /** If true, remove() initiates the constraint test; setText turns it off for new content */
  private boolean testonremove = true;

  /** The document to be used for exact control */
  private class LocalDocument
    extends DefaultStyledDocument
  {
    /**
     * Rejects the whole insertion if any character is outside allowedChars(), so a paste is either
     * taken in full or not at all.
     */
    public void insertString(int offs, String str, AttributeSet attr)
      throws BadLocationException
    {
      // A null string inserts nothing and triggers no retest.
      if (str == null)
        return;

      for (int i = 0; i < str.length(); i++)
        if (allowedChars().indexOf(str.charAt(i)) == -1)
          return;

      super.insertString(offs, str, attr);
      // Every accepted insertion revalidates, so color and listeners follow each keystroke.
      retestInput();
    }

    public void remove(int off, int len)
      throws BadLocationException
    {
      super.remove(off, len);

      // Deletions retest; setText with new content skips its removal, as its insertion retests.
      if (testonremove) {
        retestInput();
      }
    }
  }


  /**
   * @param errcol The color to be used for invalid input
   */
  public ValidatingInputField(Color errcol)
  {
    // Must come before defdoc is read below, since defdoc is taken from getDocument().
    setDocument(new LocalDocument());
    setBorder(new BevelBorder(BevelBorder.LOWERED));

    defdoc     = (DefaultStyledDocument) getDocument();
    attributes = new SimpleAttributeSet();
    constraint = null;
    errcolor   = errcol;
    maxlength  = 0;
    validity   = null;
    mediator   = new ValidatingMediator();

    // Starts with the current foreground; setColor later overwrites this shared set on every
    // retest.
    StyleConstants.setForeground(attributes, getForeground());
  }


  /**
   * Sets the maximum length of text which may be entered
   *
   * @param newmaxlen The new maximum length - <=0 means no maximum length
   */
  public void setMaximumLength(int newmaxlen)
  {
    maxlength = newmaxlen;
  }


  /**
   * @return The maximum length of text which may be entered
   */
  public int getMaximumLength()
  {
    return maxlength;
  }


  /**
   * @return The actual length of text
   */
  public int getLength()
  {
    return defdoc.getLength();
  }


  /**
   * Registers a validating event listener
   *
   * @param l The listener to register
   */
  public void addValidationListener(ValidationListener l)
  {
    mediator.addValidationListener(l);
  }


  /**
   * Unregisters a validating event listener
   *
   * @param l The listener to remove
   */
  public void remValidationListener(ValidationListener l)
  {
    mediator.remValidationListener(l);
  }


  /**
   * Sets a new input constraint which will be tested against the input.
   *
   * @param newconstraint The new constraint (must not be null).
   */
  public void setConstraint(InputConstraint newconstraint)
  {
    if (newconstraint == null)
      throw new IllegalArgumentException();

    constraint = newconstraint;
  }


  /**
   * Overwrites the method of java.awt.Component to prevent automatic focus
   * traversal.
   *
   * @return false
   */
  public boolean isFocusCycleRoot()
  {
    return false;
  }


  /**
   * overwrites the method of javax.swing.JComponent to prevent a focus vretain.
   *
   * @return false
   */
  public boolean isManagingFocus()
  {
    return false;
  }


  /**
   * Returns true if the current input was marked as correct by approve(). This
   * method is not interchangeable with isValid() because the latter is called
   * when the object has already been created and isValidInput() must already
   * work during object creation (inside approve() usually).
   *
   * @return true if the current input is correct
   */
  public boolean isValidInput()
  {
    return(validity == null);
  }


  /**
   * Fetches the message object with a text explaining why the current input
   * isn't correct or null.
   *
   * @return null on correct input otherwise a short error message (object)
   */
  public LogMessage getValidityMessage()
  {
    return validity;
  }


  /**
   * Overwritten to set the color for text to normal
   *
   * @param fgcol The new foreground color for text
   */
  public void setForeground(Color fgcol)
  {
    super.setForeground(fgcol);

    // attributes is still null while the superclass constructor runs and may call this override,
    // hence the null check.
    if (isValid() && (attributes != null)) {
      StyleConstants.setForeground(attributes, getForeground());
      defdoc.setCharacterAttributes(0, defdoc.getLength(), attributes, false);
    }
  }


  /**
   * Sets a new color for text which violates the constraint
   *
   * @param errcol The new error color - null sets a default of red
   */
  public void setErrorColor(Color errcol)
  {
    errcolor = (errcol != null) ? errcol : Color.red;

    // Only recolors text when the component is invalid; otherwise the new color shows on the next
    // retest.
    if (!isValid()) {
      StyleConstants.setForeground(attributes, errcolor);
      defdoc.setCharacterAttributes(0, defdoc.getLength(), attributes, false);
    }
  }


  /**
   * @return Returns the color for errors
   */
  public Color getErrorColor()
  {
    return errcolor;
  }


  /**
   * enables or disables the validation control and updates the text color
   * according to the enabled state and the current input.
   *
   * @param enabled true to activate, false else
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    setColor(validity);
  }


  /**
   * Initiates a retest of the current input - this is very useful if the
   * surrounding context has changed!
   */
  public final void retestInput()
  {
    LogMessage oldmessage = validity;
    validity = approve();

    // The constraint is consulted only after approve() accepts the content, so the subclass
    // message takes precedence.
    if ((validity == null) && (constraint != null))
      validity = constraint.confirmInput(this);

    // update the text color, if necessary
   setColor(validity);

    // fire events, if validation was changed
   if (oldmessage != validity)
      mediator.fireValidationEvent(ValidationEvent.create(this, validity));
  }


  private void setColor(LogMessage validity) {
    if (isEnabled()) {
      // Text longer than maxlength is shown in the error color but is still reported as valid
      // input.
      if (validity == null) {
        if (maxlength > 0) {
          if (defdoc.getLength() > maxlength)
            StyleConstants.setForeground(attributes, getErrorColor());
          else
            StyleConstants.setForeground(attributes, getForeground());
          
        }
        else
          StyleConstants.setForeground(attributes, getForeground());
      }
      else
        StyleConstants.setForeground(attributes, getErrorColor());
    }
    else
      StyleConstants.setForeground(attributes, getDisabledTextColor());

    defdoc.setCharacterAttributes(0, defdoc.getLength(), attributes, false);
  }


  /**
   * Sets the text contained which gets an initiated testing for the input
   * constraint.
   *
   * @param content The new content to set
   */
  public void setText(String content)
  {
    // Setting empty text only removes content, so insertString never runs; this flag makes
    // remove() run the retest. A null content throws here.
    testonremove = (content.length() == 0);
    super.setText(content);
    testonremove = true;
  }


  /**
   * Returns all characters which may be entered into this field. Inserted
   * text containing any other character is rejected.
   *
   * @return The allowed characters
   */
  protected abstract String allowedChars();


  /**
   * The method override needs to just check the current content and return the
   * appropriate message or null for correct content.
   *
   * @return null on correct content otherwise an error message (always non
   *         null)
   */
  protected abstract LogMessage approve();
}
