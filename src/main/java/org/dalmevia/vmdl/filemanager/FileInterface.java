package org.dalmevia.vmdl.filemanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A wrapper around a file that can handle reading an writing data locations to
 * a different location.
 * 
 */
public class FileInterface {

  private final File f;

  /**
   * Created a new file interface to the given file.
   */
  private FileInterface(File f) {
    this.f = f;
  }

  /**
   * shared directory. If the sharedDirectory does not exist at startup, then
   * _shared is ignored
   */
  private static final String sharedDir = System
    .getProperty("org.dalmevia.filemanager.shared");

  /**
   * separator character
   */
  public static final char separatorChar = File.separatorChar;

  /**
   * separator string
   */
  public static final String separator = File.separator;

  /**
   * Creates a child abstraction to a correspondingly named file. If that name
   * contains _shared the location will be mapped to the directory specified
   * by the shared directory system property.
   */
  public FileInterface getChild(String child) {
    if (sharedExists) {
      // Any child name containing _shared is redirected. Everything up to and including the first
      // _shared is dropped and the rest is resolved against the shared directory, so
      // "x_shared/a.txt" becomes "/a.txt" there. This happens only if the shared directory
      // existed when the class loaded; otherwise _shared is ignored.
      int offset = child.indexOf("_shared");
      if (offset != -1) {
        offset += "_shared".length();
        return new FileInterface(new File(sharedDir, child.substring(offset,
          child.length())));
      }

    }
    return new FileInterface(new File(f, child));
  }

  /**
   * Return the file being encapsulated.
   */
  public final File getFile() {
    return f;
  }

  /**
   * Evaluated once when the class loads, so a shared directory created later is not noticed.
   */
  private static final boolean sharedExists = sharedDir != null
    && new File(sharedDir).exists();

  /**
   * Lists the files in the directory. Entries named _shared are left out
   * unless the shared directory exists.
   */
  public String[] list(FilenameFilter filter) {
    String[] children = f.list(filter);
    // When the shared directory exists, the listing is returned exactly as f.list gives it,
    // including any _shared entry; so is the null f.list gives for a path it cannot list.
    if (sharedExists || children == null) {
      return children;
    }
    // The filename filter has already been applied before _shared is removed here.
    Vector vector = new Vector(children.length);
    for (int i = 0; i < children.length; i++) {
      // Only an entry named exactly _shared is dropped; other names that merely contain it are
      // kept.
      if (!children[i].equals("_shared")) {
        vector.addElement(children[i]);
      }
    }
    children = new String[vector.size()];
    for (int i = 0; i < children.length; i++) {
      children[i] = (String) vector.elementAt(i);
    }
    return children;
  }

  /**
   * returns whether the file is a directory
   */
  public boolean isDirectory() {
    return f.isDirectory();
  }

  /**
   * returns whether the file exists
   */
  public boolean exists() {
    return f.exists();
  }

  /**
   * creates the file as a directory
   */
  public boolean mkdir() {
    return f.mkdir();
  }

  /**
   * returns the files length
   */
  public long length() {
    return f.length();
  }

  /**
   * returns the outputstream to write to this file
   */
  public OutputStream getOutput() throws IOException {
    return new FileOutputStream(f);
  }

  /**
   * returns the stream to read data from this file
   */
  public InputStream getInput() throws IOException {
    return new FileInputStream(f);
  }

  /**
   * deletes the file from the file system.
   */
  public boolean delete() {
    return f.delete();
  }

  /**
   * creates a file interface to a file. Useful for creating roots to a file
   * system.
   */
  public static final FileInterface createRoot(File file) {
    return new FileInterface(file);
  }

  /**
   * return the filename, without any aliasing
   */
  public final String toString() {
    return f.toString();
  }

  /**
   * returns the size of the file
   */
  public long getSize() {
    long size = f.length();
    // Keeps the reported size at zero or above.
    if (size < 0) {
      size = 0;
    }

    return size;
  }
}
