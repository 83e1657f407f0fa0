package org.dalmevia.vmdl.smd;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.dalmevia.vmdl.VMDLStarter;

/**
 * Writes the histogram shown by the graph to a text file, one line "x TAB y" per bin. The file
 * is chosen first; Graph writes it with save on its next update, which also closes it.
 */
class SaveHistogram {
	boolean saveHistogram;   // set while Graph has a histogram to write
	File f;
	RandomAccessFile file;
	String lineSeparator;

	SaveHistogram() {
		saveHistogram = false;
		lineSeparator = System.getProperty("line.separator");
		if (lineSeparator == null) lineSeparator = "\r";
	}

	/**
	 * Returns true when cancelled.
	 */
	boolean getDirectoryAndName(LJ theApplet) {
		f = VMDLStarter.manager.exportFile("Save Histogram", ".txt", "Histogram Text Data", theApplet);
		return f == null;
	}

	void openFile() {
		if (f.exists()) f.delete();
		try {
			file = new RandomAccessFile(f, "rw");
		} catch (IOException e) {
			file = null;
		}
	}

	/**
	 * The flag stays off when the file could not be opened.
	 */
	void setSaveData(boolean b) {
		saveHistogram = b && file != null;
	}

	/**
	 * Writes n lines x[i] TAB y[i] and closes the file.
	 */
	synchronized void save(double[] x, double[] y, int n) {
		saveHistogram = false;
		if (file == null) return;
		try {
			for (int i = 0; i < n; i++) file.writeBytes(Double.toString(x[i]) + '\t' + Double.toString(y[i]) + lineSeparator);
		} catch (IOException e) {}
		try {
			file.close();
		} catch (IOException e) {}
		file = null;
	}
}
