package org.dalmevia.vmdl.smd_player;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.dalmevia.vmdl.filemanager.CPSFileManager;

/**
 * Reads movie files in the layout smd_edit's SaveMovie writes. fail starts true and is cleared
 * only by a successful open. Any read error closes the file and sets it again; later reads then
 * return 0 until fail is checked, and a true return means stop reading.
 * Unlike the editor, the file stays open after the last frame: the start of every frame met so far
 * is kept in offset[], so the movie can be played backwards and entered at any frame. After every
 * read the file pointer sits just after the shown frame.
 */
class WorkWithFile {
  Parameters param;
  boolean fail;
  int frLength;
  File f;
  RandomAccessFile file;
  boolean comments;
  boolean readEng;
  MovieViewer viewer;

  /**
   * offset[n] is the file position of frame n, known for n up to known.
   */
  long offset[];
  int known;
  /**
   * Direction of the last frame read; fresh is set while no frame has been stored in the ring.
   */
  boolean lastReverse;
  boolean fresh;

  WorkWithFile(Parameters param) {
    this.param = param;
    fail = true;
  }

  /**
   * Asks for a movie file. True means the choice was cancelled.
   */
  boolean getFile(MovieViewer v) {
    File chosen = CPSFileManager.importFile("Open Custom Movie", new String[] {".smv"},
        new String[] {"SMD Movie"}, CPSFileManager.getDefaultExternal(), v);
    if (chosen == null) {
      return true;
    }
    f = chosen;
    return false;
  }

  void setFile(String path) {
    f = new File(path);
  }

  void openFile() {
    if (f == null) {
      return;
    }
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
    file = null;
    fail = true;
  }

  /**
   * Reads the header and applies its display settings to the viewer. True means this is not a
   * movie.
   */
  boolean readHeader(MovieViewer v) {
    viewer = v;
    readEng = false;
    byte colorPart = 0, background = 0, graphNumber = 0;
    boolean showAvg = false, showAddInfo = false;
    // All three accepted signatures are 9 bytes long.
    String s = readString( (short) "umanskino".length());
    if (fail) {
      return true;
    }
    // This signature has no display-setting bytes, so the defaults above are used.
    if (!s.equalsIgnoreCase("umanskino")) {
      if (!s.equalsIgnoreCase("umansmovi")) {
        if (s.equalsIgnoreCase("umansenrg")) {
          readEng = true;
        }
        else {
          fail = true;
          return true;
        }
      }
      colorPart = readByte();
      background = readByte();
      showAvg = readByte() == 1;
      showAddInfo = readByte() == 1;
      graphNumber = readByte();
      if (fail) {
        return true;
      }
    }
    param.setMaxFrameNumber(readShort());
    if (fail) {
      return true;
    }
    // A file with no frames is closed at once.
    if (param.maxFrameNumber <= 0) {
      closeFile();
      return true;
    }
    param.setHight(readShort());
    param.setDeltaT(readDouble());
    param.setStepInterval(readShort());
    byte maxParamNumber = readByte();
    if (fail || maxParamNumber < 0 || maxParamNumber > Const.MAX_PARAM_NUMBER) {
      closeFile();
      return true;
    }
    param.setMaxParamNumber(maxParamNumber);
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

    // The fixed part of a frame is frame number 2, newSys 1, atom count 2, width 2, sigma 2, walls
    // 1, four doubles 32, piston 1, mode 1, pistonY 2, piston mass 8 and text length 2, which
    // makes 56 bytes. Each data value adds 8 more.
    frLength = 56 + (param.maxParamNumber * 8);
    offset = new long[param.maxFrameNumber + 2];
    try {
      offset[1] = file.getFilePointer();
    }
    catch (IOException e) {
      closeFile();
      return true;
    }
    known = 1;
    fresh = true;
    param.setStep();

    // The display settings go to the viewer only once the header is known to be good.
    if (readEng) {
      v.controlPanel.addCPItems();
    }
    else {
      v.controlPanel.removeCPItems();
    }
    int items = v.controlPanel.cpChoice.getItemCount();
    v.controlPanel.selectCPChoice( (colorPart < 0 || colorPart >= items) ? 0 : colorPart);
    if (background < 0 || background > 2) {
      background = 0;
    }
    if (v.screenPanel.backgroundColor != background) {
      v.screenPanel.setBackgroundColor(background);
      v.menu.updateBackgroundItems(background);
    }
    if (showAvg != v.avgPanel.isVisible()) {
      if (showAvg) {
        v.controlPanel.updateHideAvgButton();
        v.showAvg();
      }
      else {
        v.controlPanel.updateShowAvgButton();
        v.hideAvg();
      }
    }
    if (showAddInfo) {
      v.controlPanel.showAddInfo();
    }
    else {
      v.controlPanel.hideAddInfo();
    }
    v.graphPanel.setGraphNumber(graphNumber);
    return false;
  }

  /**
   * Reads the frame at the file pointer and stores its data in the ring slot of the given
   * direction. True means stop playing: an error, the last frame going forward or frame 1 going
   * backward. The frame read is still shown.
   */
  boolean readFrame(boolean reverse) {
    // On a change of direction the ring skips over the slot of the shown frame, so the frame
    // read now lands beside it.
    if (!fresh && reverse != lastReverse) {
      if (reverse) {
        param.makeStepBack();
        param.makeStepBack();
      }
      else {
        param.makeStep();
        param.makeStep();
      }
    }
    lastReverse = reverse;
    fresh = false;
    if (readOneFrame()) {
      return true;
    }
    if (reverse) {
      param.makeStepBack();
      return param.frameNumber <= 1;
    }
    param.makeStep();
    return param.frameNumber >= param.maxFrameNumber;
  }

