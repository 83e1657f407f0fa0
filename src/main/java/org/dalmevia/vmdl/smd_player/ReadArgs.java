package org.dalmevia.vmdl.smd_player;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads the list of preset movies, one "category|title|path" line each. Empty lines and lines
 * starting with '#' are skipped.
 */
class ReadArgs {

	/**
	 * Returns the preset lines, or an empty array when the file is missing or unreadable.
	 */
	String[] getArgs(String path) {
		Vector<String> lines = new Vector<String>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				lines.addElement(line);
			}
			in.close();
		} catch (IOException e) {
		}
		String[] args = new String[lines.size()];
		lines.copyInto(args);
		return args;
	}
}
