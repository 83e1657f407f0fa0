/*
 * Manages a repository of CPS files under one root directory: it opens, saves and creates files
 * through browser and prompt dialogs, and it moves single files in and out of the repository
 * through AWT file dialogs. The constructor checks that the root is an existing directory, builds
 * the root CPSFile from the allowed extensions, and finds or creates the save-location group.
 * openFile is the file that open or saveAs picked, and close clears it; save only works while an
 * unlocked file is open. lastOpenParent is static, so every instance shares the group where the
 * browser starts next. processArgs reads command-line arguments on the event thread and opens a
 * file, imports an archive, runs a description script or builds a reference.
 */
package org.dalmevia.vmdl.filemanager;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.dalmevia.vmdl.VMDLStarter;

public class CPSFileManager implements CPSConstants {
  
  /** @return the root directory that owns CPS archives 
   * 
   * gets root property with: 
   * System.getProperty("org.dalmevia.vmdl.filemanager.root_dir", ".");
   */
  public static final File getDefaultRoot() {
    String path = System.getProperty("org.dalmevia.vmdl.filemanager.root_dir", ".");
    // A value starting with '$' names another system property, so the default "$user.home" becomes
    // the value of user.home.
    if (path.startsWith("$")) {
      path = System.getProperty(path.substring(1));
    }
    return new File(path);  
  }
  
  /** @return the root directory to return by default on an import call
   * gets root property with: 
   * System.getProperty("org.dalmevia.vmdl.filemanager.external_dir", "$user.home");
   */
  public static final File getDefaultExternal() {
    String path = System.getProperty("org.dalmevia.vmdl.filemanager.external_dir", "$user.home");
    if (path.startsWith("$")) {
      path = System.getProperty(path.substring(1));
    }
    return new File(path);
  }
  
  /** @return the default location files are saved to 
   * gets root property with: 
   * System.getProperty("org.dalmevia.vmdl.filemanager.save_location", "My Files");*/
  public static final String getDefaultSaveLocation() {
    return System.getProperty("org.dalmevia.vmdl.filemanager.save_location", "My Files");
  }
  
  /** 
   * @return the default extensions to use
   * gets root property with: 
   * System.getProperty("org.dalmevia.vmdl.filemanager.extensions");
   * the property must be set to a non-empty comma separated list
   */
  public static final String[] getDefaultExtensions() {
    try {
      // StringTokenizer throws NullPointerException when the property is unset, and the empty-list
      // case throws one on purpose. Both become the IllegalStateException below. Empty tokens are
      // skipped, so "a,,b" gives two extensions and ",," gives none.
      StringTokenizer token = new StringTokenizer(System.getProperty("org.dalmevia.vmdl.filemanager.extensions"), ",");
      String[] temp = new String[token.countTokens()];
      for (int i = 0; i < temp.length; i++) {
        temp[i] = token.nextToken();
      }
      if (temp.length == 0) {
        throw new NullPointerException();
      }
      return temp;
    } catch (NullPointerException ex) {
      throw new IllegalStateException("org.dalmevia.vmdl.filemanager.extensions must be set to comma separated list of valid extensions");
    }
  }

  /**
   * With no frame, setParent makes a hidden Frame as the dialog owner. Root, extensions and save
   * location all come from system properties, so construction fails when the extensions property
   * is unset.
   */
  public CPSFileManager() {
    this(null);
  }
  
  public CPSFileManager(Frame parent) {
    this(getDefaultRoot(), getDefaultExtensions(), getDefaultSaveLocation(), parent);   
  }
  
  public CPSFileManager(Frame parent, String[] extensions) {
    this(getDefaultRoot(), extensions, getDefaultSaveLocation(), parent);
  }  
  
  public CPSFileManager(File rootDir, String saveLoc, String[] extensions) {
    this(rootDir, extensions, saveLoc, null);
  }
    
  /**
   * A hidden frame this instance creates and owns, only when no parent is given; dispose releases
   * it.
   */
  private Frame parentFrame = null;
  
