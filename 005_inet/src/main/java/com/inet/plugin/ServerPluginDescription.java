/*
 * Builds a plugin's description from its properties and the class loader its code runs in. The
 * properties come either from a loaded properties set with an archive location (public
 * constructor) or from the PluginInfo annotation on an already created plugin object (create). The
 * constructor parses the id, version and dependency lists. Without a given loader it extracts
 * server.jar and the internal jars into tempDir and wraps them, with any external jars, in a
 * DependencyClassLoader that hands shared packages to this class's own loader. loadServerPlugin
 * later instantiates the entry point class through that loader unless a plugin object was already
 * supplied.
 */
package com.inet.plugin;

import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.plugin.fs.ArchiveFile;
import com.inet.plugin.fs.ResourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;

import javax.annotation.Nonnull;

/**
 * This class represents a Server-Plugin and his properties.
 */
public class ServerPluginDescription {

    /**
     * Raw properties. The "entrypoint", "internal", "external" and "rootAccess" keys are read
     * again after construction.
     */
    private final Properties props;

    /**
     * Archive holding server.jar and the internal jars. It is null when built through the
     * two-argument create, so extractJar must not run then.
     */
    private final ResourceFile location;

    private final String id;

    private final float version;

    private final int requiredServerVersion;

    /**
     * Either the loader handed to the private constructor or a new DependencyClassLoader. It is
     * assigned in both constructor branches.
     */
    private final ClassLoader dcl;

    /**
     * Dependency id lists built by getIdList. They are empty, never null, when the property is
     * missing.
     */
    private ArrayList<String> depIds;

    private ArrayList<String> optionalDepIds;

    private ArrayList<String> preInitIds;

    /**
     * Stays null when the "packages" property is blank.
     */
    private String[] packages;

    /**
     * Set by create or setServerPlugin, otherwise lazily by loadServerPlugin.
     */
    private ServerPlugin serverPlugin;

    private final File tempDir;

    /**
     * Constructor
     *
     * @param props the properties of the Server-Plugin
     * @param dir the folder of the Server-Plugin
     * @param tempDir the temporary directory
     * @throws ClassNotFoundException when the entrypoint class can not be found
     */
    public ServerPluginDescription( Properties props, ResourceFile dir, File tempDir ) throws ClassNotFoundException {
        this( props, dir, tempDir, null );
    }

    /**
     * Constructor
     *
     * @param props the properties of the Server-Plugin
     * @param dir the folder of the Server-Plugin
     * @param tempDir the temporary directory
     * @param loader an existing classloader to use, or null to create a new one
     * @throws ClassNotFoundException when the entrypoint class can not be found
     */
    private ServerPluginDescription( Properties props, ResourceFile dir, File tempDir, ClassLoader loader )
            throws ClassNotFoundException {
        // These three fields are assigned before any check that can throw, because
        // createDependencyClassLoader and extractJar read them.
        this.props = props;
        this.location = dir;
        this.tempDir = tempDir;

        final String entryPointClass = props.getProperty( "entrypoint" );
        if( entryPointClass == null ) {
            throw new ClassNotFoundException( "no entry point class specified" );
        }

        id = props.getProperty( "id" );
        if( id == null ) {
            throw new IllegalArgumentException( "no id property!" );
        }

        float vers;
        try {
            // A missing or non-numeric version falls back to 0.0. For example, parseFloat(null)
            // throws NullPointerException, which is caught here.
            vers = Float.parseFloat( props.getProperty( "version" ) );
        } catch( Throwable th ) {
            vers = 0.0f;
        }
        this.version = vers;

        int requiredServerVersion;
        try {
            requiredServerVersion = Integer.parseInt( props.getProperty( "requiredServerVersion" ) );
        } catch( Throwable th ) {
            requiredServerVersion = -1;
        }

        this.requiredServerVersion = requiredServerVersion;
        depIds = getIdList( props, "dependencies" );
        optionalDepIds = getIdList( props, "optionalDependencies" );
        preInitIds = getIdList( props, "initAfter" );
        String pkgs = props.getProperty( "packages", "" );
        if( pkgs.trim().length() > 0 ) {
            // Splits on semicolons and trims surrounding blanks, so "a.b ; c" becomes ["a.b",
            // "c"].
            packages = pkgs.split( "\\s*;\\s*" );
        }
        if( loader != null ) {
            // use the given loader directly; internal jars are injected into it
            this.dcl = loader;
            String internal = props.getProperty( "internal" );
            if( internal != null && !internal.isEmpty() && dir != null ) {
                // This builds a throwaway DependencyClassLoader only to get its URLs, which
                // extracts server.jar and every internal jar to temp files again.
                URL[] urls = createDependencyClassLoader().getURLs();
                for( URL url : urls ) {
                    String path = url.getPath();
                    // extractJar names the temp file with the prefix id + "server", so this test
                    // recognises the extracted server.jar by its name.
                    if( !path.contains( '/' + id + "server" ) ) {
                        // skip the plugin's own server.jar, inject only the other jars
                        try {
                            // addURL is protected in URLClassLoader and is reached through
                            // reflection. Any failure is logged and that jar is skipped.
                            Method addURL = URLClassLoader.class.getDeclaredMethod( "addURL", URL.class );
                            addURL.setAccessible( true );
                            addURL.invoke( loader, url );
                            LogManager.getConfigLogger().debug( "jar injected: " + url );
                        } catch( Throwable th ) {
                            LogManager.getConfigLogger().error( th );
                        }
                    }
                }
            }
        } else {
            this.dcl = createDependencyClassLoader();
        }
    }