  /**
   * Moves the pointer to the frame before the shown one. True means the shown frame is the first.
   */
  boolean previousFrame() {
    if (fail || param.frameNumber <= 1) {
      return true;
    }
    if (findOffset(param.frameNumber - 1)) {
      return true;
    }
    return seek(offset[param.frameNumber - 1]);
  }

  /**
   * Prepares a jump to param.frameNumberNew: forward play reads it next, and reverse play, whose
   * next step reads the frame before the shown one, is given frameNumberNew+1 as shown frame.
   * True means the jump failed.
   */
  boolean skipMovie() {
    if (fail) {
      return true;
    }
    int n = param.frameNumberNew;
    if (n < 1 || n > param.maxFrameNumber) {
      return true;
    }
    if (viewer != null && viewer.reverse) {
      if (findOffset(n)) {
        return true;
      }
      param.frameNumber = (short) (n + 1);
    }
    else {
      if (findOffset(n) || seek(offset[n])) {
        return true;
      }
      param.frameNumber = (short) (n - 1);
    }
    param.frameNumberNew = param.frameNumber;
    // The caption shown belongs to the frame left behind.
    param.setText(" ");
    fresh = true;
    return false;
  }

  /**
   * Makes offset[n] known, walking the frames from the last known one. The frame length is
   * 56 + 8 per data value + 5 (9 with energies) per atom + the caption length.
   */
  boolean findOffset(int n) {
    int perAtom = readEng ? 9 : 5;
    while (known < n) {
      long start = offset[known];
      if (seek(start + 3)) {
        return true;
      }
      short nAtom = readShort();
      if (fail) {
        return true;
      }
      long textPos = start + frLength - 2 + nAtom * perAtom;
      if (seek(textPos)) {
        return true;
      }
      short textLength = readShort();
      if (fail) {
        return true;
      }
      known++;
      offset[known] = textPos + 2 + textLength;
    }
    return false;
  }

  boolean seek(long pos) {
    try {
      file.seek(pos);
    }
    catch (IOException e) {
      closeFile();
    }
    return fail;
  }

  /**
   * The atom count and types are read in every frame, since after a jump the last frame that
   * announced a new system is unknown.
   */
  boolean readOneFrame() {
    if (fail) {
      return true;
    }
    param.setFrameNumber(readShort());
    if (fail) {
      return true;
    }
    readByte();
    short nAtom = readShort();
    if (fail || nAtom < 0 || nAtom > Const.MAX_NATOM) {
      closeFile();
      return true;
    }
    param.setnAtom(nAtom);
    // readByteArray sizes its buffer from param.nAtom, so the count must be set first.
    param.setTypes(readByteArray());
    param.setWidth(readShort());
    param.setSigma(readShort());
    param.setWallsType(readByte());
    param.setEpsilonAB(readDouble());
    param.setEpsilonBB(readDouble());
    param.setMassB(readDouble());
    param.setGravityValue(readDouble());
    param.setPiston(readByte());
    param.setMode(readByte());
    param.setYPiston(readShort());
    param.setMassPiston(readDouble());
    if (fail) {
      return true;
    }
    for (int i = 0; i < param.nAtom; i++) {
      param.setX(readShort(), i);
      param.setY(readShort(), i);
      if (readEng) {
        param.setKE(readShort(), i);
        param.setPE(readShort(), i);
      }
    }
    for (int i = 0; i < param.maxParamNumber; i++) {
      param.setData(readDouble(), i);
    }
    short textLength = readShort();
    if (fail) {
      return true;
    }
    if (textLength > 0) {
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
    if (param.frameNumber < 1 || param.frameNumber > param.maxFrameNumber) {
      closeFile();
      return true;
    }
    try {
      if (param.frameNumber + 1 > known) {
        known = param.frameNumber + 1;
        offset[known] = file.getFilePointer();
      }
    }
    catch (IOException e) {
      closeFile();
      return true;
    }
    return false;
  }

  short readShort() {
    short s = 0;
    if (fail) {
      return s;
    }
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
    if (fail) {
      return d;
    }
    try {
      d = file.readDouble();
    }
    catch (IOException e) {
      closeFile();
    }
    return d;
  }

  byte[] readByteArray() {
    byte bytes[] = new byte[param.nAtom];
    if (fail) {
      return bytes;
    }
    try {
      file.readFully(bytes, 0, param.nAtom);
    }
    catch (IOException e) {
      closeFile();
    }
    return bytes;
  }

  String readString(short length) {
    // Returns null if a byte read fails partway through.
    String result = null;
    if (length < 0) {
      closeFile();
      return result;
    }
    char chars[] = new char[length];
    for (int i = 0; i < length; i++) {
      chars[i] = (char) (readByte() & 0xFF);
      if (fail) {
        return result;
      }
    }

    return new String(chars);
  }

  byte readByte() {
    byte b = 0;
    if (fail) {
      return b;
    }
    try {
      b = file.readByte();
    }
    catch (IOException e) {
      closeFile();
    }
    return b;
  }
}
