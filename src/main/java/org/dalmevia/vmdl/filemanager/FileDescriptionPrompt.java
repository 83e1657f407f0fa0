package org.dalmevia.vmdl.filemanager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.dalmevia.vmdl.filemanager.gui.CheckedTextField;
import org.dalmevia.vmdl.filemanager.gui.ListPanel;
import org.dalmevia.vmdl.filemanager.gui.StandardDialog;

/**
 * Dialog for creating or editing a file description.<p>
 * 
 * Supports two modes, <b>create</b> and <b>edit</b>.
 * In <b>create</b> mode the description must be set before the
 * prompt is shown; afterwards <i>createFile</i> or <i>createFolder</i>
 * creates the file at the save location. In <b>edit</b> mode
 * (see <i>promptEdit</i>) the location cannot be changed.<p>
 */
public class FileDescriptionPrompt extends StandardDialog implements CPSConstants {
 /*
   * The description being edited; <code>null</code> if the prompt
   * was canceled.
   */
 private FileDescription selection;
 
 public FileDescription getDescription() {
   return selection;
 }

  /** Prompts for a new group and creates it.
   * @param owner The owning frame
   * @param parent The component the dialog is shown relative to
   * @param targetFile The initial location for the location prompt
   * @param saveLoc Save location
   * @return The created folder, <code>null</code> if canceled or not created
   */
  public static final CPSFile createFolder(Frame owner, Component parent, CPSFile targetFile, CPSFile saveLoc) {
    // targetFile is passed as null here, so the reference and child-lock buttons stay disabled
    // when creating.
    FileDescriptionPrompt prompt = new FileDescriptionPrompt(owner, parent, "Create Group", targetFile, null);
    // File.separator as the extension is what makes createFile build a directory and summarize()
    // say "group".
    prompt.setDescription(new FileDescription("Group", File.separator));
    prompt.setSaveLocation(saveLoc);
    prompt.prompt();
    // Cancel clears both the selection and the location, so this is false after cancel.
    if (prompt.isSelectionValid())
      return prompt.createFolder();
    else
      return null;
  }

  public CPSFile getSaveLocation() {
    return location.getFile();
  }
  
  public final boolean isSelectionValid() {
    return selection != null && location.isSelectionValid();
  }
  
  /**
   * Save location required to be a directory.
   */
  public void setSaveLocation(CPSFile f) {
    // Null is accepted and passed through; a non-directory is refused.
    if (f != null && !f.isDirectory())
      throw new IllegalArgumentException("location must be a directory");
    location.setFile(f);
  }
  
  /** Name if editing.*/
  String oldName = null;
  
  boolean locationEnabled = true;
  
  /** Prompts in edit mode; the location cannot be changed.
   */
  public void promptEdit() {
    // Remembering the old name lets isOk skip the conflict check when the name is unchanged.
    oldName = selection.getName();
    locationEnabled = false;
    location.setEnabled(false);
    setMoreOptionsVisible(true);
    prompt();
  }
  
  /** 
   * Fills panel with the description's info.
   * @param description The description to edit
   */
  public void setDescription(FileDescription description) {
    // The passed object is kept, not copied; notifyOk writes the edits straight into it. Must be
    // called before the prompt is shown. Setting descLocked here fires its listener and updates
    // the enabled fields.
    selection = description;
    creator.setText(selection.getCreator());
    created.setText(selection.getCreated().toString());
    serial.setText(selection.getSerialString());
    name.setText(selection.getName());
    author.setText(selection.getAuthor());
    this.description.setText(selection.getDescription());
    modified.setText(selection.getModified().toString());
    version.setText(selection.getVersionString());
    locked.setSelected(selection.isLocked());
    descLocked.setSelected(selection.isDescriptionLocked());
    extension.setText(selection.getExtension());
    keywords.setText(selection.getKeywords());
    summary.setText(selection.getSummary());
    application.setText(selection.getApplication());
    modCount.setText(Long.toString(selection.getModificationCount()));
    name.selectAll();
    name.requestFocus();
  }

  protected void notifyMoreOptionsShown(boolean more) {
    p.setMoreVisible(more);
  }
  
  /** Clears the selection when canceled. */
  protected void notifyCancel() {
    selection = null;
    location.invalidateSelection();
  }
  
