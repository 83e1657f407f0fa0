/*
 * Writes chosen parameters to a tab-separated text file: one header line of names, then one line
 * per save call with the time and each value. setParam must run before openFile, which asks for a
 * file, replaces any existing one and writes the header. openFile and save return true on failure
 * or cancel and false on success.
 */
package org.dalmevia.vmdl.universal;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.dalmevia.vmdl.VMDLStarter;

class SaveData {

  SaveData () {
    lineSeparator = System.getProperty("line.separator");
    if (lineSeparator==null) {
      lineSeparator = "\r";
    }
    directory = null;
  }

  boolean openFile(BCP theApplet, Parameters paramTab) {
    String fileName;
    File file = VMDLStarter.manager.exportFile ("Save Data", ".txt", "Universal Text Data", theApplet);
    if (file == null) {
      return (true);
    }
    directory = file.getParent ();
    fileName = file.getName ();
    
    File actualFile = new File (directory,fileName);
    this.file = null;
    if (actualFile.exists()) {
      actualFile.delete ();
    }
    try {
      this.file = new RandomAccessFile (actualFile, "rw");
    }
    catch (IOException e) {
      return (true);
    }
    try {
      this.file.writeBytes ("Time");
    }
    catch (IOException e) {
      return (true);
    }
    try {
      // Byte 9 is a tab, which separates the Time column from the first name.
      this.file.writeByte (9);
    }
    catch (IOException e) {
      return (true);
    }
    for (int k=0; k<paramNumber; k++) {
      String aName;
      // Parameters that can occur for several variables get the variable's name appended, so each
      // column header stays distinct.
      if (paramTab.multipleParam[paramIndex[k]]) {
        aName = paramNames.displayNames[paramIndex[k]] + " " +
          (String)paramTab.varNamesHash.get(new Integer(paramVar[k]));
      }
      else {
        aName = paramNames.displayNames[paramIndex[k]];
      }
      try {
        this.file.writeBytes (aName + '\t');
      }
      catch (IOException e) {
        return (true);
      }
    }
    try {
      this.file.writeBytes (lineSeparator);
    }
    catch (IOException e) {
      return (true);
    }
	  return (false);
  }

  synchronized void closeFile () {
    try {
      file.close ();
    }
    catch (IOException e) {}
  }

  void setParam (double timeStep, int[] paramIndex, int[] paramVar, int paramNumber) {
    this.paramNumber=paramNumber;
    this.paramIndex=new int[this.paramNumber];
    this.paramVar=new int[this.paramNumber];
    for (int k=0; k<this.paramNumber; k++) {
      this.paramIndex[k]=paramIndex[k];
      this.paramVar[k]=paramVar[k];
    }
    this.timeStep=timeStep;
  }

  synchronized boolean save(Parameters paramTab, double time) {
    try {
      file.writeBytes (Double.toString (time) + '\t');
    }
    catch (IOException e) {
      // A failed write closes the file, so later save calls cannot write to it.
      closeFile ();
      return (true);
    }
    for (int k=0; k<paramNumber; k++) {
      int slot;
      double value;
      // fastIndex gives a parameter's first data slot. For a multi-variable parameter, the scan
      // moves forward until the slot's variable matches; for example, it starts at 4 and stops at
      // 6 if slot 6 holds paramVar[k].
      slot=paramTab.fastIndex[paramIndex[k]];
      if (paramTab.multipleParam[paramIndex[k]]) {
        while (paramVar[k]!=paramTab.paramVar[slot]) {
          slot++;
        }
        value = paramTab.data[2][slot];
      }
      else {
        value = paramTab.data[2][slot];
      }
      try {
        file.writeBytes (Double.toString (value) + '\t');
      }
      catch (IOException e) {
        closeFile ();
        return (true);
      }
    }
    try {
      file.writeBytes (lineSeparator);
    }
    catch (IOException e) {
      closeFile ();
      return (true);
    }
    return (false);
  }

  RandomAccessFile file;
  ParamNames paramNames = new ParamNames();
  int[] paramIndex, paramVar;
  String lineSeparator, directory;
  int paramNumber;
  double timeStep;
}
