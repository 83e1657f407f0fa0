/*
 * Whole simulations run end to end here: each test builds a system description as text, writes it
 * into a temporary directory, reads it through ReadSystem into fresh objects and hands those same
 * objects to MolecularDinamics, whose initTable then accepts or refuses the start. The helpers
 * read, start and screen fix the order the tests follow: read, then initTable, then SingleStep
 * calls, then update and a parameter refresh before any value is taken from param.data. The checks
 * cover conserved total energy, hard cores and bond lengths, reactions that retype atoms, the
 * thermostat, the averaging window and round trips through SaveTextFile, SaveMovie with ReadMovie,
 * and SaveData. The movie tests also alter the written bytes, adding a tail or cutting the file
 * short, to test how ReadMovie seeks.
 */
package org.dalmevia.vmdl.universal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The simulation as Simulation joins it: ReadSystem fills the objects, MolecularDinamics runs them,
 * and SaveTextFile, SaveMovie and SaveData write what it computes.
 */
class SimulationTest {

	/**
	 * JUnit gives each test its own empty directory, so the fixed file names used below never
	 * collide between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Two types with equal numbers, a non-elastic 1-1 collision, a linked 2-2 pair and a reaction
	 * turning a 1-1 pair into 2-2; captureReactsAndBreakingReverts shows a capture retypes both
	 * atoms to 2 and a break returns them to 1.
	 */
	static final String DIMER_TYPES =
		"C.TYPES OF ATOMS\n1 1.0 8.0 9.0\n\"A\"\n2 1.0 8.0 9.0\n\"B\"\n"
		+ "D.NON-ELASTIC COLLISIONS\n1 1 16.0 18.0 -4.0\n"
		+ "F.LINKED PAIRS\n2 2 16.0 18.0 4.0\n"
		+ "G.REACTIONS\n1 1 2 2\n";

	/** n atoms of type 1 on a grid, with fixed pseudo-random velocities. */
	static String gas(int n, int dim, String types, String params) {
		// Sections are appended in the order A, B, then the caller's type sections, H and K, which
		// every other text in this class follows as well.
		StringBuilder s = new StringBuilder("A.SYSTEM SIZE\n");
		s.append(dim == 3 ? "120.0 120.0 120.0\n" : "200.0 200.0\n");
		s.append("B.NUMBER OF ATOMS\n").append(n).append('\n').append(types).append("H.LIST OF ATOMS\n");
		// 3D fills a 5 by 5 grid per layer with spacing 24, 2D an 8 by 8 grid with spacing 25; in
		// 2D atom 13 lands at x = 5 + 25·5 = 130, y = 5 + 25·1 = 30, and 40 atoms reach y = 105
		// inside the 200 box.
		int row = dim == 3 ? 5 : 8;
		double step = dim == 3 ? 24.0 : 25.0;
		for (int i = 0; i < n; i++) {
			double x = 5 + step * (i % row), y = 5 + step * ((i / row) % row), z = dim == 3 ? 5 + step * (i / (row * row)) : 0;
			// Velocities come from sin and cos of the index, amplitude 3, so every run starts from
			// the same state without a random generator.
			double vx = Math.sin(i * 1.7) * 3, vy = Math.cos(i * 2.3) * 3, vz = dim == 3 ? Math.sin(i * 0.9) * 3 : 0;
			// Each atom row is a 1-based id, type 1, then x y z and vx vy vz.
			s.append(i + 1).append(" 1 ").append(x).append(' ').append(y).append(' ').append(z).append(' ')
				.append(vx).append(' ').append(vy).append(' ').append(vz).append('\n');
		}
		return s.append("K.LIST OF PARAMETERS\n").append(params).toString();
	}

	static String dimerGas(int n) {
		// Parameter list for the dimer gas; the tests read it through fastIndex 0 for temperature,
		// 3 for the type-2 count and 5 for total energy.
		return gas(n, 2, DIMER_TYPES, "Temperature\nPressure\nTotal Energy\nNo. of type 1\nNo. of type 2\n");
	}

	File write(String name, String text) throws Exception {
		File f = dir.resolve(name).toFile();
		Files.writeString(f.toPath(), text);
		return f;
	}

