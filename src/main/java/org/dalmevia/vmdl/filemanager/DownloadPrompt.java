/*
 * Obtains a file that is not on the computer, either by copying it from a CD volume or by
 * downloading it, and prompts the user when the first attempt fails. run uses a URLDownloader when
 * the preferDownload system property is true and a CDDownloader otherwise. It hands the downloader
 * a temporary target file, the file's path and name, the checksum, and either candidate CD root
 * folders or server URLs; system properties can replace either list. If that attempt throws, the
 * user is told to insert the CD, and getFile tries the CD and then the network; if both fail, the
 * user may order a CD in a browser. The flag set by abort is checked between steps, and a check
 * that finds it set deletes the target.
 */
package org.dalmevia.vmdl.filemanager;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * DownloadPrompt fetches a file from a CD or from the network.
 */
public class DownloadPrompt extends LongOperation implements CPSConstants {
        
    /**
     * Boolean.getBoolean is true only when the system property is the string "true", ignoring
     * case; any other value, or none, means the CD is tried first.
     */
    private static boolean prefersDownload() {
        return Boolean.getBoolean("org.dalmevia.vmdl.filemanager.preferDownload");
    }

    /**
     * Splits on commas. StringTokenizer skips empty pieces and does not trim, so "a,,b" gives
     * {"a","b"} and " b" keeps its space.
     */
    private final static String[] tokenize(String s) {
        Vector v = new Vector();
        for (StringTokenizer toks = new StringTokenizer(s, ","); toks.hasMoreElements();)
            v.addElement(toks.nextToken());
        String[] sa = new String[v.size()];
        v.copyInto(sa);
        return sa;
    }


    /**
     * Without the cdroots property, the list holds the volume name as a relative folder, then a
     * second form of that name, then every file-system root. The roots are found by reflection, so
     * if listRoots is unavailable they are simply left out.
     */
    private static File[] getRoots(String volumeName) {
        String uinput;
        File[] roots;
        if ((uinput = System.getProperty("org.dalmevia.vmdl.filemanager.cdroots")) == null) {
            try {
                roots = (File[]) (File.class.getMethod("listRoots", new Class[0])).invoke(null, new Object[0]);
            }
            catch (Throwable t) {
                roots = new File[0];
            }
            File[] files = new File[roots.length + 2];
            files[0] = new File(volumeName + File.separator);
            // On Windows the second entry is the bare name; elsewhere it is the name after a
            // double separator, so a volume "VMDL" on Unix gives "VMDL/" and "//VMDL" ahead of the
            // roots.
            if (File.separator.equals("\\")) {
                files[1] = new File(volumeName);
            }
            else {
                files[1] = new File(File.separator + File.separator + volumeName);
            }
            for (int i = 0; i < roots.length; i++) {
                files[i + 2] = roots[i];
            }
            return files;
        }
        else {
            String[] paths = tokenize(uinput);
            File[] files;
            files = new File[paths.length];
            for (int i = 0; i < paths.length; i++) {
                files[i] = new File(paths[i]);
            }
            return files;
        }
    }

    /**
     * A cdurls property replaces the default address with a comma list. If any entry is malformed,
     * the whole list is dropped and only the default is returned.
     */
    private static URL[] getURLS() {
        try {
            String s;
            if ((s = System.getProperty("org.dalmevia.vmdl.filemanager.cdurls")) == null) {
                return new URL[]{new URL("http://downloads.example/vmdl/cd/")};
            }

            URL[] urls;
            String[] specs = tokenize(s);
            urls = new URL[specs.length];
            for (int i = 0; i < specs.length; i++) {
                urls[i] = new URL(specs[i]);
            }
            return urls;
        }
        catch (MalformedURLException xc) {
            xc.printStackTrace();
        }
        try {
            return new URL[]{new URL("http://downloads.example/vmdl/cd/")};
        }
        catch (Exception ex) {
            // Reached only if the fixed default address cannot be parsed.
            throw new UnknownError();
        }
    }

    /// checksum passed on to the downloader
    private final long adler32;
    private final String cd;
    private final String name, path;

    /**
     * Opened in the browser when the user chooses to order a CD.
     */
    private final String orderURL;
    private Downloader downloader;
    private File target;
    /**
     * Set by abort, possibly while a download runs, and read by tryabort between steps.
     */
    boolean abort = false;
    /**
     * Set once in the constructor; only the first attempt in run follows it.
     */
    private boolean wantsDownload;

