package com.inet.report.config.structure.model.key;

import java.util.Arrays;
import java.util.HashMap;

/**
 * This map contains all default values for core loggers.
 */
public class LogLevelsDefaults extends HashMap<String, Integer>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Integer get( Object key )
    {
        // Explicit entries always win; the defaults below are only computed and never stored in
        // the map.
        Integer obj = super.get( key );
        if( obj == null )
        {
            Integer reportingLevel = super.get( "Reporting" );
            // core loggers that are not specified use the value of the reporting logger
            if( Arrays.asList( CoreLoggers.CORE_LOGGERS ).contains( key ) )
            {
                // Unset core loggers inherit the reporting level, or 1 if that is also unset.
                obj = reportingLevel != null ? reportingLevel : 1;
            }
            // for all other general loggers the default is 1 if reporting level is enabled
            else
            {
                // Other loggers get 1 unless the reporting level is set below 1, e.g. reporting 0
                // gives 0.
                obj = ( reportingLevel == null || reportingLevel >= 1 ) ? 1 : 0;
            }
        }
        return obj;
    }
}
