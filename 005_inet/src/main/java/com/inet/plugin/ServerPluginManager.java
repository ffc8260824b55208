package com.inet.plugin;

import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.plugin.fs.ArchiveFile;
import com.inet.plugin.fs.FileResourceFile;
import com.inet.plugin.fs.ResourceFile;
import com.inet.plugin.fs.VirtualFile;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLClassLoader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;

import javax.annotation.Nonnull;

/**
 * The ServerPluginManager can be used to load plugins and use plugins.
 *
 *
 */
public class ServerPluginManager {

  /**
   * Define all states of the ServerPluginManager
   */
  public static enum ServerPluginManagerState {
    /**
     * The ServerPluginManager is in pre initialize state. The registration has
     * not yet started.
     */
    PRE_INIT,
    /**
     * The ServerPluginManager is in register state. The registration is running.
     */
    REGISTER,
    /**
     * The ServerPluginManager is in init state. The registration is finished.
     * All {@link ServerPlugin} initiators are called and all extensions are
     * ready to use.
     */
    INIT,
    /**
     * Actually this is not a separate state. It only simplifies the re-init process.
     * While the ServerPluginManager is in reseted state the {@link #init(int, ServerPluginDescription)} method can be called
     * and the old state is restored with calling {@link ServerPlugin#restart()}.
     */
    RESET
  }

  private Map<String, ServerPluginDescription> availablePlugins = new HashMap<String, ServerPluginDescription>();

  private Set<String> allowedPlugins;

  /**
   * This is a live view of availablePlugins' keys: removing an id here also removes its
   * description from availablePlugins. It must be reassigned whenever availablePlugins is
   * replaced, as init does.
   */
  private Set<String> loadedPlugins = availablePlugins.keySet();

  private final ConcurrentHashMap<Class<?>, List<?>> extensions = new ConcurrentHashMap<Class<?>, List<?>>();

  private ServerPluginManagerState state = ServerPluginManagerState.PRE_INIT;

  // the default plugin directory
  private ResourceFile pluginDir = new FileResourceFile("plugins");

  private int releaseVersion = -1;

  /**
   * The used Instance of the ServerPluginManager.
   */
  private static ServerPluginManager INSTANCE = null;

  /**
   * Create a new instance.
   */
  protected ServerPluginManager() {
  }

