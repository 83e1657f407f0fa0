/*
 * Checks that ReadSimulation.load refuses each faulty .smd text with one exact message naming the
 * 1-based line where reading stopped, and accepts a good file. Each case is written to a temporary
 * file and loaded into a fresh Parameters. A good load returns null and fills the system, while a
 * missing file returns some non-null message.
 */
package org.dalmevia.vmdl.smd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The .smd experiment file: a bad file is refused with the line at fault.
 */
class SimulationFileTest {

	static final String HEAD = "SMD 1\nwalls 1\ncontainer box\ngravity off 0.5\narrestPiston on\nheatBath off\n"
			+ "temperature 1.0\ndensity 0.25\npressure 1.0\nepsAB 1.0\nepsBB 1.0\nmassB 2.0\nsize 4.0 4.0\n"
			+ "piston 0.0 0.0 16.0\ndisplay 0\ngraph 0\n";
	/**
	 * The count line, then one line per particle: type, selection flag, x, y, vx, vy.
	 */
	static final String ATOMS = "atoms 2\n0 0 1.0 1.0 0.8 -0.4\n1 1 3.0 3.0 -0.6 0.9\n";

	@TempDir
	Path dir;

	@Test
	void aBadExperimentIsRefusedWithTheLineAtFault() throws Exception {
		String[][] cases = {
			{"SMD 2\n", "Line 1: This is not an SMD experiment file."},
			{HEAD.replace("walls 1", "walls 2") + ATOMS, "Line 2: 2 is not between 0 and 1."},
			{HEAD.replace("container box", "container jar") + ATOMS, "Line 3: container must be box or piston."},
			{HEAD.replace("heatBath off", "heatBath maybe") + ATOMS, "Line 6: \"maybe\" must be on or off."},
			{HEAD.replace("temperature 1.0", "temperature 9") + ATOMS, "Line 7: 9 is not between 0.01 and 4.0."},
			{HEAD.replace("massB 2.0", "massB two") + ATOMS, "Line 12: \"two\" is not a number."},
			{HEAD.replace("size 4.0 4.0", "size 4.0") + ATOMS, "Line 13: A value is missing."},
			{HEAD.replace("graph 0", "graph 0 1") + ATOMS, "Line 16: Too many values."},
			{HEAD + "colour 3\n" + ATOMS, "Line 17: Unknown key \"colour\"."},
			{HEAD, "Line 16: The particles are missing (\"atoms\")."},
			{HEAD + "atoms 3\n0 0 1.0 1.0 0.8 -0.4\n", "Line 18: Only 1 of 3 particles found."},
			{HEAD + "atoms 1\n0 0 3.8 1.0 0.8 -0.4\n", "Line 18: X must be between 0.5 and 3.5."},
			{HEAD + ATOMS + "0 0 2.0 2.0 0 0\n", "Line 20: Text after the last particle."},
			{HEAD.replace("container box", "container piston").replace("piston 0.0 0.0", "piston 3.0 0.0") + ATOMS,
				"Line 17: The piston is outside the container."},
		};
		for (String[] c : cases) {
			// The same name is overwritten for every case, and a new Parameters per load keeps
			// cases independent.
			File f = dir.resolve("bad.smd").toFile();
			Files.writeString(f.toPath(), c[0]);
			assertEquals(c[1], new ReadSimulation(new Parameters()).load(f.getPath()), c[0]);
		}
		assertNotNull(new ReadSimulation(new Parameters()).load(dir.resolve("none.smd").toString()));

		// comments and blank lines are skipped
		File f = dir.resolve("good.smd").toFile();
		Files.writeString(f.toPath(), "# an experiment\n\n" + HEAD + ATOMS.replace("atoms 2", "atoms 2  # two"));
		Parameters p = new Parameters();
		assertNull(new ReadSimulation(p).load(f.getPath()));
		assertEquals(2, p.nAtom);
		// Two particles in a 4 by 4 box give 2 / 16 = 0.125 as the current density, while the
		// file's 0.25 stays the setting.
		assertEquals(0.125, p.fParam.densityCurr);
		assertEquals(0.25, p.fParam.density, "the file's density is the target");
	}
}
