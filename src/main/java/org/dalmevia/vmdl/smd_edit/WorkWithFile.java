/*
 * Reads movie files in the layout SaveMovie writes, plus an older tag without display settings,
 * and passes each value into the shared Parameters and the MovieEdit window. The fail flag ties
 * the pieces together: openFile clears it, every read helper closes the file on an IOException,
 * which sets it, and callers test it after each read. readHeader must run once after openFile,
 * then readFrame once per frame. Both return true to stop, both on errors and after the last
 * frame, since the file is then closed.
 */
package org.dalmevia.vmdl.smd_edit;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class WorkWithFile {
  Parameters param;
  /**
   * True whenever no file is open. Read helpers return 0 or null when it becomes set, so their
   * results count only while it is false.
   */
  boolean fail;
  int frLength;
  File f;
  RandomAccessFile file;
  /**
   * Byte length of each frame, indexed by frame number minus 1.
   */
  short frameLength[];
  /**
   * Highest frame number read so far from this file; readHeader resets it.
   */
  short maxFrameNumber;
  boolean comments;
  boolean readEng;

  WorkWithFile(Parameters param) {
    this.param = param;
    fail = true;
  }

  void setFile(File f) {
    this.f = f;
  }

  void openFile() {
    try {
      file = new RandomAccessFile(f, "r");
    }
    catch (IOException e) {
      return;
    }
    fail = false;
  }

  void closeFile() {
    if (file == null) {
      return;
    }
    try {
      file.close();
    }
    catch (IOException e) {}
    System.out.println("close file");
    file = null;
    fail = true;
  }

  boolean readHeader(MovieEdit edit) {
    maxFrameNumber = 0;
    readEng = false;
    // All three accepted tags are 9 characters, so one read covers any of them.
    String s = readString( (short) "umanskino".length());
    if (fail) {
      return true;
    }
    // This tag has no display bytes, so the window settings are reset to defaults instead of read.
    if (s.equalsIgnoreCase("umanskino")) {
      edit.menu.setEnableCPItems(false);
      edit.setColorPart( (byte) 0);
      edit.setBackgroundColor( (byte) 0);
      edit.setShowAvg(false);
      edit.setShowAddInfo(false);
      edit.graphPanel.setGraphNumber( (byte) 0);
    }
    else {
      // Any tag other than the three known ones ends the read.
      if (!s.equalsIgnoreCase("umansmovi")) {
        if (s.equalsIgnoreCase("umansenrg")) {
          readEng = true;
        }
        else {
          closeFile();
          return true;
        }
      }
      edit.menu.setEnableCPItems(readEng);
      edit.setColorPart(readByte());
      if (fail) {
        return true;
      }
      edit.setBackgroundColor(readByte());
      if (fail) {
        return true;
      }
      byte flag = readByte();
      if (fail) {
        return true;
      }
      if (flag == 1) {
        edit.setShowAvg(true);
      }
      else {
        edit.setShowAvg(false);
      }
      flag = readByte();
      if (fail) {
        return true;
      }
      if (flag == 1) {
        edit.setShowAddInfo(true);
      }
      else {
        edit.setShowAddInfo(false);
      }
      edit.graphPanel.setGraphNumber(readByte());
      if (fail) {
        return true;
      }
    }
    param.setMaxFrameNumber(readShort());
    if (fail) {
      return true;
    }
    // A file with no frames is closed as unusable.
    if (param.maxFrameNumber == 0) {
      closeFile();
      return true;
    }
    frameLength = null;
    frameLength = new short[param.maxFrameNumber];
    param.setHight(readShort());
    if (fail) {
      return true;
    }
    param.setDeltaT(readDouble());
    if (fail) {
      return true;
    }
    param.setStepInterval(readShort());
    if (fail) {
      return true;
    }
    param.setMaxParamNumber(readByte());
    if (fail) {
      return true;
    }
    for (int i = 0; i < param.maxParamNumber; i++) {
      byte nameLength = readByte();
      if (fail) {
        return true;
      }
      param.setName(readString(nameLength), i);
      if (fail) {
        return true;
      }
    }

    // The 56 fixed bytes are frame number 2, new-system flag 1, atom count 2, width 2, sigma 2,
    // walls 1, four doubles 32, piston 1, mode 1, piston y 2, piston mass 8 and text length 2.
    // Each parameter adds one 8-byte double.
    frLength = 56 + (param.maxParamNumber * 8);
    param.setStep();
    return false;
  }

  boolean readFrame() {
    param.setFrameNumber(readShort());
    if (fail) {
      return true;
    }
    byte newSys = readByte();
    if (fail) {
      return true;
    }
    // Atom count and types are always stored. A flag of 0 skips those nAtom + 2 bytes and keeps
    // the previous values.
    if (newSys == 1) {
      param.setNewSys(true);
      param.setnAtom(readShort());
      if (fail) {
        return true;
      }
      System.out.println("nAtom = " + param.nAtom);
      param.setTypes(readByteArray());
      if (fail) {
        return true;
      }
    }
    else if (skipBytes(param.nAtom + 2)) {
      return true;
    }
    param.setWidth(readShort());
    if (fail) {
      return true;
    }
    param.setSigma(readShort());
    if (fail) {
      return true;
    }
    param.setWallsType(readByte());
    if (fail) {
      return true;
    }
    param.setEpsilonAB(readDouble());
    if (fail) {
      return true;
    }
    param.setEpsilonBB(readDouble());
    if (fail) {
      return true;
    }
    param.setMassB(readDouble());
    if (fail) {
      return true;
    }
    param.setGravityValue(readDouble());
    if (fail) {
      return true;
    }
    param.setPiston(readByte());
    if (fail) {
      return true;
    }
    param.setMode(readByte());
    if (fail) {
      return true;
    }
    param.setYPiston(readShort());
    if (fail) {
      return true;
    }
    param.setMassPiston(readDouble());
    if (fail) {
      return true;
    }
    for (int i = 0; i < param.nAtom; i++) {
      param.setX(readShort(), i);
      if (fail) {
        return true;
      }
      param.setY(readShort(), i);
      if (fail) {
        return true;
      }
      if (readEng) {
        param.setKE(readShort(), i);
        if (fail) {
          return true;
        }
        param.setPE(readShort(), i);
        if (fail) {
          return true;
        }
      }
    }

    for (int i = 0; i < param.maxParamNumber; i++) {
      param.setData(readDouble(), i);
      if (fail) {
        return true;
      }
    }
    short textLength = readShort();
    if (fail) {
      return true;
    }
    if (textLength != 0) {
      String text = readString(textLength);
      if (fail) {
        return true;
      }
      param.setText(text);
      comments = true;
    }
    else {
      comments = false;
    }
    // A length is recorded only the first time a frame number is reached, at index number minus 1.
    // Each atom adds 5 bytes, or 9 with energies, so 3 data values, 100 atoms and no text give
    // 56 + 24 + 500 = 580.
    if (param.frameNumber > maxFrameNumber) {
      frameLength[param.frameNumber - 1] = (short) (frLength + (param.nAtom * (readEng ? 9 : 5)) +
          textLength);
      maxFrameNumber = param.frameNumber;
    }
    param.makeStep();
    // Reaching the last frame closes the file, so openFile is needed before reading again.
    if (param.frameNumber == param.maxFrameNumber) {
      closeFile();
      return true;
    }
    return false;
  }

  /**
   * Returns the fail flag; a count of 0 touches nothing.
   */
  boolean skipBytes(int i) {
    if (i == 0) {
      return fail;
    }
    try {
      file.skipBytes(i);
    }
    catch (IOException e) {
      closeFile();
    }
    return fail;
  }

  /**
   * On failure returns 0, so callers must check fail rather than the value.
   */
  short readShort() {
    short s = 0;
    try {
      s = file.readShort();
    }
    catch (IOException e) {
      closeFile();
    }
    return s;
  }

  double readDouble() {
    double d = 0.0D;
    try {
      d = file.readDouble();
    }
    catch (IOException e) {
      closeFile();
    }
    return d;
  }

  /**
   * Reads nAtom bytes, so setnAtom must come first.
   */
  byte[] readByteArray() {
    byte bytes[] = new byte[param.nAtom];
    try {
      file.read(bytes, 0, param.nAtom);
    }
    catch (IOException e) {
      closeFile();
    }
    return bytes;
  }

  /**
   * Each byte becomes one char. On a failed read it returns null with fail set.
   */
  String readString(short length) {
    String result = null;
    char chars[] = new char[length];
    for (int i = 0; i < length; i++) {
      chars[i] = (char) readByte();
      if (fail) {
        return result;
      }
    }

    return new String(chars);
  }

  byte readByte() {
    byte b = 0;
    try {
      b = file.readByte();
    }
    catch (IOException e) {
      closeFile();
    }
    return b;
  }
}
