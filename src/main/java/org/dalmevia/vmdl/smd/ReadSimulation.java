package org.dalmevia.vmdl.smd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.dalmevia.vmdl.VMDLStarter;

/**
 * Reads an experiment (.smd) into Parameters. The file is text, one "key values" line each, '#'
 * starts a comment:
 * SMD 1, walls 0|1, container box|piston, gravity on|off g, arrestPiston on|off, heatBath on|off,
 * temperature T, density d, pressure P, epsAB e, epsBB e, massB m, size w h, piston y vy M,
 * display colorPart, graph n, atoms N followed by N lines "type select x y vx vy".
 * read returns false when the experiment was loaded, true otherwise: fail is then false when
 * nothing was chosen and true after an error.
 */
class ReadSimulation {
	Parameters param;
	boolean fail;
	String path;          // the file loaded last, read again by Reset Experiment
	byte colorPart;       // display mode of the file
	int graph;            // graph of the file
	int lineNumber;

	ReadSimulation(Parameters param) {
		this.param = param;
		path = null;
	}

	/**
	 * With openDialog the file is chosen, otherwise the last one is read again.
	 */
	boolean read(LJ theApplet, boolean openDialog) {
		if (openDialog) {
			File f = VMDLStarter.manager.importFile("Open Custom Experiment", ".smd", "SMD Configuration");
			if (f == null) {
				fail = false;
				return true;
			}
			return read(theApplet, f.getPath());
		}
		if (path == null) {
			fail = false;
			return true;
		}
		return read(theApplet, path);
	}

	boolean read(LJ theApplet, String path) {
		String error = load(path);
		if (error != null) {
			JOptionPane.showMessageDialog(theApplet, "The experiment cannot be read:\n" + path + "\n\n" + error, "Error", JOptionPane.ERROR_MESSAGE);
			fail = true;
			return true;
		}
		this.path = path;
		// chosen as the user does (spectrum window, trajectories), then graph titles as setColorPart sets them
		theApplet.controlPanel.cpChoice.setSelectedIndex(colorPart);
		theApplet.controlPanel.setColorPart(colorPart > 4);
		theApplet.controlPanel.colorPart = colorPart;
		if (graph >= 0 && graph < theApplet.graphPanel.graphChoice.getItemCount()) theApplet.graphPanel.graphChoice.setSelectedIndex(graph);
		fail = false;
		return false;
	}

	/**
	 * Fills param from the file. Returns null when done, else the error message.
	 */
	String load(String path) {
		BufferedReader in;
		lineNumber = 0;
		try {
			in = new BufferedReader(new FileReader(path));
		} catch (IOException e) {
			return "The file cannot be opened.";
		}
		try {
			readFile(in);
		} catch (IOException e) {
			return "Line " + lineNumber + ": " + e.getMessage();
		} catch (IllegalArgumentException e) {
			return "Line " + lineNumber + ": " + e.getMessage();
		} finally {
			try {
				in.close();
			} catch (IOException e) {}
		}
		return null;
	}

