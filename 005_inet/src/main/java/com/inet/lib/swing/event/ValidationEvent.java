package com.inet.lib.swing.event;

import com.inet.lib.log.LogMessage;
import com.inet.lib.swing.api.ValidatingEditor;

import java.util.EventObject;

/**
 *  This class represents a certain validation event corresponding
 *  to a {@link ValidatingEditor}.
 */
public class ValidationEvent extends EventObject {
    private LogMessage  message;    // the associated log message, null if the event is positive validation result

    /* this constructor is private such that ony a static method
     * can create an event */
    private ValidationEvent(ValidatingEditor source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }

    /**
     *  This methods returns the associated failure message of this event. The message is
     *  <code>null</code> if this event signals a positive validation or a
     *  valid {@link LogMessage} if the validation has failed.
     *  @return the associated {@link LogMessage} or <code>null</code>.
     */
    public LogMessage getMessage() {
        return message;
    }

    /**
     *  This methods tests if this event is a positive validation or not.
     *  @return <code>true</code> if this event is associated with a positive validation,
     *          <code>false</code> if not.
     */
    public boolean isValid() {
        // This is the same rule the mediators use: no message means valid.
        return (message == null);
    }

    /**
     *  This methods returns the firing {@link ValidatingEditor}. It
     *  equivalent to calling <code>getSource</code> and casting the result.
     *  @return the firing {@link ValidatingEditor}.
     */
    public ValidatingEditor getValidatingEditor() {
        return (ValidatingEditor)getSource();
    }

    /**
     *  This methods creates a new {@link ValidationEvent} firing from
     *  a firing {@link ValidatingEditor} and a associated {@link LogMessage}.
     *  @param  source  is the firing editor
     *  @param  message is the current validation failure message (not <code>null</code>) or
     *                  <code>null</code> if the validation succeded.
     *  @return a new {@link ValidationEvent} for the given parameters.
     */
    static public final ValidationEvent create(ValidatingEditor source, LogMessage message) {
        // This is the only way to build an event. The message is set right after construction and
        // never changed afterwards.
        ValidationEvent result = new ValidationEvent(source);

        result.message = message;

        return result;
    }
}
