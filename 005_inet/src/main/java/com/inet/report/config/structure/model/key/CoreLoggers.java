package com.inet.report.config.structure.model.key;

/**
 * Contains core logger names.
 */
public class CoreLoggers
{
    /**
     * All core logger names.
     */
    public static final String[] CORE_LOGGERS = {
        "Reporting", "Config", "Designer", "Scheduler", "Statistics", "Remotegui", "Cache"
    };

}