    private final void promptFail() {
        Object[] options = new Object[]{
            "Cancel",
            "Order CD"
        };
        
        Object option = JOptionPane.showOptionDialog(this,
                "The file could not be obtained.\nYou may have the wrong CD, not be connected to the internet,\nor the download server may be malfunctioning",
                "Error",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                options,
                "Cancel");
        // The dialog returns the chosen index boxed: 0 is Cancel and 1 is Order CD. Any other
        // value, such as the -1 returned when the dialog is closed, reaches the default branch.
        switch ((option == null ? -1 : ((Integer) option).intValue())) {
            case 1:
                try {
                    BrowserLauncher.openURL(orderURL);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 0:
                break;
            default:
                throw new UnknownError();
        }
    }

    /**
     * Needs target to be set, and every caller assigns it first; deleting it removes any partial
     * copy.
     */
    private final boolean tryabort() {
        if (abort) {
            target.delete();
            return true;
        }
        return false;
    }

    /**
     * The flag is set before the downloader is stopped, so a step that finishes afterwards still
     * sees it and discards its file.
     */
    protected void abort() {
        abort = true;
        try {
            if (downloader != null)
                downloader.abort();
            super.abort();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Runs the current downloader into the target file and returns it; throws on failure. */
    private final File tryDownloader() throws IOException {
        // Only the last argument differs: candidate CD roots for a CDDownloader and server URLs
        // for a URLDownloader. The target is returned unless download throws.
        if (downloader instanceof CDDownloader)
            downloader.download(path, name, target, this, adler32, getRoots(cd));
        else if (downloader instanceof URLDownloader)
            downloader.download(path, name, target, this, adler32, getURLS());

        return target;
    }

    public DownloadPrompt(String name, String volume, long adler32, String volumeName, String orderURL, Frame parent, Component c) {
        super(parent,
                c,
                "Getting File",
                "Order CD",
                orderURL,
                true);
                wantsDownload = prefersDownload();
        // The constructor's volume argument is the path passed to the downloader. volumeName names
        // the CD and is used for the candidate roots and the user prompt.
        path = volume;
        this.name = name;
        this.orderURL = orderURL;
        this.cd = volumeName;    
        this.adler32 = adler32;
    }

    protected Object run() throws Throwable {
        try {
            // Named "temp" plus the current time in base 36, relative to the working directory.
            target = new File("temp" + Long.toString(System.currentTimeMillis(), 36));
            this.downloader = wantsDownload ? new URLDownloader() : new CDDownloader();
            if (tryabort()) {
                return null;
            }
            File ret = null;

            try {
                // If this throws, the prompt and the full CD-then-network sequence in getFile
                // follow, even when this attempt already used the network.
                ret = tryDownloader();
            }
            catch (Exception e) {
                e.printStackTrace();
                if (tryabort())
                    return null;
                JOptionPane.showMessageDialog(this,
                        "The file you are attempting to open is not on your computer.\n" +
                        "If you have the " + cd + " insert it and press OK to quickly copy the file," +
                        "\notherwise it will be automatically downloaded from the internet." +
                        "\nIf your internet connection is very slow you may order a CD or cancel at any time."
                        );
                ret = getFile();
                return ret;
            }
            return ret;
        }
        catch (Throwable timerProbs) {
            System.out.println("timer problems:" + timerProbs.toString());
            // Any other throwable ends the operation with null, which stands for no file.
            return null;
        }
    }

    private File getFile() {
        // A fresh temporary name for this second round.
        target = new File("temp" + Long.toString(System.currentTimeMillis(), 36));
        this.downloader = new CDDownloader();
        if (tryabort()) {
            return null;
        }
        File ret = null;

        try {
            ret = tryDownloader();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // fall back to the network when the CD copy failed
        if (ret == null) {
            // ret stays null only when the CD attempt threw; the network attempt then writes to
            // the same target.
            this.downloader = new URLDownloader();
            if (tryabort()) {
                return null;
            }
            try {
                ret = tryDownloader();
            }
            catch (Exception e) {
                e.printStackTrace();
                if (tryabort())
                    return null;
                // Both sources failed, so the user is offered the order page and null is returned.
                promptFail();
                return null;
            }
        }

        return ret;
    }
}
