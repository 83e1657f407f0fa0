/*
 * Writes a binary movie: a header with box size, time step, atom types, atoms, bonds, unit
 * settings and parameter names, followed by one frame per writeFrame call. setMovieParam must run
 * before writeHeader, which reads the parameter lists it stores. Each write helper closes the file
 * and returns true on an I/O error, and callers stop at the first true. The frame count is written
 * as 0 in the header and later patched by closeFile.
 */
package org.dalmevia.vmdl.universal;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.dalmevia.vmdl.VMDLStarter;

class SaveMovie {

  SaveMovie () {
    timeStep=1.0;
    directory = null;
    scaleFactor = new double[3];
  }

  void setMovieParam (double timeStep, int[] paramIndex, int[] paramVar, int maxParamNumber,
      boolean showVolume, boolean showNumAtoms) {
    // These are ±1 multipliers. The header stores them as the sign of the box sizes and of the
    // atom count, so each of those fields carries both its value and a show flag.
    if (showVolume) { this.showVolume = 1.0; } else { this.showVolume = -1.0; }
    if (showNumAtoms) { showCount=1; } else { showCount=-1; }
    System.out.println ("movieTimeStep = "+timeStep);
    this.timeStep=timeStep;
    this.maxParamNumber=maxParamNumber;
    this.paramIndex=new int[this.maxParamNumber];
    this.paramVar=new int[this.maxParamNumber];
    for (int k=0; k<this.maxParamNumber; k++) {
      this.paramIndex[k]=paramIndex[k];
      this.paramVar[k]=paramVar[k];
    }
  }

  boolean openFile(BCP theApplet) {
    String fileName;
    File file = VMDLStarter.manager.saveNew (".umv", "Universal Movie", theApplet);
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
    // A fresh file starts with no frames, and the real count reaches the header only at close.
    frameNumber=0;
	  return (false);
  }

  synchronized void closeFile () {
    try {
      // The header starts with the 7 bytes of "BCPkina", so offset 7 is the frame-count short.
      // Closing overwrites it with the final count. It is written directly: writeShort would
      // call closeFile again on failure.
      file.seek (7);
      file.writeShort (frameNumber);
    }
    catch (IOException e) {}
    try {
      file.close ();
    }
    catch (IOException e) {}
  }

  boolean writeHeader (double[] size, Atoms atoms, Parameters paramTab) {
    if (writeString (new String("BCPkina"))) return (true);

    if (writeShort (frameNumber)) return (true);
    for (int k=0; k<3; k++) {
    	if (writeDouble (size[k]*showVolume)) return (true);
      // Coordinates are stored as shorts scaled so the box spans 65536 steps; for size 10, x=2.5
      // becomes 16384.
      scaleFactor[k] = 65536./size[k];
    }
    // A zero depth makes the movie 2D, so writeFrame stores only two coordinates per atom.
    if (size[2]==0) { nDim=2; } else { nDim=3; }
    if (writeDouble (timeStep)) return (true);

    if (writeShort ((short)atoms.types.length)) return (true);
    for (int k=0; k<atoms.types.length; k++) {
      if (writeShort (atoms.types[k])) return (true);
    }
    for (int k=0; k<atoms.types.length; k++) {
      if (writeDouble (atoms.atomsTypes[k][1])) return (true);
    }

    if (writeShort ((short)(atoms.nAtom*showCount))) return (true);
    for (int k=0; k<atoms.nAtom; k++) {
      if (writeShort (atoms.type[k])) return (true);
    }

    for (int k=0; k<atoms.nAtom; k++) {
      int l;
      if (writeShort ((short)k)) return (true);
      // Each atom's bond list is bracketed by its own index: k, then the friends reached through
      // first and next, then k again. The walk stops when next leads back to k.
      for (l=atoms.bond.first[k]; l!=k; l=atoms.bond.next[l]) {
        if (writeShort (atoms.bond.friend[l])) return (true);
      }
      if (writeShort ((short)k)) return (true);
    }

//UNIVERSAL LOCAL COORDINATE
    if (maxParamNumber==0 || paramTab.realUnits.getName()==null) {
      if (writeShort ((short)maxParamNumber)) return (true);
    }
    else {
      if (writeShort ((short)-maxParamNumber)) return (true);
      String name = paramTab.realUnits.getName();
      if (writeShort ((short)name.length ())) return (true);
      if (writeString (name)) return (true);
      for (int k=0; k<3; k++) {
        if (writeDouble (paramTab.realUnits.getCoef(k))) return (true);
      }
    }
//UNIVERSAL LOCAL COORDINATE

// Model parameters
    if (maxParamNumber!=0) {
      ParamNames names = new ParamNames();
      for (int k=0; k<maxParamNumber; k++) {
        String aName;
        if (paramTab.multipleParam[paramIndex[k]]) {
          aName = names.displayNames[paramIndex[k]] + " " +
            (String)paramTab.varNamesHash.get(new Integer(paramVar[k]));
        }
        else {
          aName = names.displayNames[paramIndex[k]];
        }
        // Strings are length-prefixed, and writeBytes keeps only the low byte of each char.
        if (writeShort ((short)aName.length ())) return (true);
        if (writeString (aName)) return (true);
      }
    }

    // Clearing both change flags keeps the first frame from repeating the types and bonds just
    // written.
    atoms.setNewTypes (false);
    atoms.bond.setNewBonds (false);
	  return (false);
  }



