package com.inet.lib.util;

import com.inet.lib.core.OS;
import com.inet.lib.preferences.OSXWrappedPeferences;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * This is the central point for determining whether preferences are read- writable
 *
 * In Windows Vista and higher the UAC (user account control) can prevent storing preferences into the system
 * preferences registry branch if the program executable is stored under "%ProgramFiles%" (outside of the users home
 * folder). In this case the system preferences are reported as not accessible. If the UAC is disabled, then no
 * workarounds are performed and the system preferences are used as is.
 *
 */
public class PreferencesUtils {

    /**
     * Filled lazily under OSXWrappedPeferences.MONITOR and may be replaced by checkPreferences
     * with a factory root or a Mac wrapper.
     */
    private static Preferences userRoot;

    private static Preferences systemRoot;

    // caches the readability check results for the different paths
    private static Map<String, Boolean> pathsCheckedForSystemReadability = new ConcurrentHashMap<String, Boolean>();

    /**
     * Keyed by node path; once stored, a result is never recomputed by the public checks.
     */
    private static Map<String, Boolean> pathsCheckedForSystemWritability = new ConcurrentHashMap<String, Boolean>();

    // caches the readability check results for the different paths
    private static Map<String, Boolean> pathsCheckedForUserReadability = new ConcurrentHashMap<String, Boolean>();

    private static Map<String, Boolean> pathsCheckedForUserWritability = new ConcurrentHashMap<String, Boolean>();

    /**
     * Checks, if preferences in system scope (for all users) can be written to. For windows Vista and higher, this
     * method will return <code>false</code> if the UAC is enabled.
     *
     * @param path Preferences Path (below root) to check for.
     * @return <code>true</code> if the requested path in preferences system scope is writable
     */
    public static boolean isSystemWriteable( String path ) {
        // Concurrent first calls for the same path may each run the probe; the cached value is
        // then whichever result was put last.
        Boolean isSystemWritable = pathsCheckedForSystemWritability.get( path );
        if( isSystemWritable == null ) {
            // A false result is cached too, so a path that was denied once stays denied until the
            // cache is cleared.
            isSystemWritable = isWriteable( path, true );
            pathsCheckedForSystemWritability.put( path, isSystemWritable );
        }
        return isSystemWritable;
    }

    /**
     * Checks, if preferences in system scope (for all users) can be read from. For windows Vista and higher, this method
     * will therefore often return false
     *
     * @param path Preferences Path to check for.
     * @return <code>true</code> if the requested path in preferences system scope is readable
     */
    public static boolean isSystemReadable( String path ) {
        Boolean isSystemReadable = pathsCheckedForSystemReadability.get( path );
        if( isSystemReadable == null ) {
            isSystemReadable = isReadable( path, true );
            pathsCheckedForSystemReadability.put( path, isSystemReadable );
        }
        return isSystemReadable;
    }

    /**
     * Checks, if preferences in user scope (per user) can be written to.
     *
     * @param path Preferences Path to check for.
     * @return <code>true</code> if the requested path in user preferences scope is writable
     */
    public static boolean isUserWriteable( String path ) {
        Boolean isUserWritable = pathsCheckedForUserWritability.get( path );
        if( isUserWritable == null ) {
            isUserWritable = isWriteable( path, false );
            pathsCheckedForUserWritability.put( path, isUserWritable );
        }
        return isUserWritable;
    }

    /**
     * Checks, if preferences in user scope (per user) can be read from.
     *
     * @param path Preferences Path to check for.
     * @return <code>true</code> if the requested path in user preferences scope is readable
     */
    public static boolean isUserReadable( String path ) {
        Boolean isUserReadable = pathsCheckedForUserReadability.get( path );
        if( isUserReadable == null ) {
            isUserReadable = isReadable( path, false );
            pathsCheckedForUserReadability.put( path, isUserReadable );
        }
        return isUserReadable;
    }

    /**
     * Gets a subpath below the root preferences depending on the package name. This generates a preferences path in
     * alignment to the java class package.
     *
     * @param clazz class whose package is used
     * @return a path depending on the given classes package name; eg. for <code>my.pkg.MyClass</code> this will return
     *         the path part <code>"/my/pkg"</code>
     */
    public static String getRelativePrefPath( Class clazz ) {
        // A class without a package yields the root path "/"; "com.inet.lib.util" becomes
        // "/com/inet/lib/util".
        Package pakkage = clazz.getPackage();
        if( pakkage != null ) {
            return "/" + pakkage.getName().replaceAll( "\\.", "/" );
        }
        return "/";
    }

