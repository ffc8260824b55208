/*
 * Drives AsynURLClassLoader against a code base folder under target that the build creates before
 * the tests run, with the package list at LIST. A class is found only once a base URL is set, and
 * class names the code base does not provide fail with ClassNotFoundException. After the preload
 * list and base URL are set, the loader fetches the preloaded jars and reports each step to an
 * AsyncProgressListener until allPreloadedFilesFinished.
 */
package com.inet.shared.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Loads from the stand-in code base target/codebase that the build makes from stubs/codebase.
 */
public class AsynURLClassLoaderTest
    {
    private static final String LIST = "/com/inet/helpdesk/loader/packages.lst";

    private static URL codeBase() throws Exception
        {
        // The path is relative, so tests must run with the project folder as the working
        // directory. The trailing slash makes the URL a folder that jar names resolve against.
        return new File( "target/codebase/" ).toURI().toURL();
        }

    @Test
    public void findsClassOnlyThroughBaseURL() throws Exception
        {
        AsynURLClassLoader loader = new AsynURLClassLoader( LIST, null );
        // With a null base URL the lookup fails. The false argument keeps Class.forName from
        // initialising the class.
        loader.setBaseURL( null );
        assertThrows( ClassNotFoundException.class, () -> Class.forName( "inet.HelpDeskAlone2", false, loader ) );
        loader.setBaseURL( codeBase() );
        // assertSame on the defining loader shows the class was loaded by this loader from the
        // code base, not by a parent such as the test class path.
        assertSame( loader, Class.forName( "inet.HelpDeskAlone2", false, loader ).getClassLoader() );
        }

    @Test
    public void classInNoJar() throws Exception
        {
        AsynURLClassLoader loader = new AsynURLClassLoader( LIST, null );
        loader.setBaseURL( codeBase() );
        assertThrows( ClassNotFoundException.class, () -> Class.forName( "inet.Missing", false, loader ) );
        // The two names lie in different packages, and both fail the same way.
        assertThrows( ClassNotFoundException.class, () -> Class.forName( "nowhere.Missing", false, loader ) );
        }

    @Test
    public void preloadProgressInOrder() throws Exception
        {
        // The listener may be called from other threads, hence the synchronized add and the latch
        // the test waits on before reading this list.
        final List<String> events = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch( 1 );
        AsynURLClassLoader loader = new AsynURLClassLoader( LIST, new AsyncProgressListener()
            {
            private synchronized void add( String event, URL url )
                {
                // consecutive progress calls of one file are counted once
                event += url == null ? "" : " " + new File( url.getPath() ).getName();
                // Only the last entry is compared, so this collapses runs; the same event for a
                // file showing up again later would be recorded again.
                if( events.isEmpty() || !events.get( events.size() - 1 ).equals( event ) )
                    {
                    events.add( event );
                    }
                }

            public void progress( URL url, String version, long read, long total, int percent ) { add( "progress", url ); }
            public void validating( URL url, String version, long entry, long total, int percent ) { add( "validating", url ); }
            public void upgradingArchive( URL url, String version, int patch, int percent ) { add( "upgrading", url ); }
            public void downloadFailed( URL url, String version ) { add( "failed", url ); }
            public void totalFiles( int size ) { add( "total " + size, null ); }
            public void downloadStarted( URL url ) { add( "started", url ); }
            public void downloadFinished( URL url ) { add( "finished", url ); }
            // Counting down after recording 'all' means the list is complete once await returns.
            public void allPreloadedFilesFinished() { add( "all", null ); done.countDown(); }
            } );
        // missing.jar sits between two real jars, so the expected list shows that a failed
        // download does not stop the later images.jar.
        loader.setPreLoadedJarFiles( new ArrayList<String>( Arrays.asList( "Dialog2.jar", "missing.jar", "images.jar" ) ) );
        // The base URL is set last, after the listener and the preload list; the test then only
        // waits for the downloads to report back.
        loader.setBaseURL( codeBase() );
        // The wait is bounded at ten seconds; false means allPreloadedFilesFinished never arrived.
        assertTrue( done.await( 10, TimeUnit.SECONDS ) );
        // Each file starts and finishes before the next one starts. The missing file reports
        // started then failed, with no progress or finished. 'total 3' counts every requested jar,
        // including the missing one.
        assertEquals( Arrays.asList( "total 3", "started Dialog2.jar", "progress Dialog2.jar", "finished Dialog2.jar",
                                     "started missing.jar", "failed missing.jar", "started images.jar",
                                     "progress images.jar", "finished images.jar", "all" ), events );
        }
    }