	/**
	 * The same objects go to the reader and to the engine, so the engine sees exactly what
	 * ReadSystem filled; openFile and readFile return false on success.
	 */
	static MolecularDinamics read(File f) throws Exception {
		Atoms atoms = new Atoms();
		SystemInformation sysInf = new SystemInformation();
		CollisionData collData = new CollisionData();
		CollisionTypes collTypes = new CollisionTypes();
		Reaction reaction = new Reaction();
		Parameters param = new Parameters();
		ReadSystem rs = new ReadSystem(atoms, sysInf, collData, collTypes, new Colors(), reaction, param);
		assertFalse(rs.openFile(f.getName(), f.getParent()));
		assertFalse(rs.readFile(null));
		return new MolecularDinamics(null, atoms, sysInf, collData, collTypes, reaction, param);
	}

	/**
	 * initTable returns false when it accepts the starting state; start makes that a precondition
	 * of every test using it.
	 */
	MolecularDinamics start(String text) throws Exception {
		MolecularDinamics md = read(write("s.umd", text));
		assertFalse(md.initTable());
		return md;
	}

	/**
	 * update must come before updateScreenParam, and the value is taken from row 0 at the column
	 * fastIndex gives for the parameter id.
	 */
	static double screen(MolecularDinamics md, int id) {
		md.update();
		md.updateScreenParam();
		return md.param.data[0][md.param.fastIndex[id]];
	}

	/**
	 * Checks every pair once: bonded pairs against the bond collision table, others against the
	 * external one, each with a relative slack of 1e-6 for contact rounding.
	 */
	static void assertNoOverlap(MolecularDinamics md) {
		md.update();
		for (int i = 0; i < md.nAtom; i++)
			for (int j = 0; j < i; j++) {
				// minImage leaves the pair's separation in md.dr, which dot then squares.
				md.minImage(i, j);
				boolean bonded = md.atoms.bond.isFriend(true, i, j);
				int c = bonded ? md.collTypes.bondColl[md.atoms.type[i]][md.atoms.type[j]]
					: md.collTypes.extColl[md.atoms.type[i]][md.atoms.type[j]];
				double rr = MolecularDinamics.dot(md.dr, md.dr);
				// The entry IL past c is the inner bound: no pair may sit closer than it.
				assertTrue(rr > md.collData.distanceSq[c + md.IL] * (1 - 1e-6), i + "-" + j + " overlap");
				if (bonded)
					assertTrue(rr < md.collData.distanceSq[c] * (1 + 1e-6), i + "-" + j + " bond too long");
			}
	}

	@Test
	void eventsKeepTotalEnergyAndTheHardCores() throws Exception {
		MolecularDinamics md = start(dimerGas(40));
		double e0 = screen(md, 5);
		boolean reacted = false;
		for (int s = 0; s < 40000; s++) {
			md.SingleStep();
			// OR-ed every step so a reaction in any step counts, not only one in the last step.
			reacted |= md.atoms.newTypes;
		}
		assertTrue(md.time.time > 100, "time runs");
		assertTrue(reacted, "dimers formed");
		// Total energy must hold to a relative 1e-9 over 40000 event steps with reactions.
		assertEquals(e0, screen(md, 5), 1e-9 * Math.abs(e0));
		assertNoOverlap(md);

		// A 3D gas of 60 atoms of one type and no reactions; 60 atoms fill two full 25-atom layers
		// and part of a third.
		MolecularDinamics md3 = start(gas(60, 3, "C.TYPES OF ATOMS\n1 1.0 5.0 5.5\n", "Temperature\nTotal Energy\n"));
		double e3 = screen(md3, 5);
		for (int s = 0; s < 20000; s++)
			md3.SingleStep();
		assertEquals(e3, screen(md3, 5), 1e-9 * e3);
		assertNoOverlap(md3);
		// The 3D view's coordinates must equal the atoms' positions after screen has run update.
		for (int k = 0; k < 3; k++)
			assertEquals(md3.atoms.r[k][7], md3.atoms.rCoord.coord[k][7], 1e-9, "3D view follows the atoms");
	}

