package testplugin;

import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

/**
 * The plugin that the tests pack into a plugin zip: it registers a StringBuilder and appends to it in init.
 */
public class SamplePlugin implements ServerPlugin {

    @Override
    public void registerExtension( ServerPluginManager serverPluginManager ) {
        serverPluginManager.register( StringBuilder.class, new StringBuilder( "registered" ) );
    }

    @Override
    public void init( ServerPluginManager serverPluginManager ) {
        // Takes the first registered StringBuilder, so this finds the one from registerExtension
        // only if registration ran before.
        serverPluginManager.get( StringBuilder.class ).get( 0 ).append( ", initialized" );
    }

    @Override
    public void reset() {
    }

    @Override
    public void restart() {
    }
}
