package org.dalmevia.vmdl.filemanager;

import org.dalmevia.vmdl.filemanager.gui.CheckedTextField;

/**
 * Checks that the name string is not empty.
 */
class NameField extends CheckedTextField {
  private final FileDescriptionPrompt prompt;
  
  NameField(FileDescriptionPrompt prompt, int cols) {
    super(cols);
    this.prompt = prompt;
  }
  
  /**
   * Field must be non blank.
   */
  public boolean check(String text) {
    // Spaces alone count as blank, matching the trimmed name notifyOk stores.
    return text.trim().length() != 0;
  }
}