	@Test
	void captureReactsAndBreakingReverts() throws Exception {
		// Atoms 1 and 2 approach head-on at speeds 1 and -1 from 30 apart; atom 3 rests far away
		// so only the first pair can meet.
		String text = "A.SYSTEM SIZE\n200.0 200.0\nB.NUMBER OF ATOMS\n3\n" + DIMER_TYPES
			+ "H.LIST OF ATOMS\n1 1 50.0 100.0 0.0 1.0 0.0 0.0\n2 1 80.0 100.0 0.0 -1.0 0.0 0.0\n"
			+ "3 1 150.0 20.0 0.0 0.0 0.0 0.0\nK.LIST OF PARAMETERS\nTotal Energy\nNo. of type 2\n";
		MolecularDinamics md = start(text);
		double e0 = screen(md, 5);
		int s = 0;
		// The step counter s is shared: capture gets up to 1000 steps and the break the rest of
		// 2000.
		while (!md.atoms.bond.isFriend(true, 0, 1) && s++ < 1000)
			md.SingleStep();
		assertArrayEquals(new short[] {2, 2, 1}, md.atoms.type);
		assertEquals(2.0, screen(md, 3));
		// Kinetic energy before capture is 2·½·1·1 = 1; after it the test expects 1 + 4 = 5.
		assertEquals(2 * 0.5 + 4.0, md.param.getKinECurr(), 1e-12);
		assertEquals(e0, screen(md, 5), 1e-12);
		// Runs until the bond between atoms 0 and 1 breaks.
		while (md.atoms.bond.isFriend(true, 0, 1) && s++ < 2000)
			md.SingleStep();
		assertArrayEquals(new short[] {1, 1, 1}, md.atoms.type);
		assertEquals(0.0, screen(md, 3));
		// After the break kinetic energy is back to 1, and the next line checks total energy is
		// unchanged to 1e-12.
		assertEquals(1.0, md.param.getKinECurr(), 1e-12);
		assertEquals(e0, screen(md, 5), 1e-12);
	}

	@Test
	void changeCorrCoefSetsTheTemperatureAndRefusesZero() throws Exception {
		MolecularDinamics md = start(dimerGas(30));
		// Column 0 of row 0 is the starting temperature, read here without a refresh since
		// initTable has just run.
		double t0 = md.param.data[0][0];
		md.changeCorrCoef(3 * t0);
		assertEquals(3 * t0, screen(md, 0), 1e-9 * t0);
		double c = md.corrCoef;
		// A zero target is ignored, leaving corrCoef unchanged.
		md.changeCorrCoef(0);
		assertEquals(c, md.corrCoef);
		// After rescaling the velocities the run must still keep hard cores and bond lengths.
		for (int s = 0; s < 5000; s++)
			md.SingleStep();
		assertNoOverlap(md);
	}

	@Test
	void aSystemAtRestLetsTheTimeRunAndKeepsItsTemperature() throws Exception {
		// Three atoms at rest and far apart, so no collision can occur.
		String rest = "A.SYSTEM SIZE\n200.0 200.0\nB.NUMBER OF ATOMS\n3\nC.TYPES OF ATOMS\n1 1.0 5.0 5.5\nH.LIST OF ATOMS\n"
			+ "1 1 50.0 50.0 0.0 0.0 0.0 0.0\n2 1 100.0 50.0 0.0 0.0 0.0 0.0\n3 1 150.0 50.0 0.0 0.0 0.0 0.0\n";
		MolecularDinamics md = start(rest);
		// With zero temperature there is nothing to rescale, and corrCoef stays 1.0.
		md.changeCorrCoef(5.0);
		assertEquals(1.0, md.corrCoef);
		md.SingleStep();
		md.SingleStep();
		// Two steps with no events advance the time by 2.0 in total, so time still runs when
		// nothing moves.
		assertEquals(2.0, md.time.time, 1e-12);
		assertEquals(0.0, screen(md, 0));
	}

	/**
	 * The true velocity is v times corrCoef (the saved-file test checks the same scaling); only x
	 * and y are summed.
	 */
	static double[] momentum(MolecularDinamics md) {
		double[] p = new double[2];
		for (int i = 0; i < md.nAtom; i++)
			for (int k = 0; k < 2; k++)
				p[k] += md.corrCoef * md.atoms.mass[i] * md.atoms.v[k][i];
		return p;
	}

