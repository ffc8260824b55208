package com.inet.shared.loader;

import java.net.URL;

import javax.jnlp.DownloadServiceListener;

/**
 * Listener of an {@link AsynURLClassLoader}: besides the download states of a JNLP download it is told how many files
 * are preloaded, when each file starts and ends and when all preloaded files are done.
 */
public interface AsyncProgressListener extends DownloadServiceListener
    {
    /**
     * Called once before the preloading starts.
     *
     * @param size the count of the files that are preloaded
     */
    public void totalFiles( int size );

    /**
     * Called when the download of a file starts.
     *
     * @param url the URL of the file
     */
    public void downloadStarted( URL url );

    /**
     * Called when a file is downloaded.
     *
     * @param url the URL of the file
     */
    public void downloadFinished( URL url );

    /**
     * Called when all preloaded files are downloaded or have failed.
     */
    public void allPreloadedFilesFinished();
    }
