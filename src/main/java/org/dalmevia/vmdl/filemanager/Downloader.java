package org.dalmevia.vmdl.filemanager;

import java.io.File;
import java.io.IOException;

import org.dalmevia.vmdl.filemanager.gui.ProgressInterface;

/**
 * Fetches a file into a target location.
 */
abstract interface Downloader {
    /**
     * Fetches the file into target, reporting progress to downloadClient.
     * Throws an IOException if the file could not be obtained.
     */
    abstract void
            download(String volume, String filename, File target, ProgressInterface downloadClient, long adler32, Object args)
            throws IOException;
    /**
     * Stops a download in progress.
     */
    abstract void abort() throws IOException;
}
