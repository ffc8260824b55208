package com.inet.plugin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.stream.Collectors;

/**
 * A {@link ClassLoader} that delegates it's loading first to another classloader if the package of the class match a
 * registered package. Otherwise it searches the content in its own URLs. If a delegate is also a
 * {@link DependencyClassLoader} it will also delegate a classloading to its registered classloaders before searching
 * for the content in its own URLs.
 *
 */
public class DependencyClassLoader extends URLClassLoader {

    private final HashMap<String, ClassLoader> classLoaders = new HashMap<>();

    private final String pluginId;

    /**
     * Create a new {@link ClassLoader}.
     *
     * @param urls the URLs used to load the classes. The URLs could be Jar files or folders.
     * @param pluginId the id of the plugin
     */
    public DependencyClassLoader( URL[] urls, String pluginId ) {
        // A null parent means the system and application classpath are never searched implicitly.
        // Only the java./javax. shortcut and the registered packages reach other loaders.
        super( urls, null );
        this.pluginId = pluginId;
    }

    /**
     * Add a prefix for a classloader. Each request to load a class will check if the name prefix match and delegate the
     * call to the defined classloader.
     *
     * @param packageName the name of the packet
     * @param cl the classloader to use for the package
     * @throws IllegalStateException if there is already a classloader for the package defined
     */
    public void addClassLoader( String packageName, ClassLoader cl ) throws IllegalStateException {
        // put runs before the check, so the new loader stays in the map even when the exception is
        // thrown. Re-adding the same loader is allowed.
        ClassLoader oldCl = classLoaders.put( packageName, cl );
        if( oldCl != null && oldCl != cl ) {
            throw new IllegalStateException(
                "Redefine classloader for package " + packageName + " of classloader " + cl + " and replace with "
                    + oldCl );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<?> loadClass( String name, boolean resolve ) throws ClassNotFoundException {
        // java. and javax. classes go to the system loader first. If that fails, the normal
        // package lookup below still runs, which lets a registered javax package such as
        // javax.servlet resolve.
        if( name.startsWith( "java." ) || name.startsWith( "javax." ) ) {
            try {
                return getSystemClassLoader().loadClass( name );
            } catch( ClassNotFoundException ex ) {
                // ignore and continue
            }
        }
        String packageName = name;
        ClassNotFoundException tmpException = null;
        String additionalCause = null;
        // This walks from the full name up through each enclosing package, e.g. "a.b.C" then
        // "a.b", "a", "". The first registered match wins, so a more specific package takes
        // priority over a broader one.
        while( true ) {
            // An empty package means no delegate loaded the class, so the loader's own URLs are
            // the last resort. The key "" is still looked up just before this point, which is how
            // rootAccess delegates everything.
            if( packageName.isEmpty() ) {
                try {
                    return super.loadClass( name, resolve );
                } catch( ClassNotFoundException ex ) {
                    // first throw instance is the best
                    if( tmpException == null ) {
                        tmpException = ex;
                        additionalCause = "Plugin " + pluginId + ' ' + Arrays.asList( getURLs() );
                    }
                    // The plugin and URL details are attached as a cause only when the exception
                    // has none yet. This keeps a cause recorded by a deeper loader intact.
                    if( tmpException.getCause() == null ) {
                        try {
                            // ClassNotFoundException keeps its cause in the field 'ex' -> set a helper exception
                            // as the 'cause'
                            Field field = ClassNotFoundException.class.getDeclaredField( "ex" );
                            field.setAccessible( true );
                            field.set( tmpException, new Exception( additionalCause ) );
                        } catch( Throwable ignore ) {
                            // ignore all exceptions if we cannot set the additional information
                        }
                    }
                    throw tmpException;
                }
            }
            int idx = packageName.lastIndexOf( '.' );
            // Without a dot, the next step shortens the name to "", which ends the loop on the
            // following pass.
            if( idx < 0 ) {
                idx = 0;
            }
            packageName = packageName.substring( 0, idx );
            ClassLoader cl = classLoaders.get( packageName );
            if( cl != null ) {
                try {
                    return cl.loadClass( name );
                } catch( ClassNotFoundException ex ) {
                    // a second parent DependencyClassLoader add it's information as additional cause to the first
                    // exception
                    tmpException = ex;
                    if( tmpException.getCause() == null ) {
                        additionalCause = createAdditionalCause( cl, packageName );
                    }
                } catch( NoClassDefFoundError ex ) {
                    // in cases where the ClassLoader is the plugin we search for, we need to add the information the
                    // class we ask for need the class from the dependency
                    if( ex.getCause() instanceof ClassNotFoundException ) {
                        tmpException = (ClassNotFoundException)ex.getCause();
                        if( tmpException.getCause() == null ) {
                            additionalCause = createAdditionalCause( cl, packageName );
                        }
                    }
                }
            }
        }
    }

    private String createAdditionalCause( ClassLoader cl, String packageName ) {
        StringBuilder msg = new StringBuilder();
        msg.append( "Plugin " ).append( pluginId );
        msg.append( " for package " ).append( packageName );
        if( cl instanceof DependencyClassLoader ) {
            msg.append( " in dependencies " ).append( ( (DependencyClassLoader)cl ).pluginId );
        }
        return msg.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getResource( String name ) {
        String packageName = name;
        // Resource names use '/' and map keys use '.', hence the replace below. The "" key is not
        // reached here because the loop exits as soon as the name becomes empty.
        while( !packageName.isEmpty() ) {
            int idx = packageName.lastIndexOf( '/' );
            if( idx < 0 ) {
                idx = 0;
            }
            packageName = packageName.substring( 0, idx );
            ClassLoader cl = classLoaders.get( packageName.replace( '/', '.' ) );
            if( cl != null ) {
                URL url = cl.getResource( name );
                if( url != null ) {
                    return url;
                }
            }
        }
        return super.getResource( name );
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public Enumeration<URL> getResources( String name ) throws IOException {
        // Service descriptors come only from this loader's own URLs, so a plugin does not pick up
        // service registrations from its delegates.
        if( name.startsWith( "META-INF/services/" ) ) {
            return super.getResources( name );
        }
        ArrayList<Enumeration<URL>> resources = new ArrayList<>();
        HashSet<ClassLoader> loaders = new HashSet<>();
        getResources( name, resources, loaders );
        // Order is delegates first, then this loader's own URLs.
        return Collections.enumeration( resources.stream().flatMap( e -> Collections.list( e ).stream() ).collect( Collectors.toList() ) );
    }

    /**
     * Helper method to extract all resources with the given name that can be found in the dependencies.
     * 
     * @param name the name of the resource
     * @param resources a list to add all resources too. The resources are list of enumeration to allow a compound
     *            enumeration at the end that is not materialized until needed
     * @param loaders the list of ClassLoader as set to avoid duplications
     * @throws IOException throw by subroutines
     */
    private void getResources( String name, ArrayList<Enumeration<URL>> resources, HashSet<ClassLoader> loaders )
            throws IOException {
        for( ClassLoader cl : classLoaders.values() ) {
            // The shared set stops a loader from being visited twice, whether through shared
            // delegates or cycles between DependencyClassLoaders. Each one contributes its
            // resources only once.
            if( loaders.contains( cl ) ) {
                continue;
            }
            loaders.add( cl );
            if( cl instanceof DependencyClassLoader ) {
                ( (DependencyClassLoader)cl ).getResources( name, resources, loaders );
            } else {
                resources.add( cl.getResources( name ) );
            }
        }
        // This runs for every nested DependencyClassLoader, so each one adds its own URLs after
        // its delegates.
        resources.add( super.getResources( name ) );
    }

}