    @Nonnull
    private static ArrayList<String> getIdList( Properties props, String keyName ) {
        // Each ';' separated entry may carry extra ','-separated parts, and only the part before
        // the first comma is kept. For example, "foo, 1.2 ; bar" gives ["foo", "bar"].
        final String propertyString = props.getProperty( keyName, "" );
        ArrayList<String> list = new ArrayList<>();
        if( propertyString.length() > 0 ) {
            List<String> depStrings = Arrays.asList( propertyString.split( "\\s*;\\s*" ) );
            for( String depString : depStrings ) {
                list.add( depString.split( "\\s*,\\s*" )[0] );
            }
        }
        return list;
    }

    /**
     * Builds a description with no archive location or temp dir, so the loader must not end up
     * null here, or extractJar would be reached.
     */
    public static ServerPluginDescription create( ServerPlugin serverPlugin, ClassLoader loader ) throws Exception {
        return create( serverPlugin, null, null, loader );
    }

    public static ServerPluginDescription create( ServerPlugin serverPlugin, ResourceFile location, File tempDir,
            ClassLoader loader ) throws Exception {
        final Properties props = new Properties();
        Class<? extends ServerPlugin> clazz = serverPlugin.getClass();
        PluginInfo annotation = clazz.getAnnotation( PluginInfo.class );
        if( annotation == null ) {
            throw new IllegalStateException( "The Class '" + clazz + "' has no PluginInfo annoation!" );
        }
        // Each annotation member, including those left at their default, is stored under its
        // member name as returned by the annotation, not converted to a string.
        Method[] methods = PluginInfo.class.getDeclaredMethods();
        for( Method m : methods ) {
            Object result = m.invoke( annotation );
            if( result != null ) {
                props.put( m.getName(), result );
            }
        }
        // The entry point is always the plugin's own class, so the constructor's entrypoint check
        // passes.
        props.put( "entrypoint", clazz.getName() );
        if( loader == null ) {
            // Without an explicit loader the plugin class's loader is used. This takes the
            // constructor's injection branch instead of building a new DependencyClassLoader.
            loader = clazz.getClassLoader();
        }
        ServerPluginDescription spd = new ServerPluginDescription( props, location, tempDir, loader );
        // The plugin object already exists, so loadServerPlugin will not instantiate it again.
        spd.serverPlugin = serverPlugin;
        return spd;
    }

