/*
 * Shows the chosen folder as read-only text beside a Change button, with the selection itself held
 * by a FolderPrompt. The text follows that selection only through setFile or a confirmed doEdit.
 * Enabling or disabling this component passes down to the button and the text. A canceled edit
 * restores the earlier selection, while invalidateSelection hands null to the prompt.
 */
package org.dalmevia.vmdl.filemanager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class FileField extends JComponent {
  private final JTextField text;
  private final JButton edit = new JButton("Change");
  private final FolderPrompt prompt;
  
  public FileField(Frame owner, String action, CPSFile initialFile) {
    prompt = new FolderPrompt(owner, this, action, initialFile);
    text = new JTextField();
    text.setEditable(false);
    edit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        doEdit();
      }});
    // JComponent.setEnabled fires an "enabled" property change, so this listener is how disabling
    // the field also disables its child button and text.
    addPropertyChangeListener("enabled", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        boolean enable = isEnabled();
        edit.setEnabled(enable);
        text.setEnabled(enable);
      }});
    setLayout(new BorderLayout(3, 0));
    add(edit, BorderLayout.EAST);
    add(text, BorderLayout.CENTER);
  }
  
  /** 
   * Sets the selection; the text shows the simple path
   * (see {@link org.dalmevia.vmdl.filemanager.CPSFile#getSimplePath()})
   * of the file.
   */
  public void setFile(CPSFile file) {
    prompt.setSelection(file);
    text.setText(file.getSimplePath());
    // Resetting the caret and scroll offset to zero makes a long path show from its start.
    text.setCaretPosition(0);
    text.setScrollOffset(0); 
  }
  
/**
 * Returns the current selection. To abort use <code>
 * invalidateSelection</code>.
 */
  public CPSFile getFile() {
    return prompt.getSelection();
  }
  
  public boolean isSelectionValid() {
    return prompt.isSelectionValid();
  }
  
  public void invalidateSelection() {
    prompt.setSelection(null);
  }
  
  /** 
   * Prompts for a new selection; if canceled the original selection is restored.
   */
  public void doEdit() {
    // Saved before prompting because the prompt can change its selection; restoring it on cancel
    // keeps the prompt matching the displayed text.
    CPSFile orig = prompt.getSelection();
    prompt.prompt();
    if (prompt.isSelectionValid())
      setFile(prompt.getSelection());
    else
      prompt.setSelection(orig);
  }
}