	void readFile(BufferedReader in) throws IOException {
		StringTokenizer st;
		String key;
		int i, n;
		double d;
		Parameters p = param;
		boolean atoms = false;

		st = nextLine(in);
		if (st == null || !"SMD".equals(st.nextToken()) || !"1".equals(next(st))) throw new IOException("This is not an SMD experiment file.");

		colorPart = 0;
		graph = 0;
		p.sParam.reset();
		p.fParam.reset();
		p.piston.y = 0;
		p.piston.setV(0.0);
		p.piston.setM();

		while (!atoms && (st = nextLine(in)) != null) {
			key = st.nextToken();
			if ("walls".equals(key)) {
				n = readInt(st, 0, 1);
				p.sParam.setNewWallsType((byte) n);
			} else if ("container".equals(key)) {
				key = next(st);
				if (!"box".equals(key) && !"piston".equals(key)) throw new IOException("container must be box or piston.");
				p.sParam.setNewBox("box".equals(key));
			} else if ("gravity".equals(key)) {
				p.sParam.setNewGravity(readOnOff(st));
				p.fParam.setGravity(readDouble(st, 0, 100));
			} else if ("arrestPiston".equals(key)) {
				p.sParam.setNewArrestPiston(readOnOff(st));
			} else if ("heatBath".equals(key)) {
				p.sParam.setConstTemp(readOnOff(st));
			} else if ("temperature".equals(key)) {
				p.fParam.setTemp(readDouble(st, 0.01, 4));
			} else if ("density".equals(key)) {
				p.fParam.setDensity(readDouble(st, 1e-6, 2));
			} else if ("pressure".equals(key)) {
				p.fParam.setPressure(readDouble(st, 0, 1000));
			} else if ("epsAB".equals(key)) {
				p.fParam.epsAB = (float) readDouble(st, 0, 5);
			} else if ("epsBB".equals(key)) {
				p.fParam.epsBB = (float) readDouble(st, 0, 5);
			} else if ("massB".equals(key)) {
				p.fParam.massB = (float) readDouble(st, 0.1, 10);
			} else if ("size".equals(key)) {
				p.boxSize[0] = readDouble(st, 1, 1000);
				p.boxSize[1] = readDouble(st, 1, 1000);
			} else if ("piston".equals(key)) {
				p.piston.y = readDouble(st, -1000, 1000);
				p.piston.setV(readDouble(st, -1000, 1000));
				p.fParam.setMassPiston(readDouble(st, 0.1, 1000));
				p.piston.setM();
			} else if ("display".equals(key)) {
				colorPart = (byte) readInt(st, 0, 6);
			} else if ("graph".equals(key)) {
				graph = readInt(st, 0, 100);
			} else if ("atoms".equals(key)) {
				p.nAtom = (short) readInt(st, 1, Const.MAX_NATOM);
				atoms = true;
			} else throw new IOException("Unknown key \"" + key + "\".");
			if (st.hasMoreTokens()) throw new IOException("Too many values.");
		}
		if (!atoms) throw new IOException("The particles are missing (\"atoms\").");
		if (!p.sParam.box && p.piston.y + 1.5 > p.boxSize[1]) throw new IOException("The piston is outside the container.");

		for (i = 0; i < p.nAtom; i++) {
			st = nextLine(in);
			if (st == null) throw new IOException("Only " + i + " of " + p.nAtom + " particles found.");
			p.fParam.type[i] = (byte) readInt(st, 0, 1);
			p.fParam.select[i] = readInt(st, 0, 1) == 1;
			p.r[0][i] = readDouble(st, -1e6, 1e6);
			p.r[1][i] = readDouble(st, -1e6, 1e6);
			p.v[0][i] = readDouble(st, -1e6, 1e6);
			p.v[1][i] = readDouble(st, -1e6, 1e6);
			if (st.hasMoreTokens()) throw new IOException("Too many values.");
			p.ParticleCheck(p.r[0][i], p.r[1][i], p.v[0][i], p.v[1][i], i, false);
		}
		if (nextLine(in) != null) throw new IOException("Text after the last particle.");

		p.setCounts();
		p.calcKinE();
		p.ComputeForces();
		// the container density; the file's density is the target
		d = p.nAtom / p.getVolume();
		if (Math.abs(d - p.fParam.density) < 1e-6 * d) d = p.fParam.density;
		p.fParam.setDensityCurr(d);
		p.setDensity();
		p.EvalProps(false, false, false);
		p.maxDist.setBin(0);
	}

	/**
	 * The next line that is not empty or a comment, or null at the end.
	 */
	StringTokenizer nextLine(BufferedReader in) throws IOException {
		String line;
		int k;
		while ((line = in.readLine()) != null) {
			lineNumber++;
			k = line.indexOf('#');
			if (k >= 0) line = line.substring(0, k);
			StringTokenizer st = new StringTokenizer(line);
			if (st.hasMoreTokens()) return st;
		}
		return null;
	}

	String next(StringTokenizer st) throws IOException {
		if (!st.hasMoreTokens()) throw new IOException("A value is missing.");
		return st.nextToken();
	}

	double readDouble(StringTokenizer st, double min, double max) throws IOException {
		double d;
		String s = next(st);
		try {
			d = Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new IOException("\"" + s + "\" is not a number.");
		}
		if (!(d >= min && d <= max)) throw new IOException(s + " is not between " + min + " and " + max + ".");
		return d;
	}

	int readInt(StringTokenizer st, int min, int max) throws IOException {
		int n;
		String s = next(st);
		try {
			n = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new IOException("\"" + s + "\" is not a whole number.");
		}
		if (n < min || n > max) throw new IOException(s + " is not between " + min + " and " + max + ".");
		return n;
	}

	boolean readOnOff(StringTokenizer st) throws IOException {
		String s = next(st);
		if ("on".equals(s)) return true;
		if ("off".equals(s)) return false;
		throw new IOException("\"" + s + "\" must be on or off.");
	}
}