  /**
   * Returns the singleton of the {@link ServerPluginManager}.
   *
   * When the releaseVersion is not set it is used as -1.
   *
   * @return the instance
   */
  public static synchronized ServerPluginManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new ServerPluginManager();
    }
    return INSTANCE;
  }

  /**
   * Set a new instance of the {@link ServerPluginManager}.
   *
   * @param instance the new instance
   */
  synchronized static void setInstance(ServerPluginManager instance) {
    INSTANCE = instance;
  }

  /**
   * Defines the allowed plugins with their ID. All other will not be used.
   * Default is all plugins may be used. This method must be called before the
   * call of {@link #init(int, ServerPluginDescription)}.
   *
   * @param allowedPlugins IDs of the plugins
   */
  public void setAllowedPlugins( String... allowedPlugins ) {
    // null restores the default, in which every plugin is allowed. An empty array allows none.
    if( allowedPlugins != null ) {
      this.allowedPlugins = new HashSet<String>();
      for( String allowed : allowedPlugins ) {
        this.allowedPlugins.add( allowed );
      }
    } else {
      this.allowedPlugins = null;
    }
  }

  /**
   * All loaded plugins are reseted. All plugins previously obtained with
   * {@link #get(Class)} must be get again after reset. After calling this
   * method, only {@link #register(Class, Object)} and {@link #init(int,ServerPluginDescription)} can be called.<br>
   * The method
   * {@link ServerPlugin#reset()} is called on each loaded plugin.
   */
  public void reset() {
    if( loadedPlugins != null ) {
      Iterator<String> it = loadedPlugins.iterator();
      while( it.hasNext() ) {
        // A failure in one plugin's reset is logged and does not stop the others. The state
        // becomes RESET in any case.
        try {
          String key = it.next();
          ServerPluginDescription plugin = availablePlugins.get( key );
          plugin.getServerPlugin().reset();
        } catch( Throwable th ) {
          LogManager.getConfigLogger().error( th );
        }
      }
    }
    this.state = ServerPluginManagerState.RESET;
  }

  /**
   * This restores plugins after reset and is called by init when the state is RESET. The plugin
   * set is not reloaded, and extensions keep the registrations they already had.
   */
  private void restart() {
    if( loadedPlugins != null ) {
      for( String key : loadedPlugins ) {
        try {
          ServerPluginDescription plugin = availablePlugins.get( key );
          plugin.getServerPlugin().restart();
        } catch( Throwable th ) {
          LogManager.getConfigLogger().error( th );
        }
      }
    }
    this.state = ServerPluginManagerState.INIT;
  }

  /**
   * Register an instance of an extension with the class of the interface.
   * Normally this is an interface but it is possible to hold a class. The
   * instance is later get with the {@link #get(Class)} method.
   *
   * @param <T> the interface type
   * @param interfaceClass the interface class
   * @param instance the instance that extends
   */
  public <T> void register( Class<T> interfaceClass, T instance ) {
    // Registering is allowed in PRE_INIT, REGISTER and RESET states. It is refused once INIT is
    // reached.
    if( state == ServerPluginManagerState.INIT ) {
      throw new IllegalStateException( state.toString() );
    }
    // This unchecked cast holds because register is the only place that stores lists, and it
    // always keys a List<T> by Class<T>.
    @SuppressWarnings( "unchecked" )
    List<T> instances = (List<T>)extensions.get( interfaceClass );
    if( instances == null ) {
      instances = new ArrayList<T>();
      extensions.put( interfaceClass, instances );
    }
    instances.add( instance );
    LogManager.getConfigLogger().debug( "  - " + interfaceClass.getName() + ": " + instance.getClass().getName() );
  }

  /**
   * Get a list of all registered instances of the interfaces or classes.
   *
   * @param <T> the interface type
   * @param interfaceClass the interface class
   * @return list, never null
   */
  @Nonnull
  public <T> List<T> get( @Nonnull Class<T> interfaceClass ) {
    if( state != ServerPluginManagerState.INIT ) {
      throw new IllegalStateException( state.toString() );
    }

    // Returns a copy, so callers cannot change the registered list.
    List<T> list = new ArrayList<T>();
    @SuppressWarnings( "unchecked" )
    List<T> instances = (List<T>)extensions.get( interfaceClass );
    if( instances != null ) {
      list.addAll( instances );
    }
    LogManager.getConfigLogger().debug( "get extensions for: " + interfaceClass.getName() + " (" + list.size() + ')' );
    return list;
  }

  /**
   * Gets a registered instance of the interface or class if only one is
   * available.
   *
   * @param <T> the interface type
   * @param interfaceClass the interface class
   * @return the instance
   * @throws IllegalStateException if not exactly one instance is available
   */
  public <T> T getSingleInstance( Class<T> interfaceClass ) throws IllegalStateException {
    if( state != ServerPluginManagerState.INIT ) {
      throw new IllegalStateException( state.toString() );
    }

    @SuppressWarnings( "unchecked" )
    List<T> instances = (List<T>)extensions.get( interfaceClass );
    if( instances == null || instances.size() != 1 ) {
      throw new IllegalStateException( "Instance count: " + ( instances == null ? 0 : instances.size() ) );
    }
    LogManager.getConfigLogger().debug( "get extension for: " + interfaceClass.getName() );
    return instances.get( 0 );
  }

  /**
   * This is the first method of this manager called by the core server. Init
   * all plugins that registered them self for the Server. If allowed plugins
   * should be restricted, {@link #setAllowedPlugins(String...)} must be called
   * before this method.
   *
   * @param serverVersion the release number of the server, negative to skip the
   *   required server version check
   * @param core the plugin description that describes the core implementation
   *   to register the new plugin to. Can be null.
   */
  public void init( int serverVersion, ServerPluginDescription core ) {
    // Only the state switch is synchronized. A second caller that arrives during REGISTER returns
    // at once, before the plugins are initialised.
    synchronized( this ) {
      switch( state ) {
        case REGISTER:
          return; // we are currently already registering plugins
        case RESET:
          this.restart();
          return;
        case INIT:
          throw new IllegalStateException( state.toString() );
        case PRE_INIT:
          state = ServerPluginManagerState.REGISTER;
          break;
      }
    }
    Logger logger = LogManager.getConfigLogger();

    logger.info(
        "Starting initialization of plugins" + ( serverVersion >= 0 ? " with server version " + serverVersion : "" ) );
    releaseVersion = serverVersion;
    ResourceFile pluginsDir = pluginDir;
    availablePlugins = loadDirectory( pluginsDir );
    if( core != null ) {
      availablePlugins.put( core.getId(), core );
    }
    // Rebind the key-set view to the new map. Without this, loadedPlugins would still view the
    // empty map created at field initialisation, and filtering would act on the wrong collection.
    loadedPlugins = availablePlugins.keySet();
    checkInitReferences();
    filterPlugins();

    initDependencyClassLoader();

    loadServerPlugins();

    for( String key : loadedPlugins ) {
      ServerPluginDescription plugin = availablePlugins.get( key );
      logger.info( "Registering extensions of '" + plugin.getId() + "' (" + plugin.getVersion() + ")" );
      // A failure while registering extensions is logged with a hint to remove the plugin file,
      // and then it is rethrown. The manager is left in REGISTER state.
      try {
        plugin.getServerPlugin().registerExtension( this );
      } catch( RuntimeException ex ) {
        printPluginFail( plugin, ex );
        throw ex;
      } catch( Error err ) {
        printPluginFail( plugin, err );
        throw err;
      }
    }
    // The state becomes INIT before any plugin init runs, so plugins may call get and
    // getSingleInstance from inside init. From this point on, register throws.
    this.state = ServerPluginManagerState.INIT;
    // init plugins
    HashMap<String, ServerPluginDescription> uninitialized = new HashMap<String, ServerPluginDescription>();
    for( String key : loadedPlugins ) {
      ServerPluginDescription plugin = availablePlugins.get( key );
      uninitialized.put( key, plugin );
    }
    // Every loaded id is passed in. The uninitialized map makes sure each plugin is initialised
    // exactly once, even when several plugins name it in preInit.
    initPlugin( new ArrayList<String>( loadedPlugins ), uninitialized );

    LogManager.getConfigLogger().info( "Finished initialization of plugins. "
        + ( availablePlugins.size() == 1 ? "1 plugin available." : availablePlugins.size() + " plugins available." ) );
  }

  private static void printPluginFail( ServerPluginDescription plugin, Throwable th ) {
    Logger logger = LogManager.getConfigLogger();
    logger.fatal( "Plugin '" + plugin.getId() + "' (" + plugin.getVersion() + ") failed with " + th.toString()
        + ".\nServer was stopped.\nPlease remove file " + ( plugin.getLocation() != null ? plugin.getLocation().getAbsolutePath() : "" )
        + " and try to restart the server." );
    logger.fatal( th );
  }

  /**
   * This is a depth-first walk: the preInit ids of a plugin are initialised before the plugin
   * itself. Ids that are not in uninitialized, because they are unknown, filtered out or already
   * done, are skipped. A plugin is removed from the map before recursing, so a preInit cycle ends
   * instead of looping. One plugin's init failure is logged, and initialisation carries on with
   * the others.
   */
  private void initPlugin( List<String> prequire, Map<String, ServerPluginDescription> uninitialized ) {
    if( prequire.size() == 0 ) {
      return;
    }
    for( String pluginID : prequire ) {
      ServerPluginDescription plugin = uninitialized.remove( pluginID );
      if( plugin != null ) {
        initPlugin( plugin.getPreInitIds(), uninitialized );
        Logger logger = LogManager.getConfigLogger();
        try {
          logger.debug( "Initializing '" + pluginID + "'" );
          plugin.getServerPlugin().init( this );
        } catch( Throwable th ) {
          logger.fatal( "Init of plugin '" + plugin.getId() + "' failed!" );
          logger.fatal( th );
        }
      }
    }

  }

  /**
   * Check all "preInit" elements on all ServerPluginDescriptions if the
   * referenced ServerPluginDescriptions are available. If not available, a
   * warning is printed. This method does nothing if {@link #setAllowedPlugins(String...)} was not called
   */
  private void checkInitReferences() {
    if( allowedPlugins != null ) {
      Logger logger = LogManager.getConfigLogger();
      logger.info( "Checking init constraints plugins" );
      for( ServerPluginDescription plugin : availablePlugins.values() ) {
        ArrayList<String> refList = plugin.getPreInitIds();
        for( String ref : refList ) {
          if( !availablePlugins.containsKey( ref ) ) {
            logger.warn( "Plugin requires to init '" + ref + "' first, but the referenced plugin is not registered." );
          }
        }
      }
      logger.info( "Checking init constraints finished" );
    }
  }

  /**
   * Gets the temporary directory.
   *
   * @return temporary directory or null if not available
   */
  protected File getTempDir() {
    File tempDir = null;
    try {
      String tempDirProp = System.getProperty( "java.io.tmpdir" );
      String user = System.getProperty( "user.name" );
      // Each user gets their own cache directory. This way, one user's jar cleanup never touches
      // another user's files.
      tempDir = new File( new File( tempDirProp ), "com.inet.plugin-" + user );
    } catch( SecurityException se ) {}
    // If the directory cannot be made, this returns null even when the system temp fallback below
    // is found. The fallback is only cleaned and logged.
    if( tempDir != null && !tempDir.exists() && !tempDir.mkdir() ) {
      tempDir = null;
    }
    Logger logger = LogManager.getConfigLogger();
    if( tempDir != null ) {
      // we have a valid user specific temp directory
      logger.info( "Using temp directory for extracting jar cache: " + tempDir.getAbsolutePath() );
      // Only jars older than a week are deleted here.
      clearOldTempJars( tempDir, true );
    } else {
      // we use the default system temp. this can be bad when lot a cache jars
      // are produced
      File parentFile = null;
      try {
        File tempFile = File.createTempFile( "hdjarcache", ".txt" );
        if( tempFile != null ) {
          parentFile = tempFile.getParentFile();
          tempFile.delete();
        }
        if( parentFile != null ) {
          logger.info( "Using temp directory for extracting jar cache: " + parentFile.getAbsolutePath() );
          clearOldTempJars( parentFile, true );
        } else {
          logger.info( "Using system temp directory for extracting jar cache." );
        }
      } catch( IOException e ) {
        logger.info( "Using system temp directory for extracting jar cache, because of:" );
        logger.info( e );
      }
    }
    return tempDir;
  }

  /**
   * Read all plugins from the a directory
   *
   * @param archives an array of files
   * @return the found plugins
   */
  protected Map<String, ServerPluginDescription> readPluginsFromDirectory( ResourceFile[] archives ) {
    Map<String, ServerPluginDescription> plugins = new HashMap<String, ServerPluginDescription>();
    File tempDir = getTempDir();
    // Archives are sorted by name so the scan order, and therefore which duplicate is seen first,
    // is the same on every run.
    Arrays.sort( archives, new Comparator<ResourceFile>() {

      @Override
      public int compare( ResourceFile f1, ResourceFile f2 ) {
        return f1.getName().compareTo( f2.getName() );
      }
    } );
    for( ResourceFile archive : archives ) {
      if( archive.getName().toLowerCase().endsWith( ".zip" ) ) {
        Logger logger = LogManager.getConfigLogger();
        try {
          ArchiveFile zip = archive.createArchiveFile();
          ZipEntry pluginProps = zip.getEntry( "plugin.properties" );
          if( pluginProps != null ) {
            logger.info( "Found plugin file: " + zip.getName() );
            Properties props = new Properties();
            try {
              // Any failure while reading or parsing one archive is logged, and that archive is
              // skipped. The other archives are still scanned.
              props.load( zip.getInputStream( pluginProps ) );
              ServerPluginDescription description = new ServerPluginDescription( props, archive, tempDir );
              // If an id appears twice, the description with the higher version wins. On equal
              // versions, the archive whose name sorts later is kept.
              ServerPluginDescription oldDescription = plugins.put( description.getId(), description );
              if( oldDescription != null ) {
                logger.error( "Duplicate plugin ID: " + description.getId() + " [" + oldDescription.getVersion() + ","
                    + description.getVersion() + "]" );
                ClassLoader oldDescLoader = oldDescription.getClassLoader();
                ClassLoader newDescLoader = description.getClassLoader();
                if( oldDescLoader instanceof URLClassLoader && newDescLoader instanceof URLClassLoader ) {
                  // Both URL lists are assumed to be non-empty here.
                  logger.error( "\t" + ( (URLClassLoader)oldDescLoader ).getURLs()[0] );
                  logger.error( "\t" + ( (URLClassLoader)newDescLoader ).getURLs()[0] );
                }
                if( oldDescription.getVersion() > description.getVersion() ) {
                  plugins.put( description.getId(), oldDescription );
                }
              }
            } catch( Throwable e ) {
              logger.error( e );
            }
          }
          zip.close();
        } catch( IOException e ) {
          logger.error( e );
        }
      }
    }
    return plugins;
  }

  /**
   * Clears the old temp jars.
   *
   * @param tempDir the directory to search for old files.
   * @param onlyOldJars if true, only jars older than one week are deleted
   */
  private static void clearOldTempJars( File tempDir, boolean onlyOldJars ) {
    if( tempDir == null || !tempDir.canRead() ) {
      return;
    }
    // search for old jars
    File[] files = tempDir.listFiles( new FileFilter() {

      @Override
      public boolean accept( File pathname ) {
        if( pathname == null ) {
          return false;
        }
        if( pathname.isDirectory() ) {
          return false;
        }
        if( pathname.getName().toLowerCase().endsWith( ".jar" ) ) {
          return true;
        }
        // else skip this file
        return false;
      }
    } );
    // Seven days in milliseconds: 7*24*60*60*1000 = 604800000. This fits in an int, so the product
    // does not overflow.
    long lastWeek = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;
    if( files != null && files.length > 0 ) {
      LogManager.getConfigLogger().info( "Clearing old jar cache." );
      for( File tempFile : files ) {
        try {
          if( !onlyOldJars || tempFile.lastModified() < lastWeek ) {
            // A jar is deleted only if an exclusive lock can be taken on it. A jar that is locked
            // by another process or by this JVM is kept.
            FileChannel channel = new RandomAccessFile( tempFile, "rw" ).getChannel();
            FileLock fileLock = null;
            try {
              fileLock = channel.tryLock();
            } catch( OverlappingFileLockException e ) {
              // the file is already locked within this JVM
            }
            // Closing the channel also releases the lock, before the delete.
            channel.close();
            if( fileLock != null ) {
              // the file was not in use, so it can be deleted
              tempFile.delete();
            }
          }
        } catch( Exception e ) {
          // e.g. security or IO problems.
        }
      }
    }
  }

  /**
   * Read all plugins from the plugins directory of the server.
   *
   * @param pluginsDir the directory containing plugins
   * @return description of all available plugins
   */
  protected Map<String, ServerPluginDescription> loadDirectory( ResourceFile pluginsDir ) {
    Logger logger = LogManager.getConfigLogger();
    logger.info( "Searching for plugins in folder '" + pluginsDir.getName() + "'" );
    // A missing plugin directory is not an error: it gives an empty plugin map.
    if( !pluginsDir.isDirectory() ) { // check if the plugin directory exists
      logger.debug( "plugin directory not found! " + pluginsDir.getAbsolutePath() );
      return new HashMap<String, ServerPluginDescription>();
    }
    ResourceFile[] dirs = pluginsDir.listFiles();
    return readPluginsFromDirectory( dirs );
  }

  /**
   * Checks version of server against plugins. Plugins with a dependency to a
   * missing plugin will be removed. Also, if allowed Plugins is set plugins
   * will be removed if they are not in the list
   */
  void filterPlugins() {
    boolean needToCheckAgain = false;
    Logger logger = LogManager.getConfigLogger();
    if( allowedPlugins != null ) {
      logger.info( "Checking allowed plugins" );
      do {
        needToCheckAgain = false;
        // Each removal restarts the scan from the beginning. This repeats until a whole pass
        // removes nothing.
        for( Iterator<String> it = loadedPlugins.iterator(); it.hasNext(); ) {
          String key = it.next();
          if( !allowedPlugins.contains( key ) ) {
            logger.info( "Plugin '" + key + "' can not be used due to being allowed." );
            it.remove();
            needToCheckAgain = true;
            break;
          }
        }
      } while( needToCheckAgain );
      logger.info( "Allowed check finished" );
    }

    // A negative release version skips this check. So does a negative required version on a
    // plugin.
    if( releaseVersion >= 0 ) {
      logger.info( "Checking required server version of plugins" );
      do {
        needToCheckAgain = false;
        for( Map.Entry<String, ServerPluginDescription> entry : availablePlugins.entrySet() ) {
          int version = entry.getValue().getRequiredServerVersion();
          if( version >= 0 && version > releaseVersion ) {
            logger.error( "Plugin '" + entry.getKey() + "' can not be used since it requires at leaste server version "
                + version );
            // Removing from the key-set view also removes the entry from availablePlugins. The
            // entry-set loop must therefore break at once and start over, or the next iteration
            // would throw ConcurrentModificationException.
            loadedPlugins.remove( entry.getKey() );
            needToCheckAgain = true;
            break;
          }
        }
      } while( needToCheckAgain );

      logger.info( "Allowed check finished" );
    }

    needToCheckAgain = false;
    logger.info( "Checking plugin dependencies" );
    // Repeat until no plugin is removed. Dropping one plugin can leave another without a
    // dependency it needs. For example, if C depends on B and B depends on a missing A, the first
    // pass may keep C, and a later pass removes it.
    do {
      needToCheckAgain = false;
      for( Iterator<String> it = loadedPlugins.iterator(); it.hasNext(); ) {
        String key = it.next();
        ServerPluginDescription plugin = availablePlugins.get( key );
        ArrayList<String> depIds = plugin.getDependencyIds();
        for( String depId : depIds ) {
          if( !loadedPlugins.contains( depId ) ) {
            logger.error( "Plugin '" + plugin.getId() + "' can not be used due to missing dependency: '" + depId + "'!" );
            // Removing through the view also deletes the description from availablePlugins. After
            // that, getPluginDescription and getAvailablePlugins no longer report this plugin.
            it.remove();
            needToCheckAgain = true;
            break;
          }
        }
      }
    } while( needToCheckAgain );
    logger.info( "Dependencies check finished" );
  }

  /**
   * Add the class loader of the depending plugins to the plugin itself. This
   * makes it possible by using one plugin in another plugin
   */
  void initDependencyClassLoader() {
    for( Iterator<String> it = loadedPlugins.iterator(); it.hasNext(); ) {
      String key = it.next();
      ServerPluginDescription plugin = availablePlugins.get( key );
      initDependencyClassLoader( plugin, plugin.getDependencyIds(), false );
      initDependencyClassLoader( plugin, plugin.getOptionalDependencyIds(), true );
    }
  }

  private void initDependencyClassLoader( ServerPluginDescription plugin, ArrayList<String> depIds, boolean optional ) {
    for( String depId : depIds ) {
      ServerPluginDescription depPlugin = availablePlugins.get( depId );
      if( optional && depPlugin == null ) {
        continue;
      }
      // For a required dependency, depPlugin is not null here, because filterPlugins already
      // removed any plugin whose required ids are missing from loadedPlugins.
      String[] packages = depPlugin.getPackages();
      if( packages == null || packages.length == 0 ) {
        LogManager.getConfigLogger().warn(
            "Plugin '" + plugin.getId() + "' depends on '" + depId + "' which provides no packages" );
      } else {
        for( String pack : packages ) {
          if( pack.trim().length() > 0 ) {
            plugin.addDependency( pack, depPlugin.getClassLoader() );
          }
        }
      }
    }
  }

  /**
   * Load all server plugins. Plugins that fail to load are removed and the
   * remaining plugins are filtered again. All dependencies must already be
   * added to this plugin.
   */
  void loadServerPlugins() {
    boolean needToCheckAgain = false;
    Logger logger = LogManager.getConfigLogger();
    for( Iterator<String> it = loadedPlugins.iterator(); it.hasNext(); ) {
      String key = it.next();
      ServerPluginDescription plugin = availablePlugins.get( key );
      logger.info( "Load plugin '" + plugin.getId() + "' (" + plugin.getVersion() + ")" );
      try {
        plugin.loadServerPlugin();
      } catch( Throwable th ) {
        logger.info( "Plugin '" + plugin.getId() + "' (" + plugin.getVersion() + ") loading failed." );
        logger.error( th );
        it.remove();
        needToCheckAgain = true;
      }
    }
    // A failed load removes a plugin, so the dependency checks run again to drop plugins that
    // relied on it. The iterator removal above is safe because it goes through the iterator
    // itself.
    if( needToCheckAgain ) {
      filterPlugins();
    }
  }

  /**
   * Gets a file from a plugin. This method tries first to get the entry
   * from the plugin zip file and on a fail asks the class loader of the plugin
   * for a resource at this path. Class files that are not found in the zip
   * file are not looked up.
   *
   * @param id the Plugin id
   * @param path the path to the file related to the zip file of the plugin
   * @return a VirtualFile with a InputStream to read the data of the file, or null if not found
   * @throws IOException on any IO exceptions
   */
  public ResourceFile getPluginFile( String id, String path ) throws IOException {
    ServerPluginDescription desc = availablePlugins.get( id );
    if( desc == null ) {
      return null;
    }
    ResourceFile location = desc.getLocation();
    ArchiveFile zip = location.createArchiveFile();
    ZipEntry entry = null;
    long time;
    InputStream input;
    try {
      entry = zip.getEntry( path );
      if( entry == null ) {
        // Class files are served only from the zip itself, never through the class loader.
        if( path.toUpperCase().endsWith( ".CLASS" ) ) {
          return null;
        }
        input = desc.getClassLoader().getResourceAsStream( path );
        if( input == null ) {
          return null;
        }
        // For a class loader resource, the archive's modification time stands in for the entry
        // time.
        time = location.lastModified();
      } else {
        final InputStream zipIn = zip.getInputStream( entry );
        // closing this stream also closes the archive
        input = new InputStream() {

          /**
           * {@inheritDoc}
           */
          @Override
          public int read( byte[] b ) throws IOException {
            return zipIn.read( b );
          }

          /**
           * {@inheritDoc}
           */
          @Override
          public synchronized void reset() throws IOException {
            zipIn.reset();
          }

          /**
           * {@inheritDoc}
           */
          @Override
          public synchronized void mark( int readlimit ) {
            zipIn.mark( readlimit );
          }

          /**
           * {@inheritDoc}
           */
          @Override
          public boolean markSupported() {
            return zipIn.markSupported();
          }

          /**
           * {@inheritDoc}
           */
          @Override
          public long skip( long n ) throws IOException {
            return zipIn.skip( n );
          }

          /**
           * {@inheritDoc}
           */
          @Override
          public int available() throws IOException {
            return zipIn.available();
          }

          /**
           * {@inheritDoc}
           */
          @Override
          public void close() throws IOException {
            zipIn.close();
            zip.close();
          }

          /**
           * {@inheritDoc}
           */
          @Override
          public int read( byte[] b, int off, int len ) throws IOException {
            return zipIn.read( b, off, len );
          }

          /**
           * {@inheritDoc}
           */
          @Override
          public int read() throws IOException {
            return zipIn.read();
          }

        };
        time = entry.getTime();
      }
    } finally {
      // The zip stays open only when an entry stream is returned. In that case, closing the
      // returned stream closes it. On every other path, including exceptions, the zip is closed
      // here.
      if( entry == null ) {
        zip.close();
      }
    }
    return new VirtualFile( path, time, input );
  }

  /**
   * Check if the plugin with the <code>pluginId</code> is loaded.
   *
   * @param pluginId the id as defined in the plugin.property
   * @return true, if the plugin is available
   */
  public boolean isPluginLoaded( String pluginId ) {
    // This reflects filtering: ids dropped by the allow, version or dependency checks report
    // false.
    return loadedPlugins.contains( pluginId );
  }

  /**
   * Get the id's of all loaded plugins.
   *
   * @return array of id's as defined in the plugin.properties
   */
  public String[] getLoadedPlugins() {
    return loadedPlugins.toArray( new String[loadedPlugins.size()] );
  }

  /**
   * Get the id's of all user installed plugins not regarding if they are
   * loaded.
   *
   * @return array of id's as defined in the plugin.properties
   */
  public String[] getAvailablePlugins() {
    // These are the same keys as getLoadedPlugins, because both views share one map and filtering
    // removes entries from it.
    return availablePlugins.keySet().toArray( new String[availablePlugins.size()] );
  }

  /**
   * Set the directory where the plugins are located.
   * Note: the method must be called before any register call is done!
   *
   * @param pluginDir the path of the directory
   */
  public void setPluginDir( String pluginDir ) {
    setPluginDir( new FileResourceFile( pluginDir ) );
  }

  public void setPluginDir( ResourceFile pluginDir ) {
    // This is also allowed in RESET state, but a restart reuses the plugins that are already
    // loaded and does not read the new directory.
    if( state == ServerPluginManagerState.INIT ) {
      throw new IllegalStateException( "setPluginDir is only allowed before INIT state" );
    }
    this.pluginDir = pluginDir;
  }

  public ServerPluginManagerState getState() {
    return state;
  }

  /**
   * Get the description of a plugin
   *
   * @param id of the plugin
   * @return the description
   */
  public ServerPluginDescription getPluginDescription( String id ) {
    return availablePlugins.get( id );
  }
}