	@Test
	void heatBathHoldsTheThermalTemperatureAndKeepsTheMomentum() throws Exception {
		MolecularDinamics md = start(dimerGas(40));
		double[] p0 = momentum(md);
		// The bath target is twice the starting temperature.
		double limit = 2 * md.param.data[0][0];
		md.thermostate.setLimitTemp(limit);
		md.thermostate.setThermostateOn(true);
		// bonds form and break under the bath; the check comes just after the bath acted
		int broken = 0;
		// Stops only after at least three bonds broke and thermoTime is no longer positive, capped
		// at 100000 steps.
		for (int s = 0; s < 100000 && (broken < 3 || md.thermoTime > 0); s++) {
			int free = md.atoms.bond.freeCount;
			md.SingleStep();
			// A rise in freeCount across one step means a bond broke.
			if (md.atoms.bond.freeCount > free)
				broken++;
		}
		assertTrue(broken >= 3);
		double[] p = momentum(md);
		assertArrayEquals(p0, p, 1e-9);
		// without the drift's kinetic energy (all masses 1, 2D)
		assertEquals(limit, screen(md, 0) - (p[0] * p[0] + p[1] * p[1]) / (2 * 40) / 40, 1e-9 * limit);
		assertNoOverlap(md);
	}

	@Test
	void averagingWindowKeepsTheConservedTotalEnergyAndTheDensities() throws Exception {
		// Parameter ids 5, 6 and 7 here are total energy, mass density and density.
		MolecularDinamics md = start(gas(40, 2, DIMER_TYPES, "Temperature\nTotal Energy\nMass Density\nDensity\n"));
		double e0 = screen(md, 5);
		for (int s = 0; s < 10000; s++)
			md.SingleStep();
		// The window opens only after 10000 steps, so the averages cover the second run alone.
		md.resetAvgWindow();
		double t = md.time.time;
		for (int s = 0; s < 10000; s++)
			md.SingleStep();
		md.update();
		md.updateAvgWindowParam();
		// Row 3 holds the window averages; deltaTimeSum[3] must equal the time elapsed since the
		// reset.
		assertEquals(md.time.time - t, md.time.deltaTimeSum[3], 1e-9 * t);
		assertEquals(e0, md.param.data[3][md.param.fastIndex[5]], 1e-6 * Math.abs(e0));
		// 40 atoms over 200·200 = 40000 gives 0.001, and with every mass 1 the mass density is the
		// same.
		assertEquals(40 / 200.0 / 200.0, md.param.data[3][md.param.fastIndex[6]]);
		assertEquals(40 / 200.0 / 200.0, md.param.data[3][md.param.fastIndex[7]]);
	}

	@Test
	void savedTextFileReadsBackToTheSameSystem() throws Exception {
		MolecularDinamics md = start(dimerGas(40));
		// Doubling the temperature speeds up collisions, so a dimer forms sooner.
		md.changeCorrCoef(2 * md.param.data[0][0]);
		// freeCount starts at 5 per atom, 200 for 40 atoms, and drops when a bond forms.
		for (int s = 0; s < 100000 && md.atoms.bond.freeCount == 5 * md.nAtom; s++)
			md.SingleStep();
		assertTrue(md.atoms.bond.freeCount < 5 * md.nAtom, "a dimer exists");
		md.update();
		File f = dir.resolve("saved.umd").toFile();
		SaveTextFile save = new SaveTextFile();
		// The test opens the file itself and assigns it, as writeFile expects an open file.
		save.file = new RandomAccessFile(f, "rw");
		save.writeFile(md);
		save.closeFile();

		MolecularDinamics back = read(f);
		assertFalse(back.initTable());
		assertArrayEquals(md.atoms.type, back.atoms.type);
		for (int i = 0; i < md.nAtom; i++)
			for (int k = 0; k < 2; k++) {
				assertEquals(md.atoms.r[k][i], back.atoms.r[k][i], 1e-9);
				// The file stores velocities already multiplied by corrCoef.
				assertEquals(md.atoms.v[k][i] * md.corrCoef, back.atoms.v[k][i], 1e-9);
			}
		for (int i = 0; i < md.nAtom; i++)
			for (int j = 0; j < i; j++)
				assertEquals(md.atoms.bond.isFriend(true, i, j), back.atoms.bond.isFriend(true, i, j));
		// the linked pair with default distances keeps its breaking energy, and so the reverse reaction
		int bc = back.collTypes.bondColl[2][2];
		assertEquals(-4.0, back.collData.energy[bc]);
		assertTrue(back.reaction.isReverse(back.collTypes.extColl[2][2]));
		// Both systems must show the same temperature after a refresh.
		assertEquals(screen(md, 0), screen(back, 0), 1e-9);
	}

