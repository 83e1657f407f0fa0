/*
 * Writes the current molecular dynamics state to a text file chosen through a save dialog. The
 * sections come in a fixed order, each headed by a keyword: box size and atom count, atom types,
 * energy collisions, collision profiles, bond profiles, reaction data, per-atom positions and
 * velocities, bond lists and plotted parameter names. openFile must return false before writeFile
 * is called, and writeFile closes the file when it finishes. Every write helper returns true after
 * an IOException, having already closed the file. writeFile stops at the first checked failure, so
 * a partial file can remain. Fields are separated by two spaces.
 */
package org.dalmevia.vmdl.universal;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.dalmevia.vmdl.VMDLStarter;

class SaveTextFile {

    RandomAccessFile file;

    String lineSeparator, directory;

    SaveTextFile() {

	// Falls back to "\r" when the line.separator property is absent.
	this.lineSeparator = System.getProperty("line.separator");
	if (lineSeparator == null) {
	    this.lineSeparator = "\r";
	}
	this.directory = null;
    }

    /**
     * Returns true when the user cancels or the file cannot be opened, and false when the file is
     * open for writing. An existing file is deleted first because opening in "rw" mode does not
     * shorten it, which would leave old bytes past the new end.
     */
    boolean openFile(BCP bcp) {

	File selFile = VMDLStarter.manager.saveAs(".umd", "Universal Simulation", bcp);
	if (selFile == null) {
	    return true;
	}
	directory = selFile.getParent();
	String selFileName = selFile.getName();
	File writeFile = new File(directory, selFileName);
	this.file = null;
	if (writeFile.exists()) {
	    writeFile.delete();
	}
	try {
	    file = new RandomAccessFile(writeFile, "rw");
	} catch (IOException e) {
	    return true;
	}
	return false;
    }

    /**
     * Any IOException on close is ignored; the write helpers call this after their own failures.
     */
    void closeFile() {

	try {
	    file.close();
	} catch (IOException e) {
	}
    }

