package com.inet.shared.plugins.theme.server;

import com.inet.annotations.InternalApi;

import java.util.HashMap;

/**
 * Factory for theme generator.
 */
@InternalApi
public class ThemeEngineFactory {


    /**
     * Engines are keyed by appKey only. A later call with the same appKey but a different
     * includeBootstrap gets the first engine, with its original setting.
     */
    private HashMap<String, ThemeEngine> engines = new HashMap<>();

    /**
     * Returns a unique Engine for te given parameters.
     * 
     * @param appKey the expected appKey for the created CSS resources.
     * @param includeBootstrap if the complete bootstrap UI should get included.
     * @return the engine
     */
    public synchronized ThemeEngine getThemeEngine( String appKey, boolean includeBootstrap )
    {
        ThemeEngine engine = engines.get( appKey );
        if( engine == null )
        {
            ThemeEngine.LOGGER.debug( "Creating new theme engine for app key '" + appKey + "' (bootstrap ui: " + includeBootstrap + ")" );
            engine = new ThemeEngine( appKey, includeBootstrap );
            engines.put( appKey, engine );
        }
        return engine;
    }

}
