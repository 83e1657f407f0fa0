package org.dalmevia.vmdl.smd;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.dalmevia.vmdl.VMDLStarter;

/**
 * Writes the chosen rows of Parameters.data to a tab separated text file: a header line "Time"
 * and the row names, then one line every step display steps.
 */
class SaveData {
	boolean saveData;
	int step;                // display steps between two lines
	boolean[] saveParam;     // rows to write, in the order of Parameters.PARAM_NAMES
	double[] values;         // the latest column of data
	RandomAccessFile file;
	String lineSeparator;

	SaveData() {
		saveData = false;
		step = 1;
		saveParam = new boolean[Const.PARAM_NUMBER];
		for (int i = 0; i < Const.PARAM_NUMBER; i++) saveParam[i] = true;
		values = new double[Const.PARAM_NUMBER];
		lineSeparator = System.getProperty("line.separator");
		if (lineSeparator == null) lineSeparator = "\r";
	}

	/**
	 * Asks for the file, writes the header and starts saving (the step count restarts). Returns
	 * true when cancelled or failed.
	 */
	boolean openFile(LJ theApplet) {
		File f = VMDLStarter.manager.exportFile("Save Data", ".txt", "SMD Text Data", theApplet);
		if (f == null) return true;
		if (openFile(f)) return true;
		theApplet.setCountStep();
		saveData = true;
		return false;
	}

	boolean openFile(File f) {
		// "rw" does not truncate, so an old file is deleted first
		if (f.exists()) f.delete();
		try {
			file = new RandomAccessFile(f, "rw");
			file.writeBytes("Time\t");
			for (int i = 0; i < Const.PARAM_NUMBER; i++) {
				if (saveParam[i]) file.writeBytes(Parameters.PARAM_NAMES[i] + '\t');
			}
			file.writeBytes(lineSeparator);
		} catch (IOException e) {
			closeFile();
			return true;
		}
		return false;
	}

	void setSaveData(boolean b) {
		saveData = b;
	}

	/**
	 * Keeps the column written last: stepCount is the next column of the ring of 200.
	 */
	void setData(double[][] data, int stepCount) {
		if (--stepCount < 0) stepCount += 200;
		for (int i = 0; i < Const.PARAM_NUMBER; i++) values[i] = data[i][stepCount];
	}

	/**
	 * One line; countStep counts display steps since saving started. A write error closes the
	 * file. Stop Saving Data may close the file while the simulation thread is about to write.
	 */
	synchronized void save(long countStep) {
		if (file == null) return;
		try {
			// rounded to 1e-6, below the float error of DELTA_T
			file.writeBytes(Double.toString(Math.round(countStep * (double) Const.DELTA_T * 1e6) / 1e6) + '\t');
			for (int i = 0; i < Const.PARAM_NUMBER; i++) {
				if (saveParam[i]) file.writeBytes(Double.toString(values[i]) + '\t');
			}
			file.writeBytes(lineSeparator);
		} catch (IOException e) {
			closeFile();
		}
	}

	synchronized void closeFile() {
		saveData = false;
		if (file == null) return;
		try {
			file.close();
		} catch (IOException e) {}
		file = null;
	}
}
