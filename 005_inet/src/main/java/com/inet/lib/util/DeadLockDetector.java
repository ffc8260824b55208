package com.inet.lib.util;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.SwingUtilities;

/**
 * Tests for dead locks in the UI and writes a thread dump. This class sends periodically (10 seconds)
 * task to the Event dispatcher thread and waits until it run. If no dead lock exists this repeats always again.
 * If the task doesn't run in a given timeout (10 seconds) this class assume a dead lock and write a thread dump into a temporal file.
 *
 */
public class DeadLockDetector {

  public static final String THREAD_DUMP_PREFIX = "thread_dump_";

  /**
   * Incremented once per check posted to the event queue; commitCounter catches up when that check
   * runs.
   */
  private long dispatchCounter = 0;

  private long commitCounter = 0;

  private String tempDir = null;

  /**
   * Milliseconds to wait after posting a check before testing whether it ran.
   */
  private int detectorInterval = 10000;

  private Thread monitorThread = null;

  /**
   * Written by stop() and by the monitor thread without synchronization.
   */
  private boolean run = true;

  private static DeadLockDetector defaultInstance = null;

  /**
   * Create a DeadLock Detector that writes the output in the given directory.
   */
  private DeadLockDetector( String outputDir ) {
    tempDir = outputDir;
  }

  private DeadLockDetector() {
    this( getDefaultTempDir() );
  }

  /**
   * Returns null if the temp directory is missing, not writable or not readable under a security
   * manager; dumps then go to System.err.
   */
  private static String getDefaultTempDir() {
    try {
      String tmpDir = System.getProperty( "java.io.tmpdir" );
      if( tmpDir != null ) {
        File tmp = new File( tmpDir );
        if( !tmp.exists() || !tmp.canWrite() ) {
          tmpDir = null;
        }
      }
      return tmpDir;
    } catch( SecurityException e ) {
      return null;
    }
  }

  private void init() {
    dispatchCounter = 0;
    commitCounter = 0;
    run = true;
  }

  /**
   * Stop this detector. This means no more dead lock tests will be performed.
   */
  public void stop() {
    // Interrupting cuts any sleep short so the loop ends without waiting a full interval.
    run = false;
    if( monitorThread != null ) {
      monitorThread.interrupt();
    }
  }

  /**
   * Start this detector.
   * @param initialDelay the start delay.
   */
  public void start( long initialDelay ) {
    init();
    MonitorThread monitorTask = new MonitorThread();
    monitorTask.setInitialDelay( initialDelay );
    monitorThread = new Thread( monitorTask );
    monitorThread.start();
  }

  // increments the counter and returns the number that indicates the current position in the ui dispatcher.
  private synchronized long incAndGetDispatcher() {
    return ++dispatchCounter;
  }

  private synchronized void commit( long dispatchCounter ) {
    commitCounter = dispatchCounter;
  }

  private boolean checkTimeout() {
    // Unequal counters mean the last posted check has not run on the event thread within the
    // interval.
    if( commitCounter != dispatchCounter ) {
      dumpThread();
      return true;
    }
    return false;
  }

  private OutputStream getOutputStream() {
    if( tempDir != null ) {
      File outFile = new File( new File( tempDir ), THREAD_DUMP_PREFIX + System.currentTimeMillis() + ".txt" );
      try {
        return new FileOutputStream( outFile );
      } catch( FileNotFoundException e ) {
      }
    }
    // Falls back to standard error when no directory is set or the file cannot be created.
    return System.err;
  }

  private void dumpThread() {
    OutputStream stream = getOutputStream();
    PrintWriter out = new PrintWriter( stream );
    Map<Thread, StackTraceElement[]> stackMap = Thread.getAllStackTraces();
    out.println( "Begin of thread dump, time is " + DateFormat.getInstance().format( new Date() ) );
    try {
      out.println( "Operating System: " + System.getProperty( "os.name" ) + " " + System.getProperty( "os.version" ) );
      out.println( "JVM Version     : " + System.getProperty( "java.version" ) );
    } catch( SecurityException ex ) {
    }
    out.println();
    if( stackMap != null ) {
      for( Entry<Thread, StackTraceElement[]> entry : stackMap.entrySet() ) {
        Thread thread = entry.getKey();
        StackTraceElement[] stack = entry.getValue();
        if( thread != null ) {
          out.println( "Thread: '" + thread.getName() + "', State is '" + thread.getState().toString() + "'" );
        }
        if( stack != null ) {
          for( StackTraceElement elem : stack ) {
            out.println( "\t" + elem );
          }
        }
        out.println();
      }
    }
    out.println( "End of thread dump" );
    // System.err is only flushed, never closed; a dump file is closed.
    if( stream == System.err ) {
      out.flush();
    } else {
      out.close();
    }
  }

