package com.inet.lib.log;

import com.inet.lib.core.LogHandler;

import java.util.logging.Logger;

/**
 * A LogHandler implementation that forwards messages to the Java logging framework.
 * 
 */
public class JavaLogHandler implements LogHandler
{

    private Logger logger;

    /**
     * Creates a new JavaLogHandler.
     * 
     * @param logger Java Logger to forward messages to.
     */
    public JavaLogHandler(Logger logger)
    {
        this.logger = logger;
    }

    /**
     * {@inheritDoc}
     */
    public void debug(String msg)
    {
        // Debug messages are logged at INFO level, so they appear wherever info output is enabled.
        logger.info(msg);
    }

    /**
     * {@inheritDoc}
     */
    public void error(String msg)
    {
        logger.severe(msg);
    }

    /**
     * {@inheritDoc}
     */
    public void info(String msg)
    {
        logger.info(msg);
    }

    /**
     * {@inheritDoc}
     */
    public void warn(String msg)
    {
        logger.warning(msg);
    }

    /**
     * {@inheritDoc}
     */
    public void reset()
    {
        // nothing to do
    }

}