	@Test
	void savedMovieReadsBackWithReadMovie() throws Exception {
		MolecularDinamics md = start(dimerGas(40));
		File f = dir.resolve("m.umv").toFile();
		SaveMovie movie = new SaveMovie();
		// Frames every 2.0 time units, with the same parameters as the simulation.
		movie.setMovieParam(2.0, md.param.paramIndex, md.param.paramVar, md.param.paramNumber, true, true);
		movie.file = new RandomAccessFile(f, "rw");
		assertFalse(movie.writeHeader(md.sysInf.size, md.atoms, md.param));
		// resetMovie restarts movieUpdateTime, so the first frame waits a full interval.
		md.resetMovie();
		double[][] last = new double[2][];
		double[] lastT = new double[1];
		while (movie.frameNumber < 4) {
			md.SingleStep();
			// A frame is written only once movieUpdateTime reaches the movie's step.
			if (md.time.movieUpdateTime >= movie.timeStep) {
				md.update();
				md.updateMovieParam(movie.timeStep);
				assertFalse(movie.writeFrame(md.atoms, md.param));
				// Copies are needed because later steps overwrite the position arrays in place.
				last[0] = md.atoms.r[0].clone();
				last[1] = md.atoms.r[1].clone();
				lastT[0] = md.param.data[1][0];
			}
		}
		movie.closeFile();

		ReadMovie rm = new ReadMovie();
		assertFalse(rm.openFile(f.getName(), f.getParent()));
		SimpleAtoms atoms = new SimpleAtoms();
		GraphParameters gp = new GraphParameters();
		// readHeader returns the dimension, 2 here.
		assertEquals(2, rm.readHeader(atoms, new double[3], new Colors(), gp));
		assertEquals(4, rm.maxFrameNumber);
		assertEquals(2.0, gp.deltaT);
		for (int fr = 0; fr < 4; fr++)
			rm.readFrame(false, false);
		for (int i = 0; i < 40; i++) {
			// The tolerance is one part in 65536 of the box side 200, about 0.0031, per
			// coordinate.
			assertEquals(last[0][i], atoms.r[0][i], 200.0 / 65536 + 1e-9);
			assertEquals(last[1][i], atoms.r[1][i], 200.0 / 65536 + 1e-9);
		}
		// The last graph entry must equal the temperature written with the last frame.
		assertEquals(lastT[0], gp.data[0][gp.stepCount - 1], 1e-9);
		rm.closeFile();
	}

	@Test
	void savedDataHasOneRowPerInterval() throws Exception {
		MolecularDinamics md = start(dimerGas(40));
		File f = dir.resolve("d.txt").toFile();
		SaveData data = new SaveData();
		data.setParam(2.0, md.param.paramIndex, md.param.paramVar, md.param.paramNumber);
		data.file = new RandomAccessFile(f, "rw");
		// resetFile restarts dataFileUpdateTime, so rows fall at 2, 4, 6 and so on.
		md.resetFile();
		int rows = 0;
		while (rows < 5) {
			md.SingleStep();
			if (md.time.dataFileUpdateTime >= data.timeStep) {
				md.updateFileParam(data.timeStep);
				assertFalse(data.save(md.param, md.time.dataFileUpdateTimeSum));
				rows++;
			}
		}
		data.closeFile();
		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals(5, lines.size());
		for (int r = 0; r < 5; r++) {
			String[] cols = lines.get(r).split("\t");
			// Column 0 is the cumulative time: 2.0 for the first row, 10.0 for the fifth.
			assertEquals(2.0 * (r + 1), Double.parseDouble(cols[0]), 1e-9);
			// One column per parameter plus time; the dimer gas has 5 parameters, so 6 columns.
			assertEquals(md.param.paramNumber + 1, cols.length);
		}
	}