  /**
   * Frame layout: a types flag plus types if changed, a bonds flag plus bonds if changed, nDim
   * shorts per atom, parameter values from data[1], then a terminating zero short. frameNumber
   * grows only after the whole frame is written. Synchronized with closeFile, so "Do Not Save
   * Movie" cannot close the file in the middle of a frame.
   */
  synchronized boolean writeFrame (Atoms atoms, Parameters paramTab) {
    // The frame count is a short in the header, so saving stops at the largest one.
    if (frameNumber == Short.MAX_VALUE) return (true);
  	if (writeBoolean (atoms.newTypes)) return (true);
    if (atoms.newTypes) {
      System.out.println ("newTypes");
      for (int k=0; k<atoms.nAtom; k++) {
        if (writeShort (atoms.type[k])) return (true);
      }
      // The flag is reset after writing, so later frames send types again only when they change.
      atoms.setNewTypes (false);
    }
  	if (writeBoolean (atoms.bond.newBonds)) return (true);
    if (atoms.bond.newBonds) {
      System.out.println ("newBonds");
      for (int k=0; k<atoms.nAtom; k++) {
        int l;
        if (writeShort ((short)k)) return (true);
        for (l=atoms.bond.first[k]; l!=k; l=atoms.bond.next[l]) {
          if (writeShort (atoms.bond.friend[l])) return (true);
        }
        if (writeShort ((short)k)) return (true);
      }
      atoms.bond.setNewBonds (false);
    }
    for (int k=0; k<atoms.nAtom; k++) {
      for (int l=0; l<nDim; l++) {
        if (writeShort ((short)(atoms.r[l][k]*scaleFactor[l]))) return (true);
      }
    }
    if (maxParamNumber!=0) {
      for (int k=0; k<maxParamNumber; k++) {
        int slot;
        double value;
        // This uses the same slot search as the text export: fastIndex gives the first slot, and a
        // multi-variable parameter scans forward to its variable.
        slot=paramTab.fastIndex[paramIndex[k]];
        if (paramTab.multipleParam[paramIndex[k]]) {
          while (paramVar[k]!=paramTab.paramVar[slot]) {
            slot++;
          }
          value = paramTab.data[1][slot];
        }
        else {
          value = paramTab.data[1][slot];
        }
        if (writeDouble (value)) return (true);
      }
    }
    if (writeShort ((short)0)) return (true);
    frameNumber++;
	  return (false);
  }
  
  boolean writeShort (int temp) {
    // A value outside the short range throws an Error instead of returning true, so it is not
    // treated as an I/O failure.
    short tempShort = (short)temp;
    
    if (tempShort != temp) {
      throw new Error("value " + temp + " out of bounds");
    }

    try {
      file.writeShort (tempShort);
    }
    catch (IOException error) {
      closeFile ();
      return (true);
    }
    return (false);
  }
  
  boolean writeDouble (double temp) {
    try {
      file.writeDouble (temp);
    }
    catch (IOException error) {
      closeFile ();
      return (true);
    }
    return (false);
  }

  /**
   * Only the low eight bits of temp are written.
   */
  boolean writeByte (short temp) {
    try {
      file.writeByte (temp);
    }
    catch (IOException error) {
      closeFile ();
      return (true);
    }
    return (false);
  }

  boolean writeString (String temp) {
    try {
      file.writeBytes (temp);
    }
    catch (IOException error) {
      closeFile ();
      return (true);
    }
    return (false);
  }

  boolean writeBoolean (boolean temp) {
    try {
      file.writeBoolean (temp);
    }
    catch (IOException error) {
      closeFile ();
      return (true);
    }
    return (false);
  }

  RandomAccessFile file;
  short frameNumber;
  byte nDim;
  double timeStep;
  int[] paramIndex, paramVar;
  int maxParamNumber;
  String directory;
  double[] scaleFactor;
  private double showVolume=1.0;
  private short showCount=1;
}
