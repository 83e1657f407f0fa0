package org.dalmevia.vmdl.smd;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

import org.dalmevia.vmdl.VMDLStarter;

/**
 * Writes a movie (.smv) for the player and the editor: one header, then per frame the particle
 * screen positions with their kinetic and potential energies, the chosen data rows and a caption.
 * Every write helper closes the file on failure and returns true, so callers stop at the first
 * true.
 */
class SaveMovie {
	String text;
	RandomAccessFile file;
	File f;
	boolean saveMovie = false;
	boolean saveText;
	short frameNumber;
	int step;                // display steps between two frames
	boolean[] saveParam;     // rows to write, in the order of Parameters.PARAM_NAMES
	double[] values;         // the latest column of data

	SaveMovie() {
		file = null;
		f = new File("");
		step = 1;
		saveParam = new boolean[Const.PARAM_NUMBER];
		for (int i = 0; i < Const.PARAM_NUMBER; i++) saveParam[i] = true;
		values = new double[Const.PARAM_NUMBER];
	}

	/**
	 * Asks for the movie file through the file manager, opens it and starts saving (the step count
	 * restarts). Returns true when cancelled or failed.
	 */
	boolean openFile(LJ theApplet) {
		File selected = VMDLStarter.manager.saveAs(".smv", "SMD Player", theApplet);
		if (selected == null) return true;
		f = selected;
		String path = f.getPath();
		// The extension is added only when ".smv" appears nowhere in the path.
		if (path.indexOf(".smv") == -1) f = new File(path + ".smv");
		if (f.exists() && f.length() > 0) {
			Object[] options = {"Yes", "No"};
			int choice = JOptionPane.showOptionDialog(theApplet, path + "\n" + "This file already exists." + "\n\n" + "Replace existing file?" + "\n", "Save Movie", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
			// Index 1 is the "No" option.
			if (choice != 0) return true;
		}
		if (openFile(f)) return true;
		theApplet.setCountMovieStep();
		saveMovie = true;
		return false;
	}

	boolean openFile(File f) {
		this.f = f;
		if (f.exists()) f.delete();
		try {
			file = new RandomAccessFile(f, "rw");
		} catch (IOException e) {
			return true;
		}
		// A new file starts with the header again.
		frameNumber = 0;
		saveText = false;
		return false;
	}

	void setText(String text) {
		this.text = text;
		saveText = !text.isEmpty();
	}

	void setData(double[][] data, int stepCount) {
		if (--stepCount < 0) stepCount += 200;
		for (int i = 0; i < Const.PARAM_NUMBER; i++) values[i] = data[i][stepCount];
	}

	synchronized void closeFile() {
		// Repeated calls do nothing, for example after a write helper has already closed the file.
		if (file == null) {
			saveMovie = false;
			return;
		}
		try {
			// The frame count short sits at offset 14: 9 signature bytes plus five one-byte display
			// settings. The header wrote 0 there.
			file.seek(14L);
			file.writeShort(frameNumber);
		} catch (IOException e) {}
		try {
			file.close();
		} catch (IOException e) {}
		file = null;
		saveMovie = false;
	}

	boolean writeHeader(LJ theApplet) {
		int n = 0;
		byte colorPart = theApplet.controlPanel.colorPart;
		// the movie knows one trajectory mode only
		if (colorPart > 5) colorPart = 5;

		if (writeBytes("umansenrg")) return true;
		if (writeByte(colorPart)) return true;
		if (writeByte(theApplet.screenPanel.backgroundColor)) return true;
		if (writeByte((short) (theApplet.avgPanel.isHidden() ? 0 : 1))) return true;
		if (writeByte((short) (theApplet.addControls.isVisible() ? 1 : 0))) return true;
		// graph 0: the graph lists of the player and the editor differ
		if (writeByte((short) 0)) return true;
		if (writeShort(frameNumber)) return true;
		if (writeShort(Const.SCREEN_SIZE)) return true;
		if (writeDouble(Const.DELTA_T)) return true;
		if (writeShort((short) step)) return true;
		for (int i = 0; i < Const.PARAM_NUMBER; i++) {
			if (saveParam[i]) n++;
		}
		if (writeByte((short) n)) return true;
		for (int i = 0; i < Const.PARAM_NUMBER; i++) {
			if (!saveParam[i]) continue;
			if (writeByte((short) Parameters.PARAM_NAMES[i].length())) return true;
			if (writeBytes(Parameters.PARAM_NAMES[i])) return true;
		}
		return false;
	}

	/**
	 * Writes one frame (the header before the first). Returns true when the file has been closed,
	 * after an error or when the frame count is exhausted.
	 */
	synchronized boolean saveFrame(ScreenPanel screenPanel, Parameters param) {
		if (file == null) return true;
		if (frameNumber == 0) {
			if (writeHeader(screenPanel.theApplet)) return true;
			// The first frame must be flagged as a new system so a reader loads the atom count and
			// types.
			param.sParam.setNewSys(true);
		}
		// Frame numbers in the file start at 1, while frameNumber counts the frames already written.
		if (writeShort((short) (frameNumber + 1))) return true;
		if (writeByte((short) (param.sParam.newSys ? 1 : 0))) return true;
		param.sParam.setNewSys(false);
		if (writeShort(param.nAtom)) return true;
		if (writeByteArray(param.fParam.type, param.nAtom)) return true;
		if (writeShort(screenPanel.width)) return true;
		if (writeShort(screenPanel.getSigma())) return true;
		if (writeByte(param.sParam.wallsType)) return true;
		if (writeDouble(param.fParam.epsAB)) return true;
		if (writeDouble(param.fParam.epsBB)) return true;
		if (writeDouble(param.fParam.massB)) return true;
		if (writeDouble(param.sParam.gravity ? param.fParam.gravity : 0)) return true;
		if (writeByte((short) (param.sParam.box ? 0 : 1))) return true;
		if (writeByte((short) (param.sParam.constTemp ? 1 : 0))) return true;
		if (writeShort(screenPanel.yPiston)) return true;
		// a locked piston is written with mass 0
		if (writeDouble(param.sParam.arrestPiston ? 0 : param.piston.mass)) return true;
		for (int i = 0; i < param.nAtom; i++) {
			if (writeShort(screenPanel.x[i])) return true;
			if (writeShort(screenPanel.y[i])) return true;
			if (writeShort(toShort(param.kE[i] * Const.K_COEF))) return true;
			if (writeShort(toShort(param.pE[i] * Const.P_COEF))) return true;
		}
		for (int i = 0; i < Const.PARAM_NUMBER; i++) {
			if (saveParam[i] && writeDouble(values[i])) return true;
		}
		if (saveText) {
			if (writeShort((short) text.length())) return true;
			if (writeBytes(text)) return true;
			saveText = false;
			// Ok in Comments leaves the caption button disabled until the caption is written.
			screenPanel.theApplet.controlPanel.enableTextButton();
		} else if (writeShort((short) 0)) return true;

		frameNumber++;
		if (frameNumber == Short.MAX_VALUE) {
			closeFile();
			return true;
		}
		return false;
	}

	short toShort(double d) {
		if (d > Short.MAX_VALUE) return Short.MAX_VALUE;
		if (d < -Short.MAX_VALUE) return -Short.MAX_VALUE;
		return (short) d;
	}

	boolean writeShort(short s) {
		try {
			file.writeShort(s);
		} catch (IOException e) {
			closeFile();
			return true;
		}
		return false;
	}

	boolean writeDouble(double d) {
		try {
			file.writeDouble(d);
		} catch (IOException e) {
			closeFile();
			return true;
		}
		return false;
	}

	/**
	 * Only the low 8 bits of s are written.
	 */
	boolean writeByte(short s) {
		try {
			file.writeByte(s);
		} catch (IOException e) {
			closeFile();
			return true;
		}
		return false;
	}

	boolean writeByteArray(byte bytes[], int length) {
		try {
			file.write(bytes, 0, length);
		} catch (IOException e) {
			closeFile();
			return true;
		}
		return false;
	}

	boolean writeBytes(String s) {
		try {
			file.writeBytes(s);
		} catch (IOException e) {
			closeFile();
			return true;
		}
		return false;
	}
}