    /**
     * Determines whether a given path in preferences is writeable.
     *
     * @param path The preferences (node) path to check for writability
     * @param isSystem <code>true</code> if the preferences should be <b>system</b> scoped, <code>false</code> user
     *            scoped preferences
     * @return <code>true</code>, if the preferences are writable, <code>false</code> if not.
     */
    private static boolean isWriteable( String path, boolean isSystem ) {
        Preferences prefs = null;
        try {
            // On Linux the preferences directory is checked on disk first; other systems always
            // pass this step.
            boolean canWrite = isLinuxAndCanWrite( isSystem );
            if( !canWrite ) {
                return false;
            }

            if( isSystem ) {
                if( isWindowsUacEnabled() ) {
                    // quick fix: system preferences cannot be accessed if the UAC is enabled.
                    return false;
                }
                prefs = systemRoot();
            } else {
                prefs = userRoot();
            }
            // The probe must leave no trace, so it notes whether the node is about to be created
            // by node() below.
            boolean deleteAfterwards = false;
            if( !prefs.nodeExists( path ) ) {
                deleteAfterwards = true;
            }
            prefs = prefs.node( path );
            // The write followed by flush is the actual test; an unwritable store throws
            // BackingStoreException or SecurityException here.
            prefs.put( "dummy", "nothing" );
            prefs.flush();
            prefs.sync();
            if( deleteAfterwards ) {
                // this option also removes the "dummy" entry, in case that it had existed before
                prefs.removeNode();
                // Flushing makes the node removal reach the backing store, not just the in-memory
                // tree.
                prefs.flush();
            } else {
                // a node which "dummy" entry existed prior this test for success, we must not delete the subnode, just
                // the key
                prefs.remove( "dummy" );
                prefs.flush();
                prefs.sync();
            }
            return true;
        } catch( BackingStoreException e ) {
            return false;
        } catch( SecurityException ex ) {
            /*
             * SecurityException can only be thrown if no permission is given for the operations or objects in typical
             * cases. Otherwise other runtime exceptions e.g. IOException or NPE's should occur. This prevents an
             * application termination by exceptions on restricted environment access e.g. applets.
             */
            return false;
        }
    }

    /**
     * Determines whether a given path in preferences is readable.
     *
     * @param path The preferences (node) path to check for readability
     * @param isSystem <code>true</code> if the preferences should be <b>system</b> scoped, <code>false</code> user
     *            scoped preferences
     * @return <code>true</code>, if the preferences are readable, <code>false</code> if not.
     */
    private static boolean isReadable( String path, boolean isSystem ) {
        Preferences prefs = null;
        try {
            boolean canRead = isLinuxAndCanRead( isSystem );
            if( !canRead ) {
                return false;
            }

            if( isSystem ) {
                if( isWindowsUacEnabled() ) {
                    // quick fix: system preferences cannot be accessed if the UAC is enabled.
                    return false;
                }
                prefs = systemRoot();
            } else {
                prefs = userRoot();
            }
            // node() alone works in memory; sync and childrenNames force a real backing-store
            // access, which is what fails when reading is denied.
            prefs = prefs.node( path );
            prefs.sync();
            prefs.childrenNames();

            return true;
        } catch( BackingStoreException e ) {
            return false;
        } catch( SecurityException ex ) {
            /*
             * SecurityException can only be thrown if no permission is given for the operations or objects in typical
             * cases. Otherwise other runtime exceptions e.g. IOException or NPE's should occur. This prevents an
             * application termination by exceptions on restricted environment access e.g. applets.
             */
            return false;
        }
    }

    /**
     * This method returns the same result as Preferences.systemRoot(). In difference, this method replaces the IBM
     * hash based preferences with the platform's preferences factory and wraps the preferences on Mac OS X.
     *
     * @return the default system root prefs.
     * @see java.util.prefs.Preferences#systemRoot()
     * @throws SecurityException See java.util.prefs.Preferences.systemRoot()
     */
    public static Preferences systemRoot() throws SecurityException {
        // Lazy creation with a re-check inside the lock; the lock is shared with
        // OSXWrappedPeferences, so wrapping and creation do not interleave.
        if( systemRoot != null ) {
            return systemRoot;
        }
        synchronized( OSXWrappedPeferences.MONITOR ) {
            if( systemRoot == null ) {
                // checkPreferences may overwrite systemRoot, so the field is read again after it
                // rather than this local result being returned.
                systemRoot = Preferences.systemRoot();
                checkPreferences( systemRoot );
            }
        }
        return systemRoot;
    }