    void writeFile(MolecularDinamics molDin) {

	Keywords kw = new Keywords();
	molDin.atoms.moveAtoms(molDin.time.getHalfTimeStep());
	// file dimension
	if (writeString(kw.keywords[0])) {
	    return;
	}
	// A 3-D system writes three box sizes and any other writes two, each group ending its line.
	if (molDin.sysInf.nDim == 3) {
	    if (writeDouble(molDin.sysInf.size[0], molDin.sysInf.size[1],
		molDin.sysInf.size[2])) {
		return;
	    }
	} else {
	    if (writeDouble(molDin.sysInf.size[0], molDin.sysInf.size[1])) {
		return;
	    }
	}
	if (writeString(kw.keywords[1])) {
	    return;
	}
	if (writeInteger(molDin.atoms.nAtom)) {
	    return;
	}
	if (writeEndOfLine()) {
	    return;
	}
	// atoms types
	if (writeString(kw.keywords[2])) {
	    return;
	}
	for (int i = 0; i < molDin.atoms.types.length; i++) {
	    if (writeInteger(molDin.atoms.types[i])) {
		return;
	    }
	    if (writeDouble(molDin.atoms.atomsTypes[i][0],
		molDin.atoms.atomsTypes[i][1], molDin.atoms.atomsTypes[i][2])) {
		return;
	    }
	    // The result of this write is not checked, so a failure here does not stop the loop.
	    writeString("\"" + (String)molDin.param.varNamesHash
		.get(new Integer(molDin.atoms.types[i])) + "\"");
	}
	// collision energy
	if (writeString(kw.keywords[3])) {
	    return;
	}
	// Walks each unordered pair of types (j starts at i) and looks up its collision index in
	// extColl. Indices below numberEColl are energy collisions. Each is written as the smaller
	// type first, then the square roots of the two stored squared distances (at
	// collNum+internLength and at collNum) and the negated energy. Setting i to the end and
	// breaking ends both loops once numberEColl entries are written.
	if (molDin.collData.numberEColl > 0) {
	    int nColl = 0;
	    for (int i = 0; i < molDin.atoms.types.length; i++) {
		short typeI = molDin.atoms.types[i];
		for (int j = i; j < molDin.atoms.types.length; j++) {
		    short typeJ = molDin.atoms.types[j];
		    short collNum = molDin.collTypes.extColl[typeI][typeJ];
		    if (collNum < molDin.collData.numberEColl) {
			if (typeI < typeJ) {
			    if (writeInteger(typeI, typeJ)) {
				return;
			    }
			} else {
			    if (writeInteger(typeJ, typeI)) {
				return;
			    }
			}
			if (writeDouble(Math.sqrt(molDin.collData.distanceSq[
			    collNum + molDin.collData.internLength]), Math.sqrt(
			    molDin.collData.distanceSq[collNum]),
			    -molDin.collData.energy[collNum])) {
			    return;
			}
			nColl++;
			// all energy collisions written: stop both loops
			if (nColl == molDin.collData.numberEColl) {
			    i = molDin.atoms.types.length;
			    break;
			}
		    }
		}
	    }
	}
	// collision profiles
	if (writeString(kw.keywords[4])) {
	    return;
	}
	for (int i = 0; i < molDin.atoms.types.length; i++) {
	    short typeI = molDin.atoms.types[i];
	    for (int j = i; j < molDin.atoms.types.length; j++) {
		short typeJ = molDin.atoms.types[j];
		short collNum = molDin.collTypes.extColl[typeI][typeJ];
		// collisions potential plots
		if (collNum >= molDin.collData.numberEColl) {
		    double r0coll = molDin.atoms.atomsTypes[j][1]
			+ molDin.atoms.atomsTypes[i][1];
		    if (molDin.collData.distanceSq[collNum] != r0coll * r0coll
			|| molDin.collData.energy[collNum] != -Const.MAX_DOUBLE_H) {
			if (typeI < typeJ) {
			    if (writeInteger(typeI, typeJ)) {
				return;
			    }
			} else {
			    if (writeInteger(typeJ, typeI)) {
				return;
			    }
			}
			if (writeDouble(Math.sqrt(molDin.collData.distanceSq[
			    collNum]))) {
			    return;
			}
			if (writeEndOfLine()) {
			    return;
			}
		    }
		}
	    }
	}
	// bond collision profiles
	if (writeString(kw.keywords[5])) {
	    return;
	}
	for (int i = 0; i < molDin.atoms.types.length; i++) {
	    short typeI = molDin.atoms.types[i];
	    for (int j = i; j < molDin.atoms.types.length; j++) {
		short typeJ = molDin.atoms.types[j];
		short collNum = molDin.collTypes.bondColl[typeI][typeJ];
		double r0coll = molDin.atoms.atomsTypes[i][1]
		    + molDin.atoms.atomsTypes[j][1];
		r0coll *= r0coll;
		double rcoll = molDin.atoms.atomsTypes[i][2]
		    + molDin.atoms.atomsTypes[j][2];
		rcoll *= rcoll;
		// Skipped when both squared distances equal the squared sums of the column 2 and column 1
		// radii and the bond has no breaking energy.
		if (molDin.collData.distanceSq[collNum] != rcoll
		    || molDin.collData.distanceSq[collNum
		    + molDin.collData.internLength] != r0coll
		    || molDin.collData.getEnergy(collNum) != -Const.MAX_DOUBLE_H) {
		    double energy = 0;
		    if (typeI < typeJ) {
			energy = -molDin.collData.getEnergy(
			    molDin.collTypes.bondColl[typeI][typeJ]);
			if (writeInteger(typeI, typeJ)) {
			    return;
			}
		    } else {
			energy = -molDin.collData.getEnergy(
			    molDin.collTypes.bondColl[typeJ][typeI]);
			if (writeInteger(typeJ, typeI)) {
			    return;
			}
		    }
		    System.out.println("eng=" + energy + ",max=" + Const.MAX_DOUBLE_H);
		    // An energy equal to MAX_DOUBLE_H writes only the two distances; any other value adds
		    // the energy as a third field.
		    if (energy == Const.MAX_DOUBLE_H) {
			if (writeDouble(Math.sqrt(molDin.collData.distanceSq[
			    collNum + molDin.collData.internLength]), Math.sqrt(
			    molDin.collData.distanceSq[collNum]))) {
			    return;
			}
		    } else {
			if (writeDouble(Math.sqrt(molDin.collData.distanceSq[
			    collNum + molDin.collData.internLength]), Math.sqrt(
			    molDin.collData.distanceSq[collNum]), energy)) {
			    return;
			}

		    }
		}
	    }
	}
	// interaction profiles
	if (writeString(kw.keywords[6])) {
	    return;
	}
	for (int i = 0; i < molDin.atoms.types.length; i++) {
	    short typeI = molDin.atoms.types[i];
	    for (int j = i; j < molDin.atoms.types.length; j++) {
		short typeJ = molDin.atoms.types[j];
		short collNum = molDin.collTypes.extColl[typeI][typeJ];
		// A nonzero inf[0] marks a pair with reaction data: the ordered pair is written, then
		// inf[1] and inf[2], then inf[0] minus 1.
		if (molDin.reaction.inf[0][collNum] != 0) {
		    // collisions types
		    if (typeI < typeJ) {
			if (writeInteger(typeI, typeJ)) {
			    return;
			}
		    } else {
			if (writeInteger(typeJ, typeI)) {
			    return;
			}
		    }
		    if (writeInteger(molDin.reaction.inf[1][collNum],
			molDin.reaction.inf[2][collNum])) {
			return;
		    }
		    if (writeInteger(molDin.reaction.inf[0][collNum] - 1)) {
			return;
		    }
		    if (writeEndOfLine()) {
			return;
		    }
		}
	    }
	}
	// atoms profiles
	if (writeString(kw.keywords[7])) {
	    return;
	}
	// Atoms are numbered from 1. Each atom gets its type, then three coordinates through
	// writeDoubleCoord for fixed 13-digit fractions, then velocities multiplied by corrCoef.
	for (int i = 0; i < molDin.atoms.nAtom; i++) {
	    if (writeInteger(i + 1)) {
		return;
	    }
	    if (writeInteger(molDin.atoms.type[i])) {
		return;
	    }
	    if (writeDoubleCoord(molDin.atoms.r[0][i])) {
		return;
	    }
	    if (writeDoubleCoord(molDin.atoms.r[1][i])) {
		return;
	    }
	    if (writeDoubleCoord(molDin.atoms.r[2][i])) {
		return;
	    }
	    if (writeDouble(molDin.atoms.v[0][i] * molDin.corrCoef,
		molDin.atoms.v[1][i] * molDin.corrCoef,
		molDin.atoms.v[2][i] * molDin.corrCoef)) {
		return;
	    }
	}
	// Bonds
	if (writeString(kw.keywords[8])) {
	    return;
	}
	// Each atom's partners form a ring through next, entered at first[i]; an atom is skipped when
	// first[i] equals i. The walk writes each friend numbered from 1 until next returns to i. For
	// example, first[2]=s with next[s]=2 writes one partner.
	for (int i = 0; i < molDin.atoms.nAtom; i++) {
	    int slot = molDin.atoms.bond.first[i];
	    if (slot != i) {
		if (writeInteger(i + 1)) {
		    return;
		}
		do {
		    if (writeInteger(molDin.atoms.bond.friend[slot] + 1)) {
			return;
		    }
		    slot = molDin.atoms.bond.next[slot];
		} while (slot != i);
		if (writeEndOfLine()) {
		    return;
		}
	    }
	}
	// Plotting parameters
	if (writeString(kw.keywords[9])) {
	    return;
	}
	ParamNames cp = new ParamNames();
	if (molDin.param.showTemperature) {
	    writeString("Temperature");
	}
	if (molDin.param.showVolume) {
	    writeString("Volume");
	}
	if (molDin.param.showNumberOfAtoms) {
	    writeString("Number of Atoms");
	}
	// Starts at entry 1, so entry 0 of the parameter list is not written here. Multiple parameters
	// add their numeric variable after the name.
	for (int i = 1; i < molDin.param.paramNumber; i++) {
	    String nextString = null;
	    if (molDin.param.multipleParam[molDin.param.paramIndex[i]]) {
		nextString = cp.names[molDin.param.paramIndex[i]] + " "
		    + Integer.toString(molDin.param.paramVar[i]);
	    } else {
		nextString = cp.names[molDin.param.paramIndex[i]];
	    }
	    if (writeString(nextString)) {
		return;
	    }
	}
	// The file is closed here only on full success; on failure the helper that failed has already
	// closed it.
	closeFile();
    }

