package examples;

import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.UnitConfigProperty;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.config.structure.provider.ConfigValidator;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Does the part of the program that shows the settings page for the {@link ConfigStructureProvider}s registered with
 * the {@link ServerPluginManager}: lists groups, categories, property groups and properties with their values,
 * validates a good and a bad font size, saves a value into the current configuration and reads it back. The theme
 * plugin's provider is not built yet, so this example registers {@link FontSizeProvider}, a small provider of its own
 * with a font size field checked like the theme's (9 to 20 px).
 */
public class ConfigStructureExample {

    private static final ConfigKey FONT_SIZE = new ConfigKey( "example.fontsize", "14", String.class );

    private static final Comparator<ConfigGroup> BY_PRIORITY = Comparator.comparingInt( ConfigGroup::getPriority );

    /**
     * @param args not used
     */
    public static void main( String[] args )
    {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        spm.register( ConfigStructureProvider.class, new FontSizeProvider() );
        spm.init( 14, null );
        List<ConfigStructureProvider> providers = spm.get( ConfigStructureProvider.class );
        Configuration current = ConfigurationManager.getInstance().getCurrent();
        ConfigStructureSettings settings = new ConfigStructureSettings( current, Locale.ENGLISH );

        Set<ConfigGroup> groups = new TreeSet<>( BY_PRIORITY );
        groups.add( new ConfigGroup( 100, "categorygroup.system", "System" ) );
        providers.forEach( p -> p.addGroupsTo( groups, false, settings ) );
        for( ConfigGroup group : groups ) {
            System.out.println( "Group " + group.getKey() + ": " + group.getLabel() );
            Set<ConfigCategory> categories = new TreeSet<>( BY_PRIORITY );
            providers.forEach( p -> p.addCategoriesTo( categories, group.getKey(), false, settings ) );
            for( ConfigCategory category : categories ) {
                System.out.println( "  Category " + category.getKey() + ": " + category.getLabel() );
                Set<ConfigPropertyGroup> propertyGroups = new TreeSet<>( BY_PRIORITY );
                providers.forEach( p -> p.addPropertyGroupsTo( propertyGroups, category.getKey(), false, settings ) );
                for( ConfigPropertyGroup propertyGroup : propertyGroups ) {
                    System.out.println( "    Property group " + propertyGroup.getKey() + ": " + propertyGroup.getLabel() );
                    Set<ConfigProperty> properties = new LinkedHashSet<>();
                    providers.forEach( p -> p.addPropertiesTo( properties, propertyGroup.getKey(), false, settings ) );
                    for( ConfigProperty property : properties ) {
                        System.out.println( "      " + property.getLabel() + " (" + property.getKey() + ", "
                                            + property.getType() + ") = " + property.getValue() );
                    }
                }
            }
        }

        for( String value : new String[] { "16", "42" } ) {
            settings.getValues().setProperty( FONT_SIZE.getKey(), value );
            ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
            providers.forEach( p -> p.validate( null, messages, new ArrayList<>(), settings ) );
            System.out.println( "Validate " + value + ": "
                                + ( messages.isEmpty() ? "valid" : messages.get( 0 ).getMessage() ) );
        }

        settings.getValues().setProperty( FONT_SIZE.getKey(), "16" );
        for( ConfigStructureProvider provider : providers ) {
            ConfigStructure.SaveState state = provider.save( FONT_SIZE.getKey(), "16", settings );
            System.out.println( "Save " + FONT_SIZE.getKey() + "=16: " + state );
        }
        System.out.println( "Read back: " + FONT_SIZE.getKey() + "="
                            + ConfigurationManager.getInstance().getCurrent().get( FONT_SIZE.getKey() ) );
    }

    /**
     * A small provider of this example: one category with one font size field in px.
     */
    public static class FontSizeProvider extends AbstractStructureProvider {

        @Override
        public void addGroupsTo( Set<ConfigGroup> groups, boolean advanced, ConfigStructureSettings settings )
        {
            // the category goes into the host's system group
        }

        @Override
        public void addCategoriesTo( Set<ConfigCategory> categories, String group, boolean advanced,
                                     ConfigStructureSettings settings )
        {
            if( "categorygroup.system".equals( group ) ) {
                categories.add( new ConfigCategory( 300, "category.example", translate( settings, "category.example" ),
                                                    "system-example" ) );
            }
        }

        @Override
        public URL getCategoryIcon( String id )
        {
            return null;
        }

        @Override
        public void addPropertyGroupsTo( Set<ConfigPropertyGroup> groups, String category, boolean advanced,
                                         ConfigStructureSettings settings )
        {
            if( "category.example".equals( category ) ) {
                groups.add( new ConfigPropertyGroup( 100, "example.group", translate( settings, "example.group" ) ) );
            }
        }

        @Override
        public void addPropertiesTo( Set<ConfigProperty> properties, String group, boolean advanced,
                                     ConfigStructureSettings settings )
        {
            if( "example.group".equals( group ) ) {
                addUnitTo( properties, FONT_SIZE.getKey(), settings.getValue( FONT_SIZE ), "FixNumber", settings,
                           List.of( new UnitConfigProperty.Unit( 1, "px" ) ) );
            }
        }

        @Override
        public void addConditionsTo( List<ConfigConditionAction> conditions, String category, boolean advanced,
                                     ConfigStructureSettings settings )
        {
            // all fields are always visible
        }

        @Override
        public ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings settings )
        {
            if( !FONT_SIZE.getKey().equals( key ) ) {
                return ConfigStructure.SaveState.NONE;
            }
            settings.save( FONT_SIZE, value );
            return settings.getConfiguration() == ConfigurationManager.getInstance().getCurrent()
                            ? ConfigStructure.SaveState.RELOAD : ConfigStructure.SaveState.SAVE;
        }

        @Override
        public void validate( String category, ArrayList<ConfigValidationMsg> messages,
                              ArrayList<ConfigConditionAction> conditions, ConfigStructureSettings settings )
        {
            String value = settings.getValues().getProperty( FONT_SIZE.getKey() );
            if( value != null ) {
                new ConfigValidator( messages, settings ).validateUnitNumberRange( FONT_SIZE.getKey(), value, 9, 20, "px" );
            }
        }

        @Override
        public void action( String action, ArrayList<ConfigValidationMsg> messages, ConfigStructureSettings settings )
        {
            // no actions
        }
    }
}