  /**
   * Start monitoring of dead locks. If monitoring is active it will be stopped and started with new initial delay.
   *
   * @param initialDelay
   */
  public static void startMonitoring( long initialDelay ) {
    if( defaultInstance == null ) {
      defaultInstance = new DeadLockDetector();
    } else {
      // The old thread is interrupted and joined, so it has ended before the new one starts.
      Thread oldThread = defaultInstance.monitorThread;
      defaultInstance.stop();
      if( oldThread != null ) {
        try {
          oldThread.join();
        } catch( InterruptedException e ) {
          Thread.currentThread().interrupt();
        }
      }
      defaultInstance.init();
    }
    defaultInstance.start( initialDelay );
  }

  /**
   * @return returns the default instance of this class.
   */
  public static DeadLockDetector getDefaultInstance() {
    if( defaultInstance == null ) {
      defaultInstance = new DeadLockDetector();
    }
    return defaultInstance;
  }

  /**
   * @param outputDir the outputdir of the thread dumps (default output dir is tempDir).
   * @return returns the default instance of this class.
   */
  public static DeadLockDetector getDefaultInstance( String outputDir ) {
    // The directory only takes effect if no instance exists yet; otherwise it is ignored.
    if( defaultInstance == null ) {
      defaultInstance = new DeadLockDetector( outputDir );
    }
    return defaultInstance;
  }

  public int getDetectorInterval() {
    return detectorInterval;
  }

  public void setDetectorInterval( int detectorInterval ) {
    this.detectorInterval = detectorInterval;
  }

  /**
   * Returns the output directory for the thread dumps.
   * @return the output directory
   */
  public String getOutputDirectory() {
    return this.tempDir;
  }

  private class MonitorThread implements Runnable {

    private long initialDelay = 1000;

    public void setInitialDelay( long initialDelay ) {
      this.initialDelay = initialDelay;
    }

    public void run() {
      Thread.currentThread().setName( "DeadLock Detector" );
      try {
        Thread.sleep( initialDelay );
      } catch( InterruptedException e ) {
        run = false;
      }
      while( run ) {
        DeadLockCheck deadLockCheck = new DeadLockCheck( incAndGetDispatcher() );
        // send the task to the event queue
        EventQueue.invokeLater( deadLockCheck );
        // wait for detectorInterval
        try {
          Thread.sleep( detectorInterval );
        } catch( InterruptedException e ) {
          run = false;
        }
        // Matches the monitor's priority to the event thread's so it is not starved while that
        // thread is busy.
        if( deadLockCheck != null && deadLockCheck.getEDTPrio() > Integer.MIN_VALUE ) {
          try {
            if( Thread.currentThread().getPriority() != deadLockCheck.getEDTPrio() ) {
              Thread.currentThread().setPriority( deadLockCheck.getEDTPrio() );
            }
          } catch( SecurityException ex ) {
          }
        }
        // After writing a dump, waits a minute so a lasting hang does not produce a dump every
        // interval.
        if( run && checkTimeout() ) {
          try {
            Thread.sleep( 60000 );
          } catch( InterruptedException e ) {
            run = false;
          }
        }
      }
      run = false;
    }
  }

  /**
   * Runs on the event queue and records which posted check has been handled.
   */
  private class DeadLockCheck implements Runnable {

    private final long dispatchCounter;

    private int prio = Integer.MIN_VALUE;

    /**
     * Create a new DeadLockCheck.
     * @param dispatchCounter the dispatcher number from incAndGetDispatcher();
     */
    private DeadLockCheck( long dispatchCounter ) {
      this.dispatchCounter = dispatchCounter;
    }

    public void run() {
      commit( dispatchCounter );
      // The priority is taken only when actually running on the event dispatch thread.
      if( SwingUtilities.isEventDispatchThread() ) {
        prio = Thread.currentThread().getPriority();
      }
    }

    public int getEDTPrio() {
      return prio;
    }
  }
}
