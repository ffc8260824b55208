package com.inet.theme.server;

import com.inet.annotations.InternalApi;

import java.util.HashMap;

/**
 * A factory that provides one theme engine per app key.
 */
@InternalApi
public class ThemeEngineFactory
{
    /**
     * Keyed by app key; the first includeBootstrap value given for a key is kept, and later
     * differing values are ignored.
     */
    private HashMap<String, ThemeEngine> engines = new HashMap<>();

    /**
     * Get or create a theme engine for an instance. Theme engines are shared if they have the
     * same app key. For the same app key the engine always uses the value for includeBootstrap of its first creation.
     * 
     * @param appKey that is used to load and compile the theme. This app key is later used to decide what theme
     *        resources are valid.
     * @param includeBootstrap true means all of the default styles are compiled into the stylesheet, false means
     *            they are only imported as reference
     * @return ThemeEngine
     */
    public synchronized ThemeEngine getThemeEngine( String appKey, boolean includeBootstrap )
    {
        ThemeEngine engine = engines.get( appKey );
        if( engine == null )
        {
            ThemeEngine.LOG.debug( "Creating new theme engine for app key '" + appKey + "' (bootstrap ui: " + includeBootstrap + ")" );
            engine = new ThemeEngine( appKey, includeBootstrap );
            engines.put( appKey, engine );
        }
        return engine;
    }
}