    protected DependencyClassLoader createDependencyClassLoader() throws ClassNotFoundException {
        try {
            List<URL> urls = new ArrayList<>();
            List<String> additionalURLs = new ArrayList<>();
            // When the system property "<id>.classpath" is set, its entries replace server.jar.
            // For example, "C:\a\classes;lib\x.jar" becomes file:C:/a/classes/ and file:lib/x.jar.
            // A trailing slash marks a folder for URLClassLoader.
            String debugClasspath = System.getProperty( id + ".classpath" );
            if( debugClasspath != null ) {
                // debug mode classpath is ;-delimited. ClassLoader.getResource operates on
                // forward slashes, so convert to that.
                debugClasspath = debugClasspath.replace( '\\', '/' );

                // add each classpath element
                StringTokenizer tokenizer = new StringTokenizer( debugClasspath, ";" );
                while( tokenizer.hasMoreElements() ) {
                    String path = tokenizer.nextToken();
                    if( !path.startsWith( "file:" ) ) {
                        path = "file:" + path;
                    }
                    if( !( path.endsWith( "/" ) || path.endsWith( ".jar" ) ) ) {
                        path = path + '/';
                    }
                    urls.add( new URL( path ) );
                }
            } else {
                // server.jar is required. extractJar throws ClassNotFoundException if the archive
                // lacks it.
                urls.add( extractJar( "server.jar" ) );
            }
            String internal = props.getProperty( "internal" );
            if( internal != null ) {
                // Internal jars are entries inside the plugin archive, are extracted like
                // server.jar, and a missing one aborts creation.
                String[] internalUrls = internal.split( ";" );
                for( String url : internalUrls ) {
                    url = url.trim();
                    if( !url.isEmpty() ) {
                        URL refURL = extractJar( url );
                        urls.add( refURL );
                        additionalURLs.add( url );
                    }
                }
            }
            String external = props.getProperty( "external" );
            Logger logger = LogManager.getConfigLogger();
            if( external != null ) {
                // External jars are plain file system paths. A path that does not exist is only
                // logged, and the loader is still built without it.
                String[] externalUrls = external.split( ";" );
                for( String externalUrl : externalUrls ) {
                    externalUrl = externalUrl.trim();
                    if( externalUrl.isEmpty() ) {
                        continue;
                    }
                    File externalJar = new File( externalUrl );
                    if( !externalJar.exists() ) {
                        logger.error(
                                "warning: external jar file could not be found: " + externalUrl + " for plugin " + id );
                    } else {
                        urls.add( externalJar.toURI().toURL() );
                        additionalURLs.add( externalJar.getName() );
                    }
                }
            }
            if( logger.isDebug() && additionalURLs.size() > 0 ) {
                logger.debug( "  Additional Jars for '" + id + "': "
                        + Arrays.toString( additionalURLs.toArray( new String[0] ) ) );
            }

            // Own URLs come in this order: server.jar or the debug classpath first, then internal
            // jars, then external jars.
            final DependencyClassLoader cl = new DependencyClassLoader( urls.toArray( new URL[urls.size()] ), id );
            // add the main classloader
            ClassLoader classLoader = getClass().getClassLoader();
            cl.addClassLoader( "com.inet.report.config.structure.model", classLoader );
            cl.addClassLoader( "com.inet.authentication", classLoader );
            cl.addClassLoader( "com.inet.classloader", classLoader );
            cl.addClassLoader( "com.inet.cache", classLoader );
            cl.addClassLoader( "com.inet.config", classLoader );
            cl.addClassLoader( "com.inet.http", classLoader );
            cl.addClassLoader( "com.inet.plugin", classLoader );
            cl.addClassLoader( "com.inet.logging", classLoader );
            cl.addClassLoader( "com.inet.shared.servlet", classLoader );
            cl.addClassLoader( "com.inet.lib", classLoader );
            cl.addClassLoader( "com.inet.persistence", classLoader );
            cl.addClassLoader( "com.inet.thread", classLoader );
            cl.addClassLoader( "com.inet.permissions", classLoader );
            cl.addClassLoader( "com.inet.usersandgroups", classLoader );
            if( System.getProperty( "DEBUG_LOCAL_CLASSPATH" ) != null ) {
                // Mapping "com" routes every class under com to the main loader.
                cl.addClassLoader( "com", classLoader );
            }
            cl.addClassLoader( "com.inet.html", classLoader );
            cl.addClassLoader( "com.inet.editor", classLoader );
            cl.addClassLoader( "javax.servlet", classLoader );
            cl.addClassLoader( "org.apache.commons.logging", classLoader );
            cl.addClassLoader( "org.apache.log4j", classLoader );
            cl.addClassLoader( "org.slf4j", classLoader );
            cl.addClassLoader( "org.slf4j.spi", classLoader );
            cl.addClassLoader( "org.apache.lucene", classLoader );
            cl.addClassLoader( "net.sourceforge.cobertura", classLoader );
            cl.addClassLoader( "com.vladium", classLoader );
            cl.addClassLoader( "com.vladium.emma.rt", classLoader );
            cl.addClassLoader( "com.vladium.emma", classLoader );
            // with root access every class is first searched in the main classloader
            if( Boolean.parseBoolean( props.getProperty( "rootAccess" ) ) ) {
                // The empty key matches every class name once all its package prefixes have been
                // stripped, so the main loader is asked before the plugin's own URLs.
                cl.addClassLoader( "", classLoader );
            }
            return cl;
        } catch( IOException ex ) {
            // I/O failures, such as a malformed debug classpath URL or an extraction error,
            // surface as ClassNotFoundException with the IOException as cause.
            ClassNotFoundException cnfe = new ClassNotFoundException( "Classloader couldn't be created", ex );
            throw cnfe;
        }

    }