  /**
   * Checks the description's name against the files in the target group.
   * @param target must be non null, target to desired save location
   */
  public static final boolean checkConflict(FileDescription selection, CPSFile target, Component parent) {
    String selName = selection.getName();
    // A locked file's name can never be reused. Otherwise the user may confirm a duplicate;
    // nothing is overwritten.
    if (target.checkConflict(selection)) {
      if (target.findChild(selName).readDescription().isDescriptionLocked()) {
        JOptionPane.showMessageDialog(parent, "The name '"+selName+"' is reserved for locked file in this group.", "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      } else
        return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent, "The name '"+selName+"' is already in use." +"\n"+
                        "The existing file will not be overwritten," +"\n"+
                        "but identically named files may cause confusion." +"\n"+
                        "Would you like to continue anyway?", 
                        "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }
    return true;
  }
  
  /**
   * Validates the fields, stores them in the selection
   * and checks for name conflicts.
   */
  protected boolean isOk() {
    // The fields are checked before notifyOk because setVersion would throw on bad version text.
    if (name.warn(this, "Name"))
      return false;
    if (version.warn(this, "Version"))
      return false;
    // The selection is already updated here, even when the conflict check below returns false.
    notifyOk();
    if (oldName != null && selection.getName().equals(oldName))
      return true;
    return checkConflict(selection, location.getFile(), this);
  }
  
  /**
   * Creates a folder based on the current selection.
   * Note that the appropriate conflict resolution must be taken place
   * before issuing this command.
   * @see #createFile(String)
   */
  public CPSFile createFolder() {
    return createFile(File.separator);
  }
  
  /**
   * Creates a file based on the current selection.
   * Note that the appropriate conflict resolution must be taken place
   * before issuing this command. If the selection is invalid an
   * <code>IllegalStateException</code> is thrown. If the file cannot be
   * created the user will be notified and the returned result will be
   * <code>null</code>. If the description cannot be written the user is
   * warned and the returned result will <i>not</i> be <code>null</code>.
   */
  public CPSFile createFile(String extension) {
    if (!isSelectionValid())
      throw new IllegalStateException("cannot create invalid selection");
    FileDescription desc = getDescription();
    try {
      // A File.separator extension means a directory child named after the description.
      CPSFile file = extension.equals(File.separator) ? 
        getSaveLocation().createChildDirectory(desc.getName()) : 
        getSaveLocation().createChild(desc.getName(), extension);
      // The file already exists at this point, so a failed description write only warns and the
      // file is still returned.
      try {
        file.writeDescription(desc);
      } catch (IOException e) {
        CPSFileManager.ioWarning("the description could not be written.", e, getParent());
      }
      return file;
    } catch (IOException e) {
      CPSFileManager.ioError("the file could not be created.", e, getParent());
      return null;
    }
  }
  
  /**
   * <b>assumes</b> location selection and selection available.
   * Copies the editable fields into the selection.
   */
  protected void notifyOk() {
    if (!location.isSelectionValid())
      throw new IllegalStateException("location must be valid");
    if (selection == null)
      throw new IllegalStateException("initial file must be set");
    // The name is stored trimmed. Creator, serial, dates, extension and application are not copied
    // back.
    selection.setName(name.getText().trim());
    selection.setLocked(locked.isSelected());
    selection.setDescriptionLocked(descLocked.isSelected());
    selection.setDescription(description.getText());
    selection.setAuthor(author.getText());
    selection.setSummary(summary.getText());
    selection.setVersion(version.getText());
    selection.setKeywords(keywords.getText());
    //for rest assume no fields actually changed
    //and so are not updated
  }

  private String lastV = "0";
  private final JTextField author;
  private final JTextField keywords;
  private final CheckedTextField name;
  private final CheckedTextField version;
  private final JTextArea description;
  private final JTextArea summary;
  private final JLabel modified;
  private final JLabel created;
  private final JCheckBox locked;
  private final JCheckBox descLocked; //used for lock group
  private final FileField location;
  private final JLabel extension;
  private final JLabel application;
  private final JLabel serial;
  private final JLabel modCount;
  private final JLabel creator;
  private final ListPanel p = new ListPanel(true);
  
  public FileDescriptionPrompt(Frame owner, Component parent, String title, final CPSFile initialLocation, final CPSFile targetFile) {
    super(owner, title, true, parent);
    locked = new JCheckBox("Contents");
    locked.setSelected(false);
    descLocked = new JCheckBox("Description");
    descLocked.setSelected(false);
    name = new NameField(this, 20);
    location = new FileField(owner, "Change Location", initialLocation);
    description = new JTextArea(DEF_ROW, DEF_COL);
    description.setLineWrap(true);
    description.setWrapStyleWord(true);
    author = new JTextField(DEF_COL);
    summary = new JTextArea(2, DEF_COL);
    summary.setLineWrap(true);
    summary.setWrapStyleWord(true);
    keywords = new JTextField(DEF_COL);
    modified = new JLabel();
    modified.setAlignmentX(Component.LEFT_ALIGNMENT);
    created = new JLabel();
    created.setAlignmentX(Component.LEFT_ALIGNMENT);
    modCount = new JLabel();
    modCount.setAlignmentX(Component.LEFT_ALIGNMENT);
    extension = new JLabel();
    extension.setAlignmentX(Component.LEFT_ALIGNMENT);
    application = new JLabel();
    application.setAlignmentX(Component.LEFT_ALIGNMENT);
    serial = new JLabel();
    serial.setAlignmentX(Component.LEFT_ALIGNMENT);
    creator = new JLabel();
    creator.setAlignmentX(Component.LEFT_ALIGNMENT);
    version = new VersionField(this, DEF_COL);
    
    p.addItem("Name", name);
    p.addItem("Location", location);
    p.markMore();
    p.addBreak("Description");
    p.addItem("Author(s)", author);
    p.addItem("Summary", new JScrollPane(summary, 
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), 0.1f, GridBagConstraints.VERTICAL);
    p.addItem("Key Words", keywords);
    p.addItem("Details", new JScrollPane(description,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), 0.9f, GridBagConstraints.VERTICAL);
    
    p.addBreak("Version");
    p.addItem("Version #", version);
    p.addItem("Modified", modified);
    p.addItem("Created", created);
    p.addBreak("Advanced");
    Container bright = Box.createVerticalBox();
    bright.add(locked);
    bright.add(descLocked);
    p.addItem("Locked", bright, 0.0f, 4);  
    p.addItem("Serial", serial);
    p.addItem("Creator", creator);
    p.addItem("Application", application);
    p.addItem("Extension", extension);
    p.addItem("Change Count", modCount);
    final JButton convert = new JButton("Convert to Reference");
    p.addItem("Data", convert);
    
    // Conversion is offered for any non-null directory, or for a file whose extension does not end
    // in "ref".
    if (targetFile == null || (!targetFile.isDirectory() && targetFile.getExtension().endsWith("ref")))
      convert.setEnabled(false);
    else {
      convert.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          new RefrencePrompt(owner, FileDescriptionPrompt.this, targetFile);
        }
      });
    }
    Container tleft = Box.createHorizontalBox();
    final JButton lockAll = new JButton("Lock");
    final JButton unlockAll = new JButton("Unlock");
    tleft.add(lockAll);
    tleft.add(Box.createRigidArea(new Dimension(2, 2)));
    tleft.add(unlockAll);
    tleft.add(Box.createHorizontalGlue());
    p.addItem("Children", tleft);
    // Locking children only makes sense for a group, so the buttons need a directory target.
    if (targetFile == null || !targetFile.isDirectory()) {
      lockAll.setEnabled(false);
      unlockAll.setEnabled(false);
    } else {
      lockAll.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(FileDescriptionPrompt.this, "Are you sure you would like to lock this group"+"\n"
                  +"and all of this group's children?", 
                  "Confirm Lock All", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE))
            hardLock(targetFile, true);
         }});
      unlockAll.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(FileDescriptionPrompt.this, "Are you sure you would like to unlock this group"+"\n"
                  +"and all of this group's children?", 
                  "Confirm Unlock All", JOptionPane.YES_NO_OPTION))
            hardLock(targetFile, false);
        }});
    }
    p.finish();
    setControls(p, true, true);
    setMoreOptionsVisible(false);
      
    // Registered in the constructor, so setDescription and hardLock also fire it when they change
    // the box. Location is re-enabled only outside edit mode.
    descLocked.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        boolean enabled = !descLocked.isSelected();
        // Skips the work when the state has not changed.
        if (isEnabled == enabled)
          return; //must be first
        isEnabled = enabled;
        if (locationEnabled)
          location.setEnabled(enabled);
        name.setEnabled(enabled);
        summary.setEnabled(enabled);
        author.setEnabled(enabled);
        description.setEnabled(enabled);
        version.setEnabled(enabled);
        keywords.setEnabled(enabled);
        locked.setEnabled(enabled);
      }
    });
  }
  
  private final void hardLock(CPSFile dir, boolean locked) {
    // Sets this dialog's boxes; the group's own description is stored only on OK. The cursor is
    // restored only if the walk returns normally.
    this.locked.setSelected(locked);
    this.descLocked.setSelected(locked);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    hardLock(dir, locked, this);
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  
  /** Recursively sets both lock flags on all children of the group. */
  private static final void hardLock(CPSFile dir, boolean doLock, JDialog d) {
    // Every child is rewritten. A failed write is reported and the walk continues, and a subgroup
    // is written before its children.
    CPSFile[] kids = dir.getChildren();
    for (int i=0; i < kids.length; i++) {
      FileDescription kid = kids[i].readDescription();
      kid.setLocked(doLock);
      kid.setDescriptionLocked(doLock);
      try {
        kids[i].writeDescription(kid);
      } catch (IOException e) {
        CPSFileManager.ioError("could not lock "+kid.getName(), e, d);
      }
      if (kids[i].isDirectory())
        hardLock(kids[i], doLock, d);
    }
  }
  
  /**
   * If this file prompt is enabled or not.
   */
  private boolean isEnabled = true;
  
  private static final int DEF_COL = 20;
  private static final int DEF_ROW = 6;
}