    /**
     * This method returns the same result as Preferences.userRoot(). In difference, this method replaces the IBM
     * hash based preferences with the platform's preferences factory and wraps the preferences on Mac OS X.
     *
     * @return the default user root prefs.
     * @see java.util.prefs.Preferences#userRoot()
     * @throws SecurityException See java.util.prefs.Preferences.userRoot()
     */
    public static Preferences userRoot() throws SecurityException {
        if( userRoot != null ) {
            return userRoot;
        }
        synchronized( OSXWrappedPeferences.MONITOR ) {
            if( userRoot == null ) {
                // checkPreferences may overwrite userRoot, so the field is read again after it
                // rather than this local result being returned.
                userRoot = Preferences.userRoot();
                checkPreferences( userRoot );
            }
        }
        return userRoot;
    }

    /**
     * Runs once per root. Replacing IBM HashPreferences sets both roots at once, even when only
     * one was requested.
     */
    private static void checkPreferences( Preferences prefs ) {
        if( "com.ibm.ws.util.prefs.HashPreferences".equals( prefs.getClass().getName() ) ) {
            try {
                // in windows the factory is a registry based preferences factory
                boolean isWindows = System.getProperty( "os.name" ).indexOf( "Windows" ) >= 0;
                String factoryName;
                if( isWindows ) {
                    factoryName = "java.util.prefs.WindowsPreferencesFactory";
                } else {
                    factoryName = "java.util.prefs.FileSystemPreferencesFactory";
                }
                Class cl = Class.forName( factoryName );
                // A null parameter array selects the no-argument constructor; setAccessible is
                // needed because the JDK factory classes are not public. Any failure, including
                // module access errors, ends in the Throwable handler and keeps the IBM roots.
                Constructor<PreferencesFactory> constructor = cl.getDeclaredConstructor( (Class<?>[])null );
                constructor.setAccessible( true );
                PreferencesFactory factory = constructor.newInstance( (Object[])null );
                systemRoot = factory.systemRoot();
                userRoot = factory.userRoot();
            } catch( Throwable th ) {
                // continue with preferences from the IBM Java
            }
        }
        // The wrapper wraps the passed prefs object, not a root created by the factory step above.
        if( OS.isMac() || OS.isMacOSX() ) {
            // The node's scope decides which of the two root fields receives the wrapper.
            if ( prefs.isUserNode() ) {
                userRoot = new OSXWrappedPeferences( prefs );
            } else {
                systemRoot = new OSXWrappedPeferences( prefs );
            }
        }
    }

