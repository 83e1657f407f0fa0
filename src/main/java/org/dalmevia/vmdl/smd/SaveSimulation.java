/*
 * Lets the user pick a target file through the shared file manager, adds the extension when
 * missing and asks before replacing a nonempty file. It then writes the current Parameters as
 * keyword lines followed by one row per atom. save drives the dialogs and hands the file to write,
 * whose true result means failure and brings up an error dialog.
 */
package org.dalmevia.vmdl.smd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

import org.dalmevia.vmdl.VMDLStarter;

/**
 * Saves the experiment as a .smd text file in the format ReadSimulation reads.
 */
class SaveSimulation {
	Parameters param;

	SaveSimulation(Parameters param) {
		this.param = param;
	}

	void save(LJ theApplet) {
		File f = VMDLStarter.manager.saveAs(".smd", "SMD Experiment", theApplet);
		// A null file means the dialog was cancelled, so nothing is written.
		if (f == null) return;
		String path = f.getPath();
		// The extension is added only when ".smd" appears nowhere in the path.
		if (path.indexOf(".smd") == -1) f = new File(path + ".smd");
		if (f.exists() && f.length() > 0) {
			Object[] options = {"Yes", "No"};
			int choice = JOptionPane.showOptionDialog(theApplet, path + "\n" + "This file already exists." + "\n\n" + "Replace existing file?" + "\n", "Save Experiment", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
			// Index 0 is Yes; choosing No or closing the dialog, which returns -1, abandons the
			// save.
			if (choice != 0) return;
		}
		// The colour display part and the selected graph index are saved along with the simulation
		// state.
		if (write(f, theApplet.controlPanel.colorPart, theApplet.graphPanel.graphChoice.getSelectedIndex())) {
			JOptionPane.showMessageDialog(theApplet, "The experiment cannot be saved:\n" + f.getPath(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns true when the file could not be written.
	 */
	boolean write(File f, byte colorPart, int graph) {
		Parameters p = param;
		PrintWriter out;
		try {
			out = new PrintWriter(new FileWriter(f));
		} catch (IOException e) {
			return true;
		}
		out.println("SMD 1");
		out.println("walls " + p.sParam.wallsType);
		out.println("container " + (p.sParam.box ? "box" : "piston"));
		// The gravity value is written even when the flag is off.
		out.println("gravity " + onOff(p.sParam.gravity) + " " + p.fParam.gravity);
		out.println("arrestPiston " + onOff(p.sParam.arrestPiston));
		out.println("heatBath " + onOff(p.sParam.constTemp));
		out.println("temperature " + p.fParam.temperature);
		out.println("density " + p.fParam.density);
		out.println("pressure " + p.fParam.pressure);
		out.println("epsAB " + p.fParam.epsAB);
		out.println("epsBB " + p.fParam.epsBB);
		out.println("massB " + p.fParam.massB);
		out.println("size " + p.boxSize[0] + " " + p.boxSize[1]);
		out.println("piston " + p.piston.y + " " + p.piston.v + " " + p.fParam.massPiston);
		out.println("display " + colorPart);
		out.println("graph " + graph);
		out.println("atoms " + p.nAtom);
		out.println("# type select x y vx vy");
		// Columns follow the comment line above: type, selection as 1 or 0, then x and y from r
		// and vx and vy from v.
		for (int i = 0; i < p.nAtom; i++) {
			out.println(p.fParam.type[i] + " " + (p.fParam.select[i] ? 1 : 0) + " " + p.r[0][i] + " " + p.r[1][i] + " " + p.v[0][i] + " " + p.v[1][i]);
		}
		// PrintWriter records I/O errors instead of throwing, so checkError after close reports
		// whether any write or the close failed.
		out.close();
		return out.checkError();
	}

	String onOff(boolean b) {
		return b ? "on" : "off";
	}
}