	@Test
	void initTableRefusesBadStartingStates() throws Exception {
		String two = "A.SYSTEM SIZE\n200.0 200.0\nB.NUMBER OF ATOMS\n2\nC.TYPES OF ATOMS\n1 1.0 5.0 5.5\n"
			+ "H.LIST OF ATOMS\n1 1 50.0 50.0 0.0 1.0 0.0 0.0\n2 1 100.0 50.0 0.0 1.0 0.0 0.0\n";
		assertTrue(read(write("two.umd", two)).initTable());
		// A third atom 5 from the first makes the start refused.
		String overlap = two.replace("B.NUMBER OF ATOMS\n2", "B.NUMBER OF ATOMS\n3")
			+ "3 1 55.0 50.0 0.0 0.0 0.0 0.0\n";
		assertTrue(read(write("overlap.umd", overlap)).initTable());
		// A bond is listed between atoms 1 and 2, which sit 50 apart.
		String longBond = two.replace("B.NUMBER OF ATOMS\n2", "B.NUMBER OF ATOMS\n3")
			+ "3 1 150.0 150.0 0.0 0.0 0.0 0.0\nI.LIST OF BONDS\n1 2\n";
		assertTrue(read(write("long.umd", longBond)).initTable());
		// a coordinate on the far wall belongs to the first cell
		String wall = overlap.replace("3 1 55.0 50.0", "3 1 200.0 50.0");
		// The wall coordinate is accepted and becomes 0.0, as the next lines check.
		MolecularDinamics md = read(write("wall.umd", wall));
		assertFalse(md.initTable());
		assertEquals(0.0, md.atoms.r[0][2]);
	}

	@Test
	void readErrorsOfABadUmd() throws Exception {
		String good = "A.SYSTEM SIZE\n200.0 200.0\nB.NUMBER OF ATOMS\n3\nC.TYPES OF ATOMS\n1 1.0 5.0 5.5\n2 2.0 5.0 5.5\n"
			+ "D.NON-ELASTIC COLLISIONS\n1 1 10.0 11.0 -2.0\nG.REACTIONS\n1 1 1 1\nH.LIST OF ATOMS\n"
			+ "1 1 50.0 50.0 0.0 1.0 0.0 0.0\n2 1 100.0 50.0 0.0 1.0 0.0 0.0\n3 1 150.0 50.0 0.0 1.0 0.0 0.0\n";
		// Each pair is the bad text and a fragment its error message must contain.
		String[][] errors = {
			{"3 1 250.0 50.0", "line 15 in the List of Atoms section:<br>invalid atom position"},
			{"3 7 150.0 50.0", "line 15 in the List of Atoms section:<br>invalid atom type"},
			{"1 1 10.0 11.0 -2.0 3.0", "line 9 in the Non-Elastic Collision section:<br>more than 5 values"},
			{"1 1 2 2", "line 11 in the Reactions section:<br>incorrect reaction"},
			{"1 1.0 5.0", "line 6 in the Types of Atoms section:<br>< 4 terms"},
		};
		// Entry k is the good line that errors[k][0] replaces, so both arrays must stay aligned.
		String[] replaced = {"3 1 150.0 50.0", "3 1 150.0 50.0", "1 1 10.0 11.0 -2.0", "1 1 1 1", "1 1.0 5.0 5.5"};
		for (int k = 0; k < errors.length; k++) {
			File f = write("bad" + k + ".umd", good.replace(replaced[k], errors[k][0]));
			ReadFileException e = assertThrows(ReadFileException.class, () -> read(f));
			assertTrue(e.getErrorText().contains(errors[k][1]), e.getErrorText());
		}
		// these end the reading with a failure but without a message
		for (String bad : new String[] {good.substring(0, good.indexOf("H.LIST")), good.replace("3 1 150.0", "5 1 150.0")}) {
			ReadSystem rs = new ReadSystem(new Atoms(), new SystemInformation(), new CollisionData(),
				new CollisionTypes(), new Colors(), new Reaction(), new Parameters());
			File f = write("fail.umd", bad);
			assertFalse(rs.openFile(f.getName(), f.getParent()));
			// readFile returns true here rather than throwing.
			assertTrue(rs.readFile(null));
		}
	}

