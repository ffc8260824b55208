package com.inet.lib.log;

/**
 * Holds a message text together with one of the MSG_* type codes.
 */
public class LogMessage
{
    public static final int MSG_INFO = 0;

    public static final int MSG_WARNING = 1;

    public static final int MSG_ERROR = 2;

    public static final int MSG_DEBUG = 3;

    /**
     * Typ of message.<br>
     * Possible:
     * <ul>
     * <li>MSG_INFO</li>
     * <li>MSG_WARNING</li>
     * <li>MSG_ERROR</li>
     * <li>MSG_DEBUG</li>
     * </ul>
     */
    private int type;

    private String message;

    /**
     * Creates a new Instance of LogMessage
     * 
     * @param msgtype Type of message. This value is one of this values:
     *            <ul>
     *            <li>MSG_INFO</li>
     *            <li>MSG_WARNING</li>
     *            <li>MSG_ERROR</li>
     *            <li>MSG_DEBUG</li>
     *            </ul>
     * @param msg String the message
     */
    public LogMessage( int msgtype, String msg )
    {
        // The type is stored as given and is not checked against the MSG_* constants.
        type = msgtype;
        message = msg;
    }

    /**
     * Get type of message.
     * 
     * @return int This value is one of this values:
     *         <ul>
     *         <li>MSG_INFO</li>
     *         <li>MSG_WARNING</li>
     *         <li>MSG_ERROR</li>
     *         <li>MSG_DEBUG</li>
     *         </ul>
     */
    public int getMessageType()
    {
        return type;
    }

    /**
     * Get message.
     * 
     * @return String message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Only the text can change after construction; the type stays fixed.
     */
    public void setMessage( String msg )
    {
        message = msg;
    }
}
