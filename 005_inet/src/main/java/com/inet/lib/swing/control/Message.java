package com.inet.lib.swing.control;

import java.util.Hashtable;

/**
 * Status message container class for the controls
 */
public class Message
    extends Hashtable<String, Object>
{
    /**
     * type value for an empty or no message
     */
    public static final int TYPE_NONE = -1;

    /**
     * type value for an information message
     */
    public static final int TYPE_INFO = 0;

    /**
     * type value for an error message. An error message will disable the commit button
     */
    public static final int TYPE_ERROR = 1;

    /**
     * type value for a warning message
     */
    public static final int TYPE_WARNING = 2;

    /**
     * the message type, see {@link #TYPE_ERROR}, {@link #TYPE_INFO} and {@link #TYPE_WARNING}
     */
    private int type;

    /**
     * the message string
     */
    private String message;

    /**
     * the control that produced this entry
     */
    private Control cntrl;

    /**
     * none message
     */
    public static final Message NONE = new Message( TYPE_NONE, " " );

    /**
     * constructor for a Message instance
     * 
     * @param type the type of the message {@link #TYPE_ERROR}, {@link #TYPE_INFO} and {@link #TYPE_WARNING}
     * @param message the message string
     */
    public Message( int type, String message )
    {
        // The type is not checked. In ControlManager only TYPE_ERROR (disables commit) and
        // TYPE_NONE (status replaced by NONE) have special effects.
        this.type = type;
        this.message = message;
    }

    /**
     * return the type of this message, see {@link #TYPE_ERROR}, {@link #TYPE_INFO}, {@link #TYPE_WARNING} and
     * {@link #TYPE_NONE}
     * 
     * @return the message type
     */
    public int getType()
    {
        // NONE has TYPE_NONE and is the shared instance the manager fires to clear the status.
        return type;
    }

    /**
     * return the message string
     * 
     * @return the message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * set the corresponding control
     * 
     * @param cntrl the {@link Control}
     */
    public void setControl( Control cntrl )
    {
        // Optional; ControlManager never sets it.
        this.cntrl = cntrl;
    }

    /**
     * return the corresponding control
     * 
     * @return the {@link Control}
     */
    public Control getControl()
    {
        return cntrl;
    }
}
