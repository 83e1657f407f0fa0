/*
 * Writes a simulation movie to a binary file. start asks for a target path, adds the .smv suffix
 * if it is missing, confirms any overwrite and opens the file. Each saveFrame call then writes one
 * frame record, writing the header first when no frame has been written yet, and saveComments must
 * follow it to append the text block and advance the history index. Every write helper closes the
 * file on failure and returns true, so callers stop at the first true. closeFile seeks back to the
 * header's frame count and overwrites it with the number of frames written.
 */
package org.dalmevia.vmdl.smd_edit;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.dalmevia.vmdl.VMDLStarter;

class SaveMovie {
  String text;
  RandomAccessFile file;
  File f;
  /**
   * True only between a successful openFile and closeFile; it guards closeFile so that a second
   * call, including one from a failing write inside closeFile, does nothing.
   */
  boolean saveMovie = false;
  /**
   * When set, the next saveComments writes the text once and then clears this flag, so later
   * frames get a zero length.
   */
  boolean saveText;
  short frameNumber;
  /**
   * Index into the 200-entry ring of parameter history that saveFrame reads from; makeStep
   * advances it.
   */
  int stepCount;

  SaveMovie() {
    file = null;
    f = new File("");
  }

  void start(JFrame frame) {
    File selected = VMDLStarter.manager.saveAs(".smv", "SMD Player", frame);
    if (selected == null) {
      return;
    }
    f = selected;
    String path = f.getPath();
    // A path with no .smv anywhere, such as movie1, becomes movie1.smv, and the existence check
    // below then applies to the suffixed file.
    if (path.indexOf(".smv") == -1) {
      f = new File(path + ".smv");
    }
    if (f.exists()) {
      Object[] options = {"Yes", "No"};
      int choice = JOptionPane.showOptionDialog(frame, path + "\n" +
                                                "This file already exists." + "\n\n" +
                                                "Replace existing file?" + "\n",
                                                "Save Movie",
                                                0, 3, null, options, options[1]);
      // Only index 0, "Yes", replaces the file; "No" or closing the dialog keeps it.
      if (choice != 0) {
        return;
      }
    }
    openFile();
  }

  void setText(String text) {
    this.text = text;
    if (text == "") {
      saveText = false;
    }
    else {
      saveText = true;
    }
  }

  /**
   * Opens the file for writing and resets the counters; if opening fails it returns before
   * saveMovie is set, so no frames are recorded.
   */
  void openFile() {
    if (f.exists()) {
      f.delete(); //Delete the file. Do not check and ask for confirmation!
    }

    try {
      file = new RandomAccessFile(f, "rw");
    }
    catch (IOException e) {
      return;
    }
    frameNumber = 0;
    saveMovie = true;
    // Pending text from an earlier setText is dropped, so each file starts with no comment queued.
    saveText = false;
  }

  synchronized void closeFile() {
    System.out.println("close file");
    if (!saveMovie) {
      return;
    }
    // Cleared before any writing, so a write failure below, which calls closeFile again, returns
    // at once.
    saveMovie = false;
    try {
      // Offset 14 is where writeHeader puts the frame count: 9 tag bytes plus 5 single display
      // bytes. Seeking there replaces the 0 written at the start with the final count.
      file.seek(14L);
    }
    catch (IOException e) {}
    writeShort(frameNumber);
    try {
      file.close();
    }
    catch (IOException e) {}
  }

  /**
   * Returns true on the first failed write. The layout is a 9-byte tag, which also tells readers
   * whether per-atom energies follow in frames. Then come 5 display bytes, the frame count,
   * height, time step and step, and a counted list of parameter names, each a length byte followed
   * by its low-byte characters.
   */
  boolean writeHeader(MovieEdit edit) {
    Parameters parameters = edit.screenPanel.param;
    if (edit.file.readEng) {
      if (writeBytes("umansenrg")) {
        return true;
      }
    }
    else if (writeBytes("umansmovi")) {
      return true;
    }
    if (writeByte(edit.getColorPart())) {
      return true;
    }
    if (writeByte(edit.screenPanel.getBackgroundColor())) {
      return true;
    }
    if (edit.getShowAvg()) {
      if (writeByte( (short) 1)) {
        return true;
      }
    }
    else if (writeByte( (short) 0)) {
      return true;
    }
    if (edit.getShowAddInfo()) {
      if (writeByte( (short) 1)) {
        return true;
      }
    }
    else if (writeByte( (short) 0)) {
      return true;
    }
    if (writeByte(edit.graphPanel.getGraphNumber())) {
      return true;
    }
    if (writeShort(frameNumber)) {
      return true;
    }
    if (writeShort(parameters.hight)) {
      return true;
    }
    if (writeDouble(parameters.deltaT)) {
      return true;
    }
    if (writeShort(parameters.step)) {
      return true;
    }
    if (writeByte(parameters.maxParamNumber)) {
      return true;
    }
    for (int i = 0; i < parameters.maxParamNumber; i++) {
      if (writeByte( (short) parameters.paramName[i].length())) {
        return true;
      }
      if (writeBytes(parameters.paramName[i])) {
        return true;
      }
    }

    // Starts from the entry before the ring's current position, wrapping at 200: a stepCount of 0
    // gives 199.
    stepCount = parameters.stepCount - 1;
    if (stepCount < 0) {
      stepCount += 200;
    }
    return false;
  }

