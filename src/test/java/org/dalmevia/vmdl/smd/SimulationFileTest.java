package org.dalmevia.vmdl.smd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The .smd experiment file: SaveSimulation writes what ReadSimulation reads back, and a bad file
 * is refused with the line at fault.
 */
class SimulationFileTest {

	static final String HEAD = "SMD 1\nwalls 1\ncontainer box\ngravity off 0.5\narrestPiston on\nheatBath off\n"
			+ "temperature 1.0\ndensity 0.25\npressure 1.0\nepsAB 1.0\nepsBB 1.0\nmassB 2.0\nsize 4.0 4.0\n"
			+ "piston 0.0 0.0 16.0\ndisplay 0\ngraph 0\n";
	static final String ATOMS = "atoms 2\n0 0 1.0 1.0 0.8 -0.4\n1 1 3.0 3.0 -0.6 0.9\n";

	@TempDir
	Path dir;

	@Test
	void aSavedExperimentReadsBackToTheSameSystem() throws Exception {
		Parameters p = new Parameters();
		p.sParam.setNewWallsType((byte) 0);
		p.setBox();
		p.changeBoxWithPiston(1);
		p.sParam.setArrestPiston();
		p.sParam.setGravity();
		p.sParam.setConstTemp(true);
		p.fParam.setGravity(0.25);
		p.fParam.setTemp(1.5);
		p.fParam.setPressure(2.5);
		p.fParam.setMassPiston(9);
		p.piston.setV(-0.5);
		p.fParam.epsAB = 0.5f;
		p.fParam.epsBB = 2.5f;
		double c = 250 / p.boxSize[1];
		int x = (int) (p.r[0][20] * c), y = (int) (p.r[1][20] * c);
		p.sParam.setEdit(1);
		assertTrue(p.editSystem(x, y, (short) 9, c, c));
		p.sParam.setEdit(5);
		assertTrue(p.editSystem(x, y, (short) 9, c, c));
		p.changeMassB(3.5f);
		for (int s = 0; s < 50; s++) {
			p.ComputeForces();
			p.LeapfrogStep();
			p.ApplyBoundaryCond();
			p.EvalProps(true, false, false);
		}

		File f = dir.resolve("saved.smd").toFile();
		assertFalse(new SaveSimulation(p).write(f, (byte) 5, 3));

		Parameters q = new Parameters();
		ReadSimulation read = new ReadSimulation(q);
		assertNull(read.load(f.getPath()));
		assertEquals(5, read.colorPart);
		assertEquals(3, read.graph);
		assertEquals(0, q.sParam.wallsType);
		assertFalse(q.sParam.box);
		assertFalse(q.sParam.arrestPiston);
		assertTrue(q.sParam.gravity);
		assertTrue(q.sParam.constTemp);
		assertEquals(0.25, q.fParam.gravity);
		assertEquals(1.5, q.fParam.temperature);
		assertEquals(2.5, q.fParam.pressure);
		assertEquals(p.fParam.density, q.fParam.density);
		assertEquals(0.5f, q.fParam.epsAB);
		assertEquals(2.5f, q.fParam.epsBB);
		assertEquals(3.5f, q.fParam.massB);
		assertEquals(9, q.piston.mass);
		assertEquals(p.piston.y, q.piston.y);
		assertEquals(p.piston.v, q.piston.v);
		assertEquals(p.boxSize[0], q.boxSize[0]);
		assertEquals(p.boxSize[1], q.boxSize[1]);
		assertEquals(144, q.nAtom);
		assertEquals(p.nAtomB, q.nAtomB);
		assertEquals(1, q.nAtomB);
		assertEquals(1, q.fParam.selectCount);
		for (int i = 0; i < p.nAtom; i++) {
			assertEquals(p.fParam.type[i], q.fParam.type[i]);
			assertEquals(p.fParam.select[i], q.fParam.select[i]);
			for (int k = 0; k < 2; k++) {
				assertEquals(p.r[k][i], q.r[k][i]);
				assertEquals(p.v[k][i], q.v[k][i]);
			}
		}
		// the same forces, so the same run from here
		q.ComputeForces();
		p.ComputeForces();
		assertEquals(p.pE[17], q.pE[17], 1e-12);
	}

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
			{HEAD + "atoms 201\n", "Line 17: 201 is not between 1 and 200."},
			{HEAD + "atoms 3\n0 0 1.0 1.0 0.8 -0.4\n", "Line 18: Only 1 of 3 particles found."},
			{HEAD + "atoms 1\n2 0 1.0 1.0 0.8 -0.4\n", "Line 18: 2 is not between 0 and 1."},
			{HEAD + "atoms 1\n0 0 3.8 1.0 0.8 -0.4\n", "Line 18: X must be between 0.5 and 3.5."},
			{HEAD + ATOMS + "0 0 2.0 2.0 0 0\n", "Line 20: Text after the last particle."},
			{HEAD.replace("container box", "container piston").replace("piston 0.0 0.0", "piston 3.0 0.0") + ATOMS,
				"Line 17: The piston is outside the container."},
		};
		for (String[] c : cases) {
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
		assertEquals(0.125, p.fParam.densityCurr);
		assertEquals(0.25, p.fParam.density, "the file's density is the target");
	}
}