  private Frame parent;
  private final File root;
  private final CPSFile rootFile;
  private CPSFile saveLocation;
  private CPSFile openFile;
  /**
   * Static and shared by all instances, and each constructor resets it to its own root. It holds
   * the group where open starts when no start is given.
   */
  private static CPSFile lastOpenParent;
  /**
   * Edit flag from the last browser choice; an override selection clears it.
   */
  private boolean edit;
  
  public CPSFileManager(File root, String[] extensions, String saveLocationFile, Frame parent) {
    setParent(parent);
    if (!root.exists()) {
      throw new IllegalArgumentException("root directory "+root.getAbsolutePath()
                                         +" does not exist");
    }
    if (!root.isDirectory()) {
      throw new IllegalArgumentException("root directory "+root.getAbsolutePath()
                                         +" is not a directory");
    }
    this.root = root;
    this.rootFile = CPSFile.createRoot(root, extensions);
    lastOpenParent = rootFile;
    // findChild returns null when no child has that name, and then the group is created and given
    // a "Group" description.
    saveLocation = rootFile.findChild(saveLocationFile);
    
    try {
      if (saveLocation==null) {
        saveLocation = rootFile.createChildDirectory(saveLocationFile);
        saveLocation.writeDescription(new FileDescription(saveLocationFile, "Group", File.separator));
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      // The I/O failure becomes an IllegalArgumentException, so no manager exists without its save
      // location.
      throw new IllegalArgumentException("could not create save location:"+saveLocationFile);
    }
      
  }
  
  public final void setParent(Frame parent) {
    // The owned hidden frame is created once and reused by later null calls.
    if (parent == null) {
      if (parentFrame == null) {
        parentFrame = new Frame();
      }
      parent = parentFrame;
    }
    this.parent = parent;
  }
  
  public final boolean isFileOpen() {
    return openFile!=null;
  }
  
  public final File getOpenFile() {
    if (openFile!=null) {
      return openFile.getData().getFile();
    } else {
      return null;
    }
  }
  
  /**
   * The lock is read from the stored description on each call, not cached.
   */
  public final boolean isOpenFileLocked() {
    if (!isFileOpen()) {
      throw new IllegalStateException("cannot test open file if not file is open");
    }
    return openFile.readDescription().isLocked();
  }
  
  public final String getOpenFileName() {
    return openFile!=null?openFile.readDescription().getName():"";
  }
  
  /**
   * Writes no file content itself: it marks the description modified, rewrites it and returns the
   * data file. A failed description write only shows a warning, and the file is still returned.
   */
  public final File save() { 
    if (!isFileOpen()) {
      throw new IllegalStateException("cannot save unless a file is already open");
    }
    if (isOpenFileLocked()) {
      throw new IllegalStateException("cannot save to a locked file");
    }
    FileDescription foundDescription = openFile.readDescription();
    foundDescription.modify();
    try {
      openFile.writeDescription(foundDescription);
    } catch (IOException ex) {
      ioWarning("the description could not ", ex);
    }
    return openFile.getData().getFile();
  }
  
  public final File saveAs(String extension, String defname) {
    return saveAs(extension, defname, parent);
  }
  
  /**
   * Any open file is closed first, so the description offered comes from defname and extension.
   */
  public final File saveAs(String extension, String defname, Frame parent) {
    if (isFileOpen()) {
      close();
    }
    FileDescriptionPrompt prompt = new FileDescriptionPrompt(parent,
                                                             parent,
                                                             "Save As",
                                                             rootFile,
                                                             null);
    FileDescription foundDescription;
    if (isFileOpen()) {
      foundDescription = openFile.readDescription();
      foundDescription.modify();
    } else {
      foundDescription = new FileDescription(defname, extension);
    }
    prompt.setDescription(foundDescription);
    prompt.setSaveLocation(saveLocation);
    prompt.prompt();
    // After a valid selection, createFile makes the new file and it becomes the open file. After a
    // cancel, null is returned and nothing stays open.
    if (prompt.isSelectionValid()) {
      openFile = prompt.createFile(extension);
      return openFile.getData().getFile();
    }
    return null;
  }
  
  public File saveNew(String extension, String defname, Frame parent) {
    return saveAs(extension, defname, parent);  
  }
  
  public final File open() {
    return open(parent, null);
  }
  
  public final File open(CPSFile start) {
    return open(parent, start);
  }
  
  public final File open(Frame parent) {
    return open(parent, null);
  }
  
  public final File open(Frame parent, CPSFile start) {
    if (start==null) {
      start = lastOpenParent;
      // A copy drops the root's cache, so a later move or delete may refresh another object for
      // this group than the one kept here. The root is left out: the save location is its child.
      if (!start.isRoot())
        start.refresh();
    }
    // The browser shows the whole tree from the root but begins at start.
    FileBrowser browser = new FileBrowser(parent, rootFile, start);
    CPSFile temp = browser.prompt();
    // A cancelled browser returns null and leaves lastOpenParent as it was. Choosing the root
    // keeps the root, and any other choice stores the chosen file's parent group.
    if (temp!=null) {
      if (temp.isRoot()) {
        lastOpenParent = rootFile;
      } else {
        lastOpenParent = temp.getParent();
      }
    }
    // An override is a file chosen outside the repository. It is returned as is, nothing stays
    // open, and it is not in edit mode.
    if (browser.getOverride()!=null) {      
      openFile = null;
      edit = false;
      return browser.getOverride();
    }
    // Set even on cancel, so isEdit reflects the browser's state after a null return.
    edit = browser.isEdit();
    if (temp!=null) {
      openFile = temp;
      return temp.getData().getFile();
    } else {
      return null;
    }
  }
  
  public final boolean isEdit() {
    return edit;  
  }

  /**
   * Only drops the reference; nothing is written.
   */
  public final void close() {
    if (!isFileOpen()) {
      throw new IllegalStateException("cannot close unless a file is open");
    }
    openFile = null;
  }
  
  public final File exportFile(String title) {
    return exportFile(title, new String[0], new String[0], getDefaultExternal());
  }
  
  public final File exportFile(String title, String extension, String extensionDesc) {
    return exportFile(title, new String[]{extension}, new String[]{extensionDesc}, getDefaultExternal());
  }
  
  public final File exportFile(String title, String extension, String extensionDesc, Frame parent) {
    return exportFile(title, new String[]{extension}, new String[]{extensionDesc}, getDefaultExternal(), parent);
  }
  
  public final File exportFile(String title, String[] extensions, String[] extensionDesc, File dir) {
    return exportFile(title, extensions, extensionDesc, dir, parent);
  }
  
  public static final File exportFile(String title, String extension, String extensionDesc, File dir, Frame parent) {
    return exportFile(title, new String[]{extension}, new String[]{extensionDesc}, dir, parent);
  }
  
  
  /**
   * The extension check runs before the dialog is shown. A name without the extension gets it
   * appended: "plot" with ".txt" becomes "plot.txt". A null or empty name means the user
   * cancelled, and null is returned.
   */
  public static final File exportFile(String title, String[] extensions, String[] extensionDesc, File dir, Frame parent) {
    FileDialog dialog = new FileDialog(parent, title, FileDialog.SAVE);
    
    dialog.setDirectory(dir.getAbsolutePath());
    
    if (extensions.length>1) {
      throw new IllegalArgumentException("only one extension allowed");
    }
    
    dialog.setVisible(true);

    String file = dialog.getFile();
    if (file==null || file.length()==0) {
      return null;
    } else {
      if (extensions.length!=0 && !file.endsWith(extensions[0])) {
        file += extensions[0];
      }
      return new File(dialog.getDirectory(), file);
    }    
  }
  
  public final File importFile(String title) {
    return importFile(title, new String[0], new String[0], getDefaultExternal());
  }
  
  public final File importFile(String title, String extension, String extensionDesc) {
    return importFile(title, new String[]{extension}, new String[]{extensionDesc}, getDefaultExternal());
  }
  
  public final File importFile(String title, String[] extensions, String[] extensionDesc, File dir) {
    return importFile(title, extensions, extensionDesc, dir, parent);
  }
  
  /**
   * When extensions are given, the chosen name must end with one of them. Otherwise an error
   * naming the first extension is shown and the dialog opens again, recursing until the user makes
   * a valid choice or cancels.
   */
  public static final File importFile(String title, String[] extensions, String[] extensionDesc, File dir, Frame parent) {
    FileDialog dialog = new FileDialog(parent, title, FileDialog.LOAD);
    
    dialog.setDirectory(dir.getAbsolutePath());
    
    dialog.setVisible(true);
    
    String file = dialog.getFile();
    if (file==null || file.length()==0) {
      return null;
    } else {
      if (extensions.length!=0) {
        boolean valid = false;
        for (int i = 0; i < extensions.length; i++) {
          if (file.endsWith(extensions[i])) {
            valid = true;
            break;
          }
        }
        if (valid) {
          return new File(dialog.getDirectory(), file);
        } else {
          JOptionPane.showMessageDialog(parent,"The selected file is not of the proper type.\n"
                                        +"Select a '"+extensions[0]+"' file or cancel.",
                                        "Invalid Selection",JOptionPane.ERROR_MESSAGE);
          return importFile(title, extensions, extensionDesc, dir, parent);
        }
      } else {
        return new File(dialog.getDirectory(), file); 
      }
    }    
  }
  
  public final void ioError(String error, Throwable ex) {
    ioError(error, ex, parent);  
  }
    
  public final void ioError(String error) {
    ioError(error, null, parent);
  }
  
  public static final void ioError(String error, Throwable ex, Component ref) {
    // The dialog is modal, so the stack trace is printed only after the user dismisses it; ex may
    // be null.
    JOptionPane.showMessageDialog(ref, "An error occurred while accessing the file system:\n"
                                  +error+"\n"
                                  +"The operation could not be completed",
                                  "Error", JOptionPane.ERROR_MESSAGE);
    if (ex!=null) {
      ex.printStackTrace();
    }
  }
  
  public final void ioWarning(String error, Exception ex) {
    ioWarning(error, ex, parent);
  }
  
  public static final void ioWarning(String error, Exception ex, Component ref) {
    JOptionPane.showMessageDialog(ref, "A difficulty was encountered while accessing the file system:\n"
                                  +error+"\n"
                                  +"The operation, however, was completed",
                                  "Warning", JOptionPane.WARNING_MESSAGE);
    // Unlike ioError, ex is used without a null check, so callers must pass an exception.
    ex.printStackTrace();
  }
  
  public final void lockedWarning() {
    JOptionPane.showMessageDialog(parent, "This file has been write protected,\nit cannot be saved to.",
                                  "Error", JOptionPane.ERROR_MESSAGE);
  }

  public final void dispose() {
    // The field is cleared before disposal, so repeat calls do nothing; a frame passed in by a
    // caller is never disposed here.
    if (this.parentFrame!=null) {
      Frame parent = this.parentFrame;
      this.parentFrame = null;
      parent.dispose();
    }
  }
  
  protected void finalize() throws Throwable {
    dispose();
    super.finalize();
  }
  
  /**
   * Set once a load succeeds, so later calls return true without reinstalling.
   */
  public static boolean LOAD_ALLOY = false;
  
  public final static boolean loadAlloy() {
    if (LOAD_ALLOY) {
      return true;
    }
    // Sets the frame-decoration and theme properties, then installs a look-and-feel class loaded
    // by name through reflection. Any Throwable, such as a missing class, is printed and false is
    // returned.
    if (System.getProperty("java.specification.version")!=null) {
      try {
        Properties prop = System.getProperties();
        prop.put ("alloy.isLookAndFeelFrameDecoration", "true");
        prop.put ("alloy.theme", "glass");
        System.setProperties(prop);
        UIManager.setLookAndFeel ((LookAndFeel)Class.forName ("com.incors.plaf.alloy.AlloyLookAndFeel").getConstructor ().newInstance ());
        LOAD_ALLOY = true;
        return true;
      } catch (Throwable ex) {
        ex.printStackTrace();
      }
    }
    return false;
  }
  
  /**
   * These fields carry results out of Runnables run by invokeAndWait, which cannot assign local
   * variables.
   */
  private CPSFile tempFFS;
  private File tempF;
  private File newRet;
  
  /**
   * Guards tempFFS and newRet while the one-argument path sets and reads them.
   */
  private final Integer lock = new Integer(32);
  
  public File processArgs(final String[] args) {
    if (args==null || args.length==0) {
      try {
        // invokeAndWait blocks until open returns, so tempF holds this call's result when read
        // below.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { tempF = open(); } });
      } catch (InterruptedException ex) {
        ex.printStackTrace();  
      } catch (InvocationTargetException ex) {
        ex.printStackTrace();
      }
      return tempF;
    } else if (args.length == 1) {
      final CPSFile start;
      synchronized (lock) {
        try { 		
          SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            try {
              // A .cps archive is read into the repository, and the CPSFile it returns becomes the
              // browser's start.
              if (args[0].endsWith(".cps")) {
                tempFFS = CPSArchive.read(new File(args[0]), rootFile, parent, parent);
              } else if (args[0].endsWith(".dsc_script")) { 
                // The script's return code becomes the process exit code: 0 on success, 101 for a
                // bad line, 102 when the script can't be read.
                System.exit(DescScriptReader.read(new File(args[0]), rootFile));
              } else {
                // Any other path is returned as is if it exists, with no browser shown. A missing
                // path shows an error and falls through to the browser.
                newRet = new File(args[0]);
                if (!newRet.exists()) {
                  newRet = null;
                  ioError("File "+args[0]+" not found");      
                }
              }
            } catch (IOException ex) {
              ioError("Could not extract files", ex);  
            }
          } });
        } catch (InterruptedException ex) {
          ex.printStackTrace();  
        } catch (InvocationTargetException ex) {
          ex.printStackTrace();
        }
        if (newRet!=null) {
          File newRet2 = newRet; 
          newRet = null;
          VMDLStarter.doneLoading();
          return newRet2; 
        }
        start = tempFFS;
        // tempFFS is reset too, so a later call does not start at this archive.
        tempFFS = null;
      }
      // If no archive was read, start may be null, and open then falls back to the last open
      // parent. The browser is shown on the event thread, as for no arguments.
      try {
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { tempF = open(start); } });
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return tempF;
    } else {
      try {
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
          try {
            
            String source;
            String destination;
            int megs;
            String cdName;
            String orderURL;
            String name;
            // Five arguments form the reference command. Two to four arguments reach the exception
            // below, and the process exits with -1.
            if (args.length==5) {
              source = args[0];
              destination = args[1];
              megs = Integer.parseInt(args[2]);
              cdName = args[3];
              orderURL = args[4];
              // Step 1: read source directory
              StringTokenizer stk = new StringTokenizer(source, ":");
              
              CPSFile parent = rootFile;
              while (stk.hasMoreElements()) {
                CPSFile[] childs = parent.getChildren();
                name = stk.nextToken();
                boolean found = false;
                for (int i = 0; i < childs.length; i++) {
                  if (childs[i].getName().equals(name)) {
                    parent = childs[i];
                    found = true;
                    break;
                  }
                }
                if (!found) {
                  // The thrown exception is caught below and ends the process with -1.
                  throw new IllegalArgumentException("child: "+name+" not found");
                }
              }
              
              File targ = new File(destination);
              
              // An empty source leaves parent at the root, which is rejected.
              if (parent.isRoot()) {
                throw new IllegalArgumentException("cannot refrence home");
              }
              
              RefrenceManager.refrence(parent, destination, megs, cdName, orderURL, CPSFileManager.this.parent, CPSFileManager.this.parent);
              VMDLStarter.doneLoading();
              System.exit(0);
            } else {
              throw new IllegalArgumentException("expected either path to archive to open ([path]) or refrence command ([source path] [destination path] [max megs] [cd name] [orderURL])");
            }
          } catch (Throwable ex) {
            ex.printStackTrace();
            System.exit(-1);
          }
        } });
      } catch (Throwable ex) {
        ex.printStackTrace();
      }
      // Reached only if the Runnable returns without exiting, since each branch in it ends with
      // System.exit.
      throw new UnknownError();
    }
  }
    
  
  
}