  boolean saveFrame(MovieEdit edit) {
    Parameters parameters = edit.screenPanel.param;
    // The header goes in only before the first frame, and forcing newSys makes that frame carry
    // the atom types.
    if (frameNumber == 0) {
      if (writeHeader(edit)) {
        return true;
      }
      parameters.setNewSys(true);
    }
    if (writeShort( (short) (frameNumber + 1))) {
      return true;
    }
    // The flag tells a reader whether to use the atom count and types that follow. They are
    // written either way, and the reader skips them when the flag is 0.
    if (parameters.newSys) {
      if (writeByte( (short) 1)) {
        return true;
      }
      parameters.setNewSys(false);
    }
    else if (writeByte( (short) 0)) {
      return true;
    }
    if (writeShort(parameters.nAtom)) {
      return true;
    }
    if (writeByteArray(parameters.type, parameters.nAtom)) {
      return true;
    }
    if (writeShort(parameters.width)) {
      return true;
    }
    if (writeShort(parameters.sigma)) {
      return true;
    }
    if (writeByte(parameters.wallsType)) {
      return true;
    }
    if (writeDouble(parameters.epsilonAB)) {
      return true;
    }
    if (writeDouble(parameters.epsilonBB)) {
      return true;
    }
    if (writeDouble(parameters.massB)) {
      return true;
    }
    if (writeDouble(parameters.gravityValue)) {
      return true;
    }
    if (writeByte(parameters.piston)) {
      return true;
    }
    if (writeByte(parameters.getMode())) {
      return true;
    }
    if (writeShort(parameters.pistonY)) {
      return true;
    }
    if (writeDouble(parameters.massPiston)) {
      return true;
    }
    for (int i = 0; i < parameters.nAtom; i++) {
      if (writeShort(parameters.x[i])) {
        return true;
      }
      if (writeShort(parameters.y[i])) {
        return true;
      }
      if (edit.file.readEng) {
        if (writeShort(parameters.kE[i])) {
          return true;
        }
        if (writeShort(parameters.pE[i])) {
          return true;
        }
      }
    }

    for (int i = 0; i < parameters.maxParamNumber; i++) {
      // One history value per parameter, taken at the current ring index.
      if (writeDouble(parameters.data[i][stepCount])) {
        return true;
      }
    }

    frameNumber++;
    return false;
  }

  /**
   * Must follow each saveFrame: the text length short ends the frame record, and makeStep moves to
   * the next history entry.
   */
  boolean saveComments() {
    if (saveText) {
      // Text length is stored as a short and each character as its low byte.
      if (writeShort( (short) text.length())) {
        return true;
      }
      if (writeBytes(text)) {
        return true;
      }
      saveText = false;
    }
    else {
      if (writeShort( (short) 0)) {
        return true;
      }
    }
    makeStep();
    return false;
  }

  /**
   * Wraps 199 back to 0, matching the 200-entry history.
   */
  void makeStep() {
    stepCount++;

    if (stepCount == 200) {
      stepCount = 0;
    }
  }

  boolean writeShort(short s) {
    try {
      file.writeShort(s);
    }
    catch (IOException e) {
      closeFile();
      return true;
    }
    return false;
  }

  boolean writeDouble(double d) {
    try {
      file.writeDouble(d);
    }
    catch (IOException e) {
      closeFile();
      return true;
    }
    return false;
  }

  /**
   * Only the low eight bits of the short are written.
   */
  boolean writeByte(short s) {
    try {
      file.writeByte(s);
    }
    catch (IOException e) {
      closeFile();
      return true;
    }
    return false;
  }

  boolean writeByteArray(byte bytes[], int length) {
    try {
      file.write(bytes, 0, length);
    }
    catch (IOException e) {
      closeFile();
      return true;
    }
    return false;
  }

  boolean writeBytes(String s) {
    try {
      file.writeBytes(s);
    }
    catch (IOException e) {
      closeFile();
      return true;
    }
    return false;
  }
}