    boolean writeString(String str) {

	try {
	    file.writeBytes(str + lineSeparator);
	} catch (IOException e) {
	    closeFile();
	    return true;
	}
	return false;
    }

    /**
     * Writes the integer part with the sign, '.', then the size of the fraction scaled by 1e13,
     * rounded and padded with leading zeros to 13 digits. For example, 3.05 gives 3.0500000000000,
     * -0.5 gives -0.5000000000000, while 3.0 gives 3.0.
     */
    boolean writeDoubleCoord(double number) {

	long digit = 0;
	double maxDecimalNumber = 1.0E13;
	digit = (long)number;
	try {
	    // The minus is added by hand when the integer part is 0, because (long)-0.5 is 0 and "0"
	    // would drop the sign.
	    file.writeBytes((number < 0 && digit == 0 ? "-" : "") + digit);
	} catch (IOException e) {
	    closeFile();
	    return true;
	}
	try {
	    file.writeBytes(".");
	} catch (IOException e) {
	    closeFile();
	    return true;
	}
	long decimals = (long)(Math.abs(number - digit) * maxDecimalNumber + .5);
	double tmpMax = maxDecimalNumber / 10;
	// A zero fraction skips padding, so 3.0 writes "3.0". For 3.05, decimals is about 5e11, below
	// 1e12, so one "0" is written before the digits.
	if (decimals < tmpMax && decimals != 0) {
	    do {
		try {
		    file.writeBytes("0");
		} catch (IOException e) {
		    closeFile();
		    return true;
		}
		tmpMax /= 10;
	    } while (decimals < tmpMax);
	}
	try {
	    file.writeBytes(String.valueOf(decimals) + "  ");
	} catch (IOException e) {
	    closeFile();
	    return true;
	}
	return false;
    }

    boolean writeDouble(double number) {

	try {
	    file.writeBytes(number + "  ");
	} catch (IOException e) {
	    closeFile();
	    return true;
	}
	return false;
    }

    boolean writeDouble(double first, double second) {

	try {
	    file.writeBytes(first + "  " + second + lineSeparator);
	} catch (IOException e) {
	    closeFile();
	    return true;
	}
	return false;
    }

    boolean writeDouble(double first, double second, double third) {

	try {
	    file.writeBytes(first + "  " + second + "  " + third + lineSeparator);
	} catch (IOException e) {
	    closeFile();
	    return true;
	}
	return false;
    }

    boolean writeInteger(int number) {

	try {
	    file.writeBytes(number + "  ");
	} catch (IOException e) {
	    closeFile();
	    return true;
	}
	return false;
    }

    boolean writeInteger(int first, int second) {

	try {
	    file.writeBytes(first + "  " + second + "  ");
	} catch (IOException e) {
	    closeFile();
	    return true;
	}
	return false;
    }

    boolean writeEndOfLine() {

	try {
	    file.writeBytes(lineSeparator);
	} catch (IOException e) {
	    closeFile();
	    return true;
	}
	return false;
    }

}
