/*
 * Walks the settings tree built by the registered ConfigStructureProviders and prints it, then
 * checks and saves one font size. Each level is collected by asking every provider to add its
 * entries for the parent key into one set. Groups, categories and property groups come out in a
 * sorted set, ordered by priority and then key. Properties keep the order in which the providers
 * add them. The same ConfigStructureSettings object, made from the current configuration, is
 * passed to every call, so a value put into its values before validate or save is what those calls
 * receive.
 */
package examples;

import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.plugin.ServerPluginManager;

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
 * validates a good and a bad font size, saves a value into the current configuration and reads it back. The provider
 * is the one of the theme plugin, loaded from plugins/theme.zip (made by the build) like com.inet.Start loads it.
 */
public class ConfigStructureExample {

    /**
     * Key of the one property that the validation and save steps change; it is used both as the
     * name in the settings values and as the key handed to save.
     */
    private static final String FONT_SIZE = "theme.defaultscheme.userdefined_@font-size";

    /**
     * Orders by priority and breaks ties by key, e.g. priority 100 comes before 200. A TreeSet
     * built with it treats two entries with equal priority and key as the same and keeps only the
     * first one added. It also serves the category and property group sets, since TreeSet accepts
     * a comparator of a supertype.
     */
    private static final Comparator<ConfigGroup> BY_PRIORITY = Comparator.comparingInt( ConfigGroup::getPriority ).thenComparing( ConfigGroup::getKey );

    /**
     * @param args not used
     */
    public static void main( String[] args )
    {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        spm.init( 14, null );
        List<ConfigStructureProvider> providers = spm.get( ConfigStructureProvider.class );
        Configuration current = ConfigurationManager.getInstance().getCurrent();
        // One settings object is shared by the listing, the validation and the save below, so the
        // font size later put into its values reaches every provider.
        ConfigStructureSettings settings = new ConfigStructureSettings( current, Locale.ENGLISH );

        Set<ConfigGroup> groups = new TreeSet<>( BY_PRIORITY );
        // The system group is added by hand with priority 100 before the providers add theirs; a
        // provider group with the same priority and key would be dropped as a duplicate.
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
                    // A LinkedHashSet rather than a sorted set, so properties print in the order
                    // the providers add them, and equal properties appear once.
                    Set<ConfigProperty> properties = new LinkedHashSet<>();
                    providers.forEach( p -> p.addPropertiesTo( properties, propertyGroup.getKey(), false, settings ) );
                    for( ConfigProperty property : properties ) {
                        System.out.println( "      " + property.getLabel() + " (" + property.getKey() + ", "
                                            + property.getType() + ") = " + property.getValue() );
                    }
                }
            }
        }

        // Two runs, 16 and then 42: each puts the value into the settings, gathers the messages of
        // all providers into a fresh list, and prints "valid" for an empty list, else only the
        // first message.
        for( String value : new String[] { "16", "42" } ) {
            settings.getValues().setProperty( FONT_SIZE, value );
            ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
            // The messages list is shared by all providers of one run, while each provider call
            // gets its own new list as the third argument.
            providers.forEach( p -> p.validate( null, messages, new ArrayList<>(), settings ) );
            System.out.println( "Validate " + value + ": "
                                + ( messages.isEmpty() ? "valid" : messages.get( 0 ).getMessage() ) );
        }

        // The 42 run left the settings holding 42, so the value is set back to 16 before saving.
        settings.getValues().setProperty( FONT_SIZE, "16" );
        for( ConfigStructureProvider provider : providers ) {
            // Each provider is asked to save and its state is printed, so several providers give
            // several lines.
            ConfigStructure.SaveState state = provider.save( FONT_SIZE, "16", settings );
            System.out.println( "Save " + FONT_SIZE + "=16: " + state );
        }
        // Reads from the manager's current configuration rather than from the settings, to show
        // what the save wrote; the key read is theme.themecolors, not FONT_SIZE.
        System.out.println( "Read back: theme.themecolors="
                            + ConfigurationManager.getInstance().getCurrent().get( "theme.themecolors" ) );
    }
}