	@Test
	void aMovieClosedWhileSavingOrFullStopsWithoutLosingItsFrames() throws Exception {
		MolecularDinamics md = start(dimerGas(40));
		File f = dir.resolve("stop.umv").toFile();
		SaveMovie movie = new SaveMovie();
		movie.setMovieParam(1.0, md.param.paramIndex, md.param.paramVar, md.param.paramNumber, true, true);
		movie.file = new RandomAccessFile(f, "rw");
		assertFalse(movie.writeHeader(md.sysInf.size, md.atoms, md.param));
		assertFalse(movie.writeFrame(md.atoms, md.param));
		// the frame count is a short: a full movie refuses further frames
		movie.frameNumber = Short.MAX_VALUE;
		assertTrue(movie.writeFrame(md.atoms, md.param));
		// The count is set back to 1 so closing leaves one frame on record, as checked below.
		movie.frameNumber = 1;
		// "Do Not Save Movie" closes the file while the simulation thread still saves frames
		movie.closeFile();
		// A write after close is refused, and closing a second time is allowed.
		assertTrue(movie.writeFrame(md.atoms, md.param));
		movie.closeFile();
		ReadMovie rm = new ReadMovie();
		assertFalse(rm.openFile(f.getName(), f.getParent()));
		assertEquals(2, rm.readHeader(new SimpleAtoms(), new double[3], new Colors(), new GraphParameters()));
		assertEquals(1, rm.maxFrameNumber);
		rm.closeFile();
	}

	@Test
	void aOneAtomSystemIn3DIsRefusedAsTooSmall() throws Exception {
		MolecularDinamics md = read(write("one.umd", gas(1, 3, "C.TYPES OF ATOMS\n1 1.0 5.0 5.5\n", "Temperature\n")));
		// initTable refuses a single 3D atom.
		assertTrue(md.initTable());
	}