    /**
     * Only an os.name of "Linux", ignoring case, triggers the disk check. A missing directory is
     * created, and a successful mkdirs counts as writable.
     */
    private static boolean isLinuxAndCanWrite( boolean isSystem ) {
        if( System.getProperty( "os.name" ).equalsIgnoreCase( "Linux" ) ) {
            // An empty path yields the preferences root directory itself, with a trailing slash.
            File f = getPrefsRootPath( "", isSystem );
            if( !f.exists() ) {
                if( f.mkdirs() ) {
                    return true;
                }
            } else if( f.canWrite() ) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Same rule as the write check: creating a missing directory counts as readable.
     */
    private static boolean isLinuxAndCanRead( boolean isSystemScope ) {
        if( System.getProperty( "os.name" ).equalsIgnoreCase( "Linux" ) ) {
            File f = getPrefsRootPath( "", isSystemScope );
            if( !f.exists() ) {
                if( f.mkdirs() ) {
                    return true;
                }
            } else if( f.canRead() ) {
                return true;
            }
            return false;
        }
        return true;
    }

    private static File getPrefsRootPath( String path, boolean isSystemScope ) {
        String prefsPrefix = isSystemScope ? "system" : "user";
        // The JDK properties java.util.prefs.systemRoot and java.util.prefs.userRoot take
        // precedence over the defaults.
        String prefsRootPath = System.getProperty( "java.util.prefs." + prefsPrefix + "Root" );
        if( prefsRootPath == null ) {
            String prefsRootPathPrefix = isSystemScope ? "/etc" : System.getProperty( "user.home" );
            // With user.home "/home/u" the user root is "/home/u/.java/.userPrefs"; the system
            // root is "/etc/.java/.systemPrefs".
            prefsRootPath = prefsRootPathPrefix + "/.java/." + prefsPrefix + "Prefs";
        }
        prefsRootPath = prefsRootPath + "/" + path;
        return new File( prefsRootPath );
    }

    /**
     * Detects file-system virtualization: a temp file created in Program Files only shows up under
     * VirtualStore when the write was redirected.
     */
    private static boolean isWindowsUacEnabled() {
        try {
            boolean isWindows = System.getProperty( "os.name" ).indexOf( "Windows" ) >= 0;
            if( !isWindows ) {
                return false;
            }
            String osversion = System.getProperty( "os.version" );
            // Only the part before the first space is parsed, so "6.1 x" gives 6.1.
            int spaceposition = osversion.indexOf( " " );
            if( spaceposition > 0 ) {
                osversion = osversion.substring( 0, spaceposition );
            }
            double version = Double.parseDouble( osversion );
            // The user access control scenario is available only for Vista and higher
            boolean isVista = isWindows & version >= 6;
            if( !isVista ) {
                return false;
            }

            // Check if there is a VirtualStore Folder in userhome/AppData/Local
            String userHome = System.getProperty( "user.home" );
            // Without a VirtualStore folder for either Program Files variant, no redirection has
            // taken place, and UAC is treated as off.
            File virtualStore = new File( userHome + "/AppData/Local/VirtualStore/Program Files" );
            if( !virtualStore.exists() ) {
                virtualStore = new File( userHome + "/AppData/Local/VirtualStore/Program Files (x86)" );
                if( !virtualStore.exists() ) {
                    return false;
                }
            }

            // Check, if a Java Program Files folder is Writable => based on WindowsRegistry key entry
            // HKEY_LOCAL_MACHINE\SOFTWARE\Windows\CurrentVersion -> Value ProgramFilesDir (which cannot be read with
            // standard Java)
            // then check, if an uac virtualstore folder has been created for this folder
            String programFilesLocation = null;
            programFilesLocation = System.getenv( "ProgramFiles" );
            if( programFilesLocation == null ) {
                return false;
            }
            File programFiles = new File( programFilesLocation );
            if( !programFiles.exists() ) {
                // get it out of java.home if it fails
                String javaHome = System.getProperty( "java.home" );
                // The search starts at index 3 to skip a drive prefix; "C:\Program Files\Java\jre"
                // gives "C:\Program Files".
                int idx = javaHome.indexOf( '\\', 3 );
                if( idx > 0 ) {
                    programFiles = new File( javaHome.substring( 0, idx ) );
                }
            }
            if( !programFiles.exists() ) {
                return false;
            }

            // If the directory is not writable and nothing is redirected, this throws IOException,
            // which reports false.
            File tempFile = File.createTempFile( "uac", null, programFiles );
            // Registered as a fallback in case the immediate delete below does not succeed.
            tempFile.deleteOnExit();
            File virtualFile = new File( virtualStore, tempFile.getName() );
            boolean isUac = virtualFile.exists();

            // making sure that the files get removed again
            tempFile.delete();

            return isUac;
        } catch( IOException e ) {
            return false;
        }
    }

    /**
     * For JUnit tests only
     *
     * @return readability caches
     */
    static Map<String, Boolean> getPathsCheckedForSystemReadability() {
        return pathsCheckedForSystemReadability;
    }

    /**
     * For JUnit tests only
     *
     * @return writability caches
     */
    static Map<String, Boolean> getPathsCheckedForSystemWritability() {
        return pathsCheckedForSystemWritability;
    }

    /**
     * For JUnit tests only
     *
     * @return readability caches
     */
    static Map<String, Boolean> getPathsCheckedForUserReadability() {
        return pathsCheckedForUserReadability;
    }

    /**
     * For JUnit tests only
     *
     * @return writability caches
     */
    static Map<String, Boolean> getPathsCheckedForUserWritability() {
        return pathsCheckedForUserWritability;
    }

    /**
     * For JUnit tests only
     *
     * @param user user preferences
     * @param system system preferences
     */
    static void setCurrentPrefs( Preferences user, Preferences system ) {
        // Bypasses checkPreferences, so these objects are used as given; only the two readability
        // caches are cleared.
        userRoot = user;
        systemRoot = system;
        pathsCheckedForSystemReadability.clear();
        pathsCheckedForUserReadability.clear();
    }
}