    private URL extractJar( String name ) throws IOException, ClassNotFoundException {
        // Every call opens the archive anew and closes it on both the missing-entry path and the
        // normal path.
        ArchiveFile zip = location.createArchiveFile();
        ZipEntry entry = zip.getEntry( name );
        if( entry == null ) {
            zip.close();
            throw new ClassNotFoundException( "no " + name + " in " + location.getPath() );
        }
        InputStream input = zip.getInputStream( entry );
        String shortName = name;
        if( name.toLowerCase().endsWith( ".jar" ) ) {
            shortName = name.substring( 0, name.length() - 4 ); // remove .jar
        }
        // The temp file prefix is the id plus the name without ".jar", so "server.jar" for id
        // "foo" yields "fooserver…jar". The constructor's injection filter depends on this name.
        File serverJarFile = File.createTempFile( id + shortName, ".jar", tempDir );
        serverJarFile.deleteOnExit();
        OutputStream output = new FileOutputStream( serverJarFile );
        byte[] buf = new byte[4096];
        int len;
        // Copies in 4096-byte chunks until read returns end of stream.
        while( ( len = input.read( buf ) ) > 0 ) {
            output.write( buf, 0, len );
        }
        input.close();
        output.close();
        zip.close();
        // A shared lock is requested on the extracted file through a channel that is kept open.
        FileChannel channel = new RandomAccessFile( serverJarFile, "rw" ).getChannel();
        channel.lock( 0, 0, true );
        return serverJarFile.toURI().toURL();
    }

    public String getId() {
        return id;
    }

    float getVersion() {
        return version;
    }

    int getRequiredServerVersion() {
        return requiredServerVersion;
    }

    protected void loadServerPlugin() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Does nothing if a plugin object is already present. Otherwise the entry class needs an
        // accessible no-argument constructor and must implement ServerPlugin, or the cast throws
        // ClassCastException.
        if( serverPlugin == null ) {
            final String entryPointClass = props.getProperty( "entrypoint" );
            Class<?> entry = getClassLoader().loadClass( entryPointClass );
            Object newInstance = entry.newInstance();
            this.serverPlugin = (ServerPlugin)newInstance;
        }
    }

    public ServerPlugin getServerPlugin() {
        return this.serverPlugin;
    }

    public ArrayList<String> getDependencyIds() {
        return depIds;
    }

    public ArrayList<String> getOptionalDependencyIds() {
        return optionalDepIds;
    }

    public ArrayList<String> getPreInitIds() {
        return preInitIds;
    }

    public ClassLoader getClassLoader() {
        // Falls back to the system class loader only if no loader was stored.
        return dcl != null ? dcl : ClassLoader.getSystemClassLoader();
    }

    public void addDependency( String packageName, ClassLoader cl ) {
        // Dependencies can only be wired into a DependencyClassLoader, and the call is silently
        // ignored for any other loader. That includes one passed to create. A second loader for
        // the same package throws IllegalStateException.
        if( dcl instanceof DependencyClassLoader ) {
            ( (DependencyClassLoader)dcl ).addClassLoader( packageName, cl );
        }
    }

    public String[] getPackages() {
        return packages;
    }

    public ResourceFile getLocation() {
        return location;
    }

    public void setServerPlugin( ServerPlugin serverPlugin ) {
        this.serverPlugin = serverPlugin;
    }

}
