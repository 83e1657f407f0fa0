package org.dalmevia.vmdl.filemanager;

import org.dalmevia.vmdl.filemanager.gui.CheckedTextField;

/**
 * Accepts a string that parses as a version; invalid versions
 * throw from the parser.
 */
class VersionField extends CheckedTextField {
  private final FileDescriptionPrompt prompt;
  
  VersionField(FileDescriptionPrompt prompt, int cols) {
    super(cols);
    this.prompt = prompt;
  }

  public boolean check(String text) {
    // Never returns false; a bad version shows up as extractVersion's IllegalArgumentException.
    FileDescription.extractVersion(text);
    return true;
  }
}