	/**
	 * Writes frames of md through SaveMovie: each frame moves the atoms by 1 in x, atom 0 turns
	 * type 2 in frame change (0-based), tail bytes follow frame 0, and the file ends after frame
	 * cutAfter if that is not -1.
	 */
	File movie(MolecularDinamics md, int frames, int change, int tail, int cutAfter) throws Exception {
		File f = dir.resolve("t.umv").toFile();
		SaveMovie movie = new SaveMovie();
		movie.setMovieParam(1.0, md.param.paramIndex, md.param.paramVar, md.param.paramNumber, true, true);
		movie.file = new RandomAccessFile(f, "rw");
		assertFalse(movie.writeHeader(md.sysInf.size, md.atoms, md.param));
		long cut = 0;
		for (int fr = 0; fr < frames; fr++) {
			// The type change is flagged through setNewTypes so the frame records it.
			if (fr == change) {
				md.atoms.type[0] = 2;
				md.atoms.setNewTypes(true);
			}
			// Every atom moves by 1 in x, so frame fr (1-based) has atom 0 at x0 + fr.
			for (int i = 0; i < md.nAtom; i++)
				md.atoms.r[0][i] += 1;
			assertFalse(movie.writeFrame(md.atoms, md.param));
			if (fr == 0 && tail > 0) {
				// The frame's last two bytes are overwritten by tail as a short, then tail zero
				// bytes follow.
				movie.file.seek(movie.file.getFilePointer() - 2);
				movie.file.writeShort(tail);
				movie.file.write(new byte[tail]);
			}
			// cutAfter of -1 never matches, leaving cut at 0 so no truncation happens.
			if (fr == cutAfter)
				cut = movie.file.getFilePointer();
		}
		movie.closeFile();
		if (cut > 0)
			try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
				// Truncation happens after closeFile, so whatever closeFile writes is cut off too.
				r.setLength(cut);
			}
		return f;
	}

	static ReadMovie open(File f, SimpleAtoms atoms) {
		ReadMovie rm = new ReadMovie();
		assertFalse(rm.openFile(f.getName(), f.getParent()));
		assertTrue(rm.readHeader(atoms, new double[3], new Colors(), new GraphParameters()) > 0);
		return rm;
	}

	/** Frame fr (1-based) shows atom 0 at x0 + fr, of type 2 from frame change + 1 on. */
	static void assertFrame(ReadMovie rm, SimpleAtoms atoms, int fr, double x0, int change) {
		assertEquals(fr, rm.frameNumber);
		// 0.01 allows for the coordinate resolution of the movie.
		assertEquals(x0 + fr, atoms.r[0][0], 0.01);
		assertEquals(fr > change ? 2 : 1, atoms.type[0], "type in frame " + fr);
	}

	@Test
	void aMovieGoesBackAndSkipsWithTheTypesOfEachFrame() throws Exception {
		MolecularDinamics md = start(dimerGas(40));
		double x0 = md.atoms.r[0][0];
		File f = movie(md, 6, 3, 0, -1);
		// backward from the start wraps to the last frame, which is not scanned yet
		SimpleAtoms a = new SimpleAtoms();
		ReadMovie rm = open(f, a);
		// Going back from the start returns false and shows frame 6.
		assertFalse(rm.readFrame(true, false));
		assertFrame(rm, a, 6, x0, 3);
		// a forward jump past the change, from a frame before it
		rm = open(f, a = new SimpleAtoms());
		for (int fr = 0; fr < 3; fr++)
			rm.readFrame(false, false);
		// Jumps forward by 5 from frame 3.
		assertFalse(rm.skipFrames(false, (short) 5));
		// The read after the jump returns true and still shows frame 6.
		assertTrue(rm.readFrame(false, false));
		assertFrame(rm, a, 6, x0, 3);
		// backward from the slider at the last frame, over the change
		rm = open(f, a = new SimpleAtoms());
		for (int fr = 0; fr < 2; fr++)
			rm.readFrame(false, false);
		// Skips back by 6 from frame 2, and the next backward read shows frame 6.
		assertFalse(rm.skipFrames(true, (short) 6));
		for (int fr = 6; fr > 1; fr--) {
			assertFalse(rm.readFrame(true, false));
			assertFrame(rm, a, fr, x0, 3);
		}
		rm.closeFile();
	}

	@Test
	void aMovieWithATailOrCutShortReadsItsFrames() throws Exception {
		MolecularDinamics md = start(dimerGas(40));
		double x0 = md.atoms.r[0][0];
		SimpleAtoms a = new SimpleAtoms();
		// Three frames with a 3-byte tail after the first; the type change at 5 never happens.
		ReadMovie rm = open(movie(md, 3, 5, 3, -1), a);
		for (int fr = 1; fr <= 3; fr++) {
			rm.readFrame(false, false);
			assertFrame(rm, a, fr, x0, 5);
		}
		rm.closeFile();
		// a movie cut after its second frame: going back from the start scans into the cut
		rm = open(movie(md, 4, 5, 0, 1), new SimpleAtoms());
		// Four frames cut after the second: the backward read returns true and sets fail.
		assertTrue(rm.readFrame(true, false));
		assertTrue(rm.fail);
	}

	@Test
	void aMovieOfManyAtomsIn3DSeeksItsFrames() throws Exception {
		// 6000 atoms on a 19 by 19 grid of spacing 6 in up to 17 layers, the top one at z = 3 +
		// 6·16 = 99.
		StringBuilder s = new StringBuilder("A.SYSTEM SIZE\n120.0 120.0 120.0\nB.NUMBER OF ATOMS\n6000\n")
			.append("C.TYPES OF ATOMS\n1 1.0 1.0 1.1\n2 1.0 1.0 1.1\nH.LIST OF ATOMS\n");
		for (int i = 0; i < 6000; i++)
			s.append(i + 1).append(" 1 ").append(3 + 6 * (i % 19)).append(' ').append(3 + 6 * (i / 19 % 19)).append(' ')
				.append(3 + 6 * (i / 361)).append(" 0.0 0.0 0.0\n");
		// initTable is not run here; the movie needs only the atoms the reader filled.
		MolecularDinamics md = read(write("big.umd", s.toString()));
		double x0 = md.atoms.r[0][0];
		File f = movie(md, 3, 5, 0, -1);
		SimpleAtoms a = new SimpleAtoms();
		ReadMovie rm = open(f, a);
		// back from the start scans to the last frame, then steps back to the first
		for (int fr = 3; fr >= 1; fr--) {
			rm.readFrame(true, false);
			assertFrame(rm, a, fr, x0, 5);
		}
		// forward reads learn the offsets, then the wrap seeks to the first frame
		rm = open(f, a = new SimpleAtoms());
		for (int fr = 1; fr <= 3; fr++) {
			rm.readFrame(false, false);
			assertFrame(rm, a, fr, x0, 5);
		}
		// A forward read past the last frame wraps to frame 1, and the backward reads then give 3
		// and 2.
		rm.readFrame(false, false);
		assertFrame(rm, a, 1, x0, 5);
		rm.readFrame(true, false);
		assertFrame(rm, a, 3, x0, 5);
		rm.readFrame(true, false);
		assertFrame(rm, a, 2, x0, 5);
		rm.closeFile();
	}
}
