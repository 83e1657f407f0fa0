/*
 * Drives the running application the way a user does, on an LJ that main2 opens from a small
 * experiment file. Before each test, VMDLStarter.manager is swapped for a file manager rooted in
 * the temporary directory, and it is put back afterwards. Buttons, menu items, sliders and
 * synthetic mouse releases are fired through edt, while the simulation advances on its own loop.
 * The start, pause and run helpers count display steps through stepCount, which wraps at 200.
 * Dialogs are answered by handlers registered before the action that opens them. Assertions then
 * read Parameters, the panels and the files written.
 */
package org.dalmevia.vmdl.smd;

import static org.dalmevia.vmdl.SwingTests.answer;
import static org.dalmevia.vmdl.SwingTests.answerFileDialog;
import static org.dalmevia.vmdl.SwingTests.showing;
import static org.dalmevia.vmdl.SwingTests.edt;
import static org.dalmevia.vmdl.SwingTests.find;
import static org.dalmevia.vmdl.SwingTests.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dalmevia.vmdl.SwingTests;
import org.dalmevia.vmdl.VMDLStarter;
import org.dalmevia.vmdl.filemanager.CPSFile;
import org.dalmevia.vmdl.filemanager.CPSFileManager;
import org.dalmevia.vmdl.filemanager.FileDescription;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the model and its files, each from where a user starts it, on an LJ opened by
 * main2 on a small experiment: four particles far apart, two of them B.
 */
class SmdModelJobsTest {

	/**
	 * A 20 by 20 box with particles at (5, 5), (15, 5), (5, 15) and (15, 15); the last two have
	 * type 1, which makes them B. Four particles over an area of 400 give a density of 0.01.
	 */
	static final String EXPERIMENT = "SMD 1\nwalls 1\ncontainer box\ngravity off 0.5\narrestPiston on\n"
			+ "heatBath off\ntemperature 1.0\ndensity 0.01\npressure 1.0\nepsAB 1.0\nepsBB 1.0\nmassB 2.0\n"
			+ "size 20.0 20.0\npiston 0.0 0.0 16.0\ndisplay 0\ngraph 0\natoms 4\n"
			+ "0 0 5.0 5.0 0.8 -0.4\n0 0 15.0 5.0 -0.6 0.9\n1 0 5.0 15.0 0.2 0.7\n1 0 15.0 15.0 -0.4 -1.2\n";
	/**
	 * The extensions the root is created with and that the file manager is given.
	 */
	static final String[] EXT = {".smv", ".smd", ".umd", ".umv"};

	@TempDir
	Path dir;
	File experiment;
	LJ lj;
	/**
	 * Holds the global manager from before this test so that close can restore it.
	 */
	CPSFileManager previous;

	@BeforeEach
	void open() throws Exception {
		previous = VMDLStarter.manager;
		File root = dir.resolve("root").toFile();
		root.mkdirs();
		// The root gets a group description before a manager is built over it.
		CPSFile.createRoot(root, EXT).writeDescription(new FileDescription("VMDL Files", "Group", File.separator));
		// From here on, Save As dialogs write under this root, which is why saved files appear in
		// root/MY_FILES.
		VMDLStarter.manager = new CPSFileManager(root, EXT, "My Files", null);
		experiment = dir.resolve("four.smd").toFile();
		Files.writeString(experiment.toPath(), EXPERIMENT);
		// Loads the experiment, and LJ.top is then read as the window it opened.
		LJ.main2(new String[] {experiment.getPath()});
		lj = (LJ) LJ.top;
		// An empty task sent through edt lets events already queued on the event thread run before
		// the test reads any state.
		edt(() -> {});
	}

	@AfterEach
	void close() throws Exception {
		// The simulation is stopped before its windows are disposed, and both happen on the event
		// thread.
		edt(() -> {
			lj.stop();
			for (Window w : Window.getWindows()) w.dispose();
		});
		VMDLStarter.manager = previous;
	}

	void start() throws Exception {
		edt(() -> lj.controlPanel.startButton.doClick());
	}

	/** Pause, and give the loop the time to take the current values as the settings. */
	void pause() throws Exception {
		edt(() -> lj.controlPanel.pauseButton.doClick());
		// The temperature slider appearing again is taken as the sign that the pause has been
		// handled.
		waitFor(() -> lj.controlPanel.tempSlider.isVisible());
		Thread.sleep(100);
	}

	/** Runs until n more display steps have been written to the data rows. */
	void run(int n) throws Exception {
		// stepCount runs round a ring of 200. Forward moves are summed modulo 200, so a move from
		// 198 to 3 counts (3 - 198 + 200) % 200 = 5. The count is right only if fewer than 200
		// display steps pass between two polls.
		int[] seen = {0, lj.param.stepCount};
		start();
		waitFor(() -> {
			int s = lj.param.stepCount;
			seen[0] += (s - seen[1] + 200) % 200;
			seen[1] = s;
			return seen[0] >= n;
		});
		pause();
	}

	void menu(String label) throws Exception {
		edt(() -> item(label).doClick());
	}

	JMenuItem item(String label) {
		return SwingTests.item(lj.menu, label);
	}

	/** Waits for the notice the simulation thread shows and closes it. */
	static void closeNotice() throws Exception {
		// Only the dialog titled "Notice" is waited for; its text is not checked.
		waitFor(() -> showing(JDialog.class, "Notice") != null);
		Window notice = showing(JDialog.class, "Notice");
		Thread.sleep(200);
		edt(() -> notice.dispose());
	}

	void click(int x, int y) throws Exception {
		// The release event carries click count 1 and goes straight to the panel's handler rather
		// than the event queue. Whichever edit or select mode is active decides what the click
		// does.
		edt(() -> lj.screenPanel.mouseReleased(new MouseEvent(lj.screenPanel, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false)));
	}

	/** The screen pixel at the centre of particle i. */
	int[] pixel(int i) {
		ScreenPanel s = lj.screenPanel;
		// Pixel positions are refreshed from the current r before they are read. Adding half of
		// sigma moves from the drawn corner to the centre, so with sigma 12 the x of particle 0
		// goes from 56 to 62.
		s.updateXY();
		return new int[] {s.x[i] + s.sigma / 2, s.y[i] + s.sigma / 2};
	}

	double kinetic() {
		Parameters p = lj.param;
		double k = 0;
		// Kinetic energy per particle, using each particle's own mass. In ParametersTest,
		// changeVel to 2.0 makes this exactly 2.0, so it is compared directly with temperatures.
		for (int i = 0; i < p.nAtom; i++) k += 0.5 * p.mass(i) * (p.v[0][i] * p.v[0][i] + p.v[1][i] * p.v[1][i]);
		return k / p.nAtom;
	}

	@Test
	void mainLoadsTheExperiment() throws Exception {
		Parameters p = lj.param;
		assertEquals(4, p.nAtom);
		assertEquals(2, p.nAtomB);
		assertEquals(2.0f, p.fParam.massB);
		assertEquals(20, p.boxSize[1]);
		assertEquals(15.0, p.r[1][3]);
		assertEquals(-1.2, p.v[1][3]);
		// Four particles over 400 give 0.01.
		assertEquals(0.01, p.density);
		assertEquals("4", lj.controlPanel.nAtomLabel.getText());
		assertEquals("2", lj.controlPanel.bAtomLabel.getText());
		assertTrue(lj.controlPanel.massSlider.isVisible());
		assertTrue(item("Reset Experiment").isEnabled());
		// drawn: sigma 12 px at (5, 5)
		assertEquals(12, lj.screenPanel.sigma);
		assertEquals(56, lj.screenPanel.x[0]);
	}

	@Test
	void startAppliesThePendingTemperatureAndPauseKeepsTheCurrentOne() throws Exception {
		// Moving the slider only sets the pending value, 250 / 100 = 2.5. The measured temperature
		// keeps its file value of 1.0 until Start.
		edt(() -> lj.controlPanel.tempSlider.setValue(250));
		assertEquals(2.5, lj.param.fParam.temperature, 1e-6);
		assertEquals(1.0, lj.param.temperature);

		start();
		pause();
		// the steps run between Start and Pause trade kinetic for potential energy; the sum stays
		double u = 0;
		for (int i = 0; i < 4; i++) u += lj.param.pE[i];
		// Start rescaled the kinetic energy to 2.5 per particle. The steps since then have moved
		// some of it into potential energy, so only the sum is compared.
		assertEquals(2.5, kinetic() + u / 4, 0.1);

		run(20);
		double t = lj.param.temperature;
		// the setting becomes T, or T on the slider's scale of 0.01
		assertEquals(t, lj.param.fParam.temperature, 0.01);
		// The slider holds the temperature times 100, rounded, so a measured 1.234 would show as
		// 123.
		assertEquals((int) Math.round(t * 100), lj.controlPanel.tempSlider.getValue());
	}

	@Test
	void startAppliesThePendingDensityStepByStep() throws Exception {
		edt(() -> lj.disableAllNotices());
		// Doubling the density from 0.01 is done gradually while running. When it is reached,
		// densityCurr equals the setting, the box side is sqrt(4 / 0.02) = sqrt(200), about 14.14,
		// and the volume is 200.
		lj.param.fParam.setDensity(0.02);
		start();
		// the notice of the finished compression is answered by closing it
		closeNotice();
		assertEquals(0.02, lj.param.fParam.densityCurr);
		pause();
		assertEquals(0.02, lj.param.density);
		assertEquals(Math.sqrt(200), lj.param.boxSize[0], 1e-9);
		assertEquals("200.0", lj.controlPanel.volumeLabel.getText());

		// an expansion is made at once: spread with the box or, in "real time", together in the
		// middle; slowed down, the particles stay about where it put them
		menu("Long Delay");
		double x = lj.param.r[0][0];
		lj.param.fParam.setDensity(0.01);
		// The handler is registered before Start, which opens the untitled expansion dialog.
		answer(JDialog.class, "", w -> {
			find((Container) w, AbstractButton.class, " distribute particles instantaneously ").doClick();
			find((Container) w, AbstractButton.class, "Ok").doClick();
		});
		start();
		assertEquals(0.01, lj.param.density);
		// Going from 0.02 back to 0.01 doubles the area. Spreading scales every coordinate by the
		// side ratio, sqrt(2).
		assertEquals(x * Math.sqrt(2), lj.param.r[0][0], 0.1);
		pause();
		double y = lj.param.r[0][0];
		lj.param.fParam.setDensity(0.005);
		answer(JDialog.class, "", w -> find((Container) w, AbstractButton.class, "Ok").doClick());
		start();
		// Going from 0.01 to 0.005 grows the side from 20 to sqrt(800), about 28.28. With the
		// dialog's default choice the particles keep their places and are shifted by half the
		// growth, about 4.14, which centres them.
		assertEquals(y + (Math.sqrt(800) - 20) / 2, lj.param.r[0][0], 0.1);
	}

	@Test
	void massSliderSetsTheMassOfB() throws Exception {
		// The slider holds ten times the mass, so 45 gives 4.5.
		edt(() -> lj.controlPanel.massSlider.setValue(45));
		Parameters p = lj.param;
		assertEquals(4.5f, p.fParam.massB);
		// Particle 2 is B, so its kinetic energy is recomputed with the new mass. Particle 0 is G
		// and keeps a mass of 1.
		assertEquals(0.5 * 4.5 * (0.2 * 0.2 + 0.7 * 0.7), p.kE[2], 1e-12);
		assertEquals(0.5 * (0.8 * 0.8 + 0.4 * 0.4), p.kE[0], 1e-12);
	}

	@Test
	void heatBathHoldsTheTemperature() throws Exception {
		edt(() -> lj.controlPanel.constTempBox.doClick());
		assertTrue(lj.param.sParam.constTemp);
		edt(() -> lj.controlPanel.tempSlider.setValue(50));
		// One particle is sped up past the setting, so the heat bath has something to correct.
		lj.param.v[0][0] = 3;
		run(20);
		// The measured temperature meets the setting 0.5 to within 1e-6.
		assertEquals(0.5, lj.param.temperature, 1e-6);
		assertEquals(0.5, kinetic(), 0.01);
		// and heats as well as it cools
		edt(() -> lj.controlPanel.tempSlider.setValue(200));
		run(20);
		assertEquals(2.0, kinetic(), 0.04);
		// a setting that is not exact in binary survives the pauses
		edt(() -> lj.controlPanel.tempSlider.setValue(45));
		run(5);
		run(5);
		assertEquals(45, lj.controlPanel.tempSlider.getValue());
		assertEquals(0.45, lj.param.fParam.temperature, 1e-6);
	}

	@Test
	void clicksOnTheScreenEditTheParticles() throws Exception {
		menu("Particles...");
		EditSystem edit = MyMenu.editWindow;
		assertNotNull(edit);

		edt(() -> find(edit, AbstractButton.class, " Add a G particle(s)").doClick());
		// Pixel (125, 125) maps to x = 10.0, the middle of the 20 box. The counts then show five
		// particles, three of them G.
		click(125, 125);
		assertEquals(5, lj.param.nAtom);
		assertEquals(10.0, lj.param.r[0][4]);
		assertEquals("5", lj.controlPanel.nAtomLabel.getText());
		assertEquals("3", lj.controlPanel.aAtomLabel.getText());
		// A second click on the same spot adds nothing, because the place is taken.
		click(125, 125);
		assertEquals(5, lj.param.nAtom, "place taken");

		// The pixel is read before the mode changes, while particle 2, a B, is still there.
		int[] at = pixel(2);
		edt(() -> find(edit, AbstractButton.class, " Remove particle(s)").doClick());
		click(at[0], at[1]);
		assertEquals(4, lj.param.nAtom);
		assertEquals(1, lj.param.nAtomB);

		// After the removal, index 2 holds the remaining B, which the change of type turns into G.
		// With no B left, the mass slider is hidden and the density setting becomes 4 / 400.
		int[] b = pixel(2);
		edt(() -> find(edit, AbstractButton.class, " Change particle type").doClick());
		click(b[0], b[1]);
		assertEquals(0, lj.param.nAtomB);
		assertFalse(lj.controlPanel.massSlider.isVisible());
		assertEquals(4 / 400.0, lj.param.fParam.density);
		click(240, 125);
		assertEquals(0, lj.param.nAtomB, "no particle there");

		edt(() -> find(edit, AbstractButton.class, " Add a B particle(s)").doClick());
		// Four G particles plus this B make five, so removing all B particles brings the count
		// back to 4.
		click(125, 25);
		assertEquals(1, lj.param.fParam.type[4]);
		edt(() -> find(edit, AbstractButton.class, " Remove all B particles").doClick());
		// For the modes that act on all particles, the click's position plays no part in these
		// assertions.
		click(0, 0);
		assertEquals(4, lj.param.nAtom);
		assertEquals(0, lj.param.nAtomB);
		edt(() -> find(edit, AbstractButton.class, " Change all particles to B").doClick());
		click(0, 0);
		assertEquals(4, lj.param.nAtomB);
		edt(() -> find(edit, AbstractButton.class, " Change all particles to G").doClick());
		click(0, 0);
		assertEquals(4, lj.param.nAtomA);
	}

	@Test
	void selectParticlesMarksTheClickedOnes() throws Exception {
		menu("Select Particles...");
		SelectParticles select = lj.menu.selectWindow;
		int[] at = pixel(1);
		edt(() -> find(select, AbstractButton.class, " Select particle(s)").doClick());
		// Clicking on particle 1 marks it and raises the selection count to one.
		click(at[0], at[1]);
		assertTrue(lj.param.fParam.select[1]);
		assertEquals(1, lj.param.fParam.selectCount);

		edt(() -> find(select, AbstractButton.class, " Unselect All Particles").doClick());
		click(0, 0);
		assertFalse(lj.param.fParam.select[1]);
		assertEquals(0, lj.param.fParam.selectCount);
	}

	@Test
	void resetExperimentReadsTheLoadedFileAgain() throws Exception {
		// The system is run and edited first, so that every assertion after the reset shows a
		// value read back from the file.
		run(10);
		lj.param.fParam.type[0] = 1;
		edt(() -> lj.controlPanel.massSlider.setValue(70));
		menu("Reset Experiment");
		Parameters p = lj.param;
		assertEquals(5.0, p.r[0][0]);
		assertEquals(0.8, p.v[0][0]);
		assertEquals(0, p.fParam.type[0]);
		assertEquals(2.0f, p.fParam.massB);
		// The file's B mass of 2.0 shows as 20 on the slider, which holds ten times the mass.
		assertEquals(20, lj.controlPanel.massSlider.getValue());
		assertEquals(0, p.stepCount);
	}

	@Test
	void resetDefaultConfigurationBuildsTheDefaultSystem() throws Exception {
		// Walls, container and temperature are all changed first, so the assertions below can show
		// that each of them is reset.
		edt(() -> {
			lj.controlPanel.addParamButton.doClick();
			lj.addControls.panel.wallsChoice.setSelectedItem("Periodic Walls");
			lj.addControls.panel.containerChoice.setSelectedItem("Container with Piston");
			lj.controlPanel.tempSlider.setValue(300);
		});
		menu("Reset Default Configuration");
		// The default system has 144 particles in a 20 by 20 reflecting box, type 1 walls, so its
		// density is 144 / 400 = 0.36. Reset Experiment is turned off because no file lies behind
		// this system.
		assertEquals(144, lj.param.nAtom);
		assertEquals(0, lj.param.nAtomB);
		assertEquals("144", lj.controlPanel.nAtomLabel.getText());
		assertFalse(item("Reset Experiment").isEnabled());
		assertEquals(0.36, lj.param.density, 1e-12);
		assertTrue(lj.param.sParam.box);
		assertEquals(1, lj.param.sParam.wallsType);
		assertEquals(20, lj.param.boxSize[0]);
		assertEquals(20, lj.param.boxSize[1]);
		assertEquals(1.0, lj.param.temperature);
		assertEquals(1.0, kinetic(), 1e-9);
	}

	@Test
	void saveExperimentWritesAFileThatLoadsTheSameSystem() throws Exception {
		run(30);
		// settings unlike the file's, which the saved file keeps
		Parameters p = lj.param;
		edt(() -> {
			// The display mode and graph choice are also written into the file.
			lj.controlPanel.cpChoice.setSelectedIndex(5);
			lj.graphPanel.graphChoice.setSelectedIndex(3);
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
			p.fParam.select[1] = true;
		});
		double x = lj.param.r[0][3];
		double vy = lj.param.v[1][3];
		// The dialog handler is registered before the menu item that opens it. The name typed,
		// "Four", is stored as MY_FILES/FOUR.smd.
		answer(JDialog.class, "Save As", w -> {
			find((Container) w, JTextField.class, null).setText("Four");
			find((Container) w, AbstractButton.class, "Ok").doClick();
		});
		menu("Save Experiment...");
		File f = dir.resolve("root/MY_FILES/FOUR.smd").toFile();
		assertTrue(f.length() > 0);
		// the file written is the one the file manager registered, as an experiment
		assertEquals(f.getCanonicalFile(), VMDLStarter.manager.getOpenFile().getCanonicalFile());
		// The .dsc file written beside the experiment is read back, and its description must give
		// the extension .smd.
		try (DataInputStream in = new DataInputStream(new FileInputStream(f.getPath() + ".dsc"))) {
			assertEquals(".smd", new FileDescription(in, null).getExtension());
		}

		menu("Reset Default Configuration");
		edt(() -> lj.startNewSimulation(f.getPath()));
		assertEquals(4, lj.param.nAtom);
		assertEquals(x, lj.param.r[0][3]);
		assertEquals(vy, lj.param.v[1][3]);
		// saved again, the system read back makes the same file
		File g = dir.resolve("again.smd").toFile();
		// A write that returns false succeeds here. Writing the reloaded system must give the same
		// text as the first save, which shows that reading and writing round-trip.
		assertFalse(new SaveSimulation(lj.param).write(g, lj.controlPanel.colorPart, lj.graphPanel.graphChoice.getSelectedIndex()));
		assertEquals(Files.readString(f.toPath()), Files.readString(g.toPath()));
	}

	@Test
	void aFileTemperatureOpensAsWrittenAndSurvivesSavingAndReopening() throws Exception {
		edt(() -> {
			// The window opened by open is replaced by one that main2 builds from an edited file.
			lj.stop();
			lj.dispose();
		});
		Files.writeString(experiment.toPath(), EXPERIMENT.replace("temperature 1.0", "temperature 0.29"));
		LJ.main2(new String[] {experiment.getPath()});
		lj = (LJ) LJ.top;
		edt(() -> {});
		assertEquals(0.29, lj.param.fParam.temperature, 1e-6);

		answer(JDialog.class, "Save As", w -> find((Container) w, AbstractButton.class, "Ok").doClick());
		menu("Save Experiment...");
		edt(() -> lj.startNewSimulation(VMDLStarter.manager.getOpenFile().getPath()));
		assertEquals(0.29, lj.param.fParam.temperature, 1e-6);
		// 0.29 is not exact in binary, yet after a save and reopen the slider must still read 29,
		// not 28.
		assertEquals(29, lj.controlPanel.tempSlider.getValue());
	}

	@Test
	void savingDataWritesOneRowEveryInterval() throws Exception {
		File f = dir.resolve("data.txt").toFile();
		menu("Start Saving Data...");
		Window d = showing(JDialog.class, "Save data");
		edt(() -> {
			find((Container) d, JTextField.class, null).setText("10");
			// The Pressure box is toggled, and the header asserted below has no pressure column.
			find((Container) d, AbstractButton.class, "Pressure").doClick();
		});
		answerFileDialog(f);
		// Ok is clicked with invokeLater rather than edt, so the test thread does not wait on it
		// and can go on to waitFor. The file dialog it leads to has already been answered by
		// answerFileDialog.
		SwingUtilities.invokeLater(() -> find((Container) d, AbstractButton.class, "Ok").doClick());
		waitFor(() -> lj.saveData.saveData);
		assertFalse(d.isVisible());
		assertEquals("Stop Saving Data", item("Stop Saving Data").getText());

		// With an interval of 10, the 105 display steps give rows at 0, 10, …, 100, which makes at
		// least 11 rows plus the header.
		run(105);
		menu("Stop Saving Data");
		assertFalse(lj.saveData.saveData);
		// Running on after the stop lets the test see that saving stays off.
		run(30);

		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals("Time\tTemperature\tNumber Density\tPotential Energy\tVolume\tKinetic Energy G\tKinetic Energy B\t", lines.get(0));
		assertTrue(lines.size() >= 12, "rows: " + lines.size());
		for (int i = 1; i < lines.size(); i++) {
			String[] row = lines.get(i).split("\t");
			assertEquals(7, row.length);
			// At an interval of 10, consecutive rows are 0.02 time units apart, and the density
			// column stays at the file's 0.01.
			assertEquals((i - 1) * 0.02, Double.parseDouble(row[0]), 1e-5);
			assertEquals(0.01, Double.parseDouble(row[2]), 1e-12);
		}
		assertEquals("Start Saving Data...", item("Start Saving Data...").getText());
	}

	@Test
	void saveHistogramWritesTheSpeedDistribution() throws Exception {
		edt(() -> lj.graphPanel.graphChoice.setSelectedItem("Speed Distribution"));
		run(50);
		File f = dir.resolve("speeds.txt").toFile();
		answerFileDialog(f);
		menu("Save Histogram...");
		// The file counts as written once saving has ended and the file is no longer empty.
		waitFor(() -> !lj.saveHistogram.saveHistogram && f.length() > 0);
		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals(200, lines.size());
		MaxwellDistribution d = lj.param.maxDist;
		double n = 0;
		for (int i = 0; i < 200; i++) {
			String[] s = lines.get(i).split("\t");
			// Each line holds a bin centre, (i + 0.5) times the bin width, and that bin's count.
			assertEquals((i + 0.5) * d.bin, Double.parseDouble(s[0]), 1e-12);
			assertEquals(d.dist[i], Double.parseDouble(s[1]));
			n += d.dist[i];
		}
		// four speeds per display step
		assertEquals(0, n % 4);
		// 50 display steps of four speeds each give at least 200 counts.
		assertTrue(n >= 200);
	}

	@Test
	void savedMovieOpensInTheEditor() throws Exception {
		menu("Start Saving Movie...");
		Window d = showing(JDialog.class, "Save movie");
		// A frame is kept every 5 display steps, so 26 steps give at least 5 frames.
		edt(() -> find((Container) d, JTextField.class, null).setText("5"));
		answer(JDialog.class, "Save As", w -> {
			find((Container) w, JTextField.class, null).setText("Four");
			find((Container) w, AbstractButton.class, "Ok").doClick();
		});
		SwingUtilities.invokeLater(() -> find((Container) d, AbstractButton.class, "Ok").doClick());
		waitFor(() -> lj.saveMovie.saveMovie);
		// The text set here comes back as the frame text below.
		edt(() -> lj.saveMovie.setText("four"));
		run(26);
		menu("Stop Saving Movie");
		assertFalse(lj.saveMovie.saveMovie);
		short frames = lj.saveMovie.frameNumber;
		assertTrue(frames >= 5, "frames: " + frames);

		// the editor's own reader
		File f = dir.resolve("root/MY_FILES/FOUR.smv").toFile();
		// The editor's Parameters constructor is not public, so it is made accessible. The frames
		// are read through the editor's own file object, reached by reflection.
		Class<?> pc = Class.forName("org.dalmevia.vmdl.smd_edit.Parameters");
		Class<?> ec = Class.forName("org.dalmevia.vmdl.smd_edit.MovieEdit");
		Constructor<?> pk = pc.getDeclaredConstructor();
		pk.setAccessible(true);
		Object p = pk.newInstance();
		Object edit = ec.getConstructor(pc).newInstance(p);
		ec.getMethod("start").invoke(edit);
		Object file = get(edit, "file");
		call(file, "setFile", new Class<?>[] {File.class}, f);
		call(file, "openFile", new Class<?>[0]);
		// A readHeader that returns false succeeds. The header has to carry the frame count, the
		// step of 5 and the seventh column name.
		assertEquals(false, call(file, "readHeader", new Class<?>[] {ec}, edit));
		assertEquals(true, get(file, "readEng"));
		assertEquals(frames, get(p, "maxFrameNumber"));
		assertEquals((short) 5, get(p, "step"));
		assertEquals("Kinetic Energy B", ((String[]) get(p, "paramName"))[6]);

		// The first frame has to restore the four particles, the B type of particle 3, its mass
		// and the text. Reading the rest must end on the last frame number.
		assertEquals(false, call(file, "readFrame", new Class<?>[0]));
		assertEquals((short) 4, get(p, "nAtom"));
		assertEquals(1, ((byte[]) get(p, "type"))[3]);
		assertEquals(2.0, get(p, "massB"));
		assertEquals("four", get(p, "text"));
		for (int k = 2; k <= frames; k++) call(file, "readFrame", new Class<?>[0]);
		assertEquals((short) frames, get(p, "frameNumber"));
		ec.getMethod("stop").invoke(edit);
	}

	static Object get(Object o, String name) throws Exception {
		// getDeclaredField sees only members declared in the object's own class, not in its
		// superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static Object call(Object o, String name, Class<?>[] types, Object... args) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(o, args);
	}

	@Test
	void aSystemBeyondTheLimitIsReportedAndReset() throws Exception {
		// A speed of 11 in both x and y is pushed past the limit that EvalProps checks. The loop
		// then reports it in a notice and replaces the system with the 144-particle default,
		// stopped.
		lj.param.v[0][0] = 11;
		lj.param.v[1][0] = 11;
		start();
		closeNotice();
		waitFor(() -> lj.param.nAtom == 144);
		assertFalse(lj.running);
		waitFor(() -> lj.controlPanel.startButton.isEnabled());
	}

	/** A 12 x 16 container, its piston locked at y 9 over a row of particles. */
	static final String LOW_PISTON = "SMD 1\ncontainer piston\narrestPiston on\ndensity 0.05128205128205128\n"
			+ "size 12.0 16.0\npiston 9.0 0.0 16.0\natoms 4\n0 0 1.0 14.0 0.3 0.0\n0 0 4.5 14.0 0.0 0.3\n"
			+ "0 0 8.0 14.0 -0.3 0.0\n0 0 11.0 14.0 0.0 -0.3\n";

	@Test
	void rigidContainerAfterALowPistonShowsTheWholeBoxAtTheSameDensity() throws Exception {
		File f = dir.resolve("low.smd").toFile();
		Files.writeString(f.toPath(), LOW_PISTON);
		// With the piston at y 9 in a 16-high box, only the band under the piston holds the
		// particles.
		edt(() -> lj.startNewSimulation(f.getPath()));
		double density = lj.param.density;
		edt(() -> lj.addControls.panel.containerChoice.setSelectedItem("Rigid Container"));
		assertTrue(lj.param.sParam.box);
		assertEquals(density, lj.param.density, 1e-12);
		// The whole box is shown inside 250 pixels, and every particle is drawn within it.
		assertTrue(lj.screenPanel.width <= 250);
		for (int i = 0; i < 4; i++) {
			int[] at = pixel(i);
			assertTrue(at[0] > 0 && at[0] < lj.screenPanel.width && at[1] > 0 && at[1] < 250, "particle " + i + " at x " + at[0]);
		}
	}

	@Test
	void startAfterALockedPistonAndTheRigidContainerKeepsTheVolume() throws Exception {
		// the outside pressure drives the free piston down to the particles on the floor
		File f = dir.resolve("free.smd").toFile();
		// A pressure of 100 pushes the free piston down onto the two particles at y 15.5.
		Files.writeString(f.toPath(), "SMD 1\ncontainer piston\narrestPiston off\npressure 100\ndensity 0.014492753623188406\n"
				+ "size 12.0 16.0\npiston 4.0 0.0 16.0\natoms 2\n0 0 3.0 15.5 0.3 0.0\n0 0 9.0 15.5 -0.3 0.0\n");
		edt(() -> lj.startNewSimulation(f.getPath()));
		AdditionalControlsPanel panel = lj.addControls.panel;
		start();
		// Exactly 14.5 is awaited, one unit above the particles, where the piston comes to rest.
		waitFor(() -> lj.param.piston.y == 14.5);
		edt(() -> panel.lockBox.doClick());
		waitFor(() -> lj.param.sParam.arrestPiston);
		pause();
		edt(() -> panel.containerChoice.setSelectedItem("Rigid Container"));
		// After the switch, the density label has to show the density the piston left, rounded as
		// the panel rounds it.
		assertEquals(panel.round(lj.param.density), panel.densitySetLabel.getText());
		double volume = lj.param.getVolume();
		double t = lj.param.fParam.time;
		start();
		waitFor(() -> lj.param.fParam.time > t + 0.1);
		// Running for more than 0.1 time units must leave the rigid box's volume unchanged.
		assertEquals(volume, lj.param.getVolume(), 1e-9);
	}

	@Test
	void theDisplayModeOfTheFileIsRestored() throws Exception {
		// particle 2 selected, for Selected Trajectories
		String selected = EXPERIMENT.replace("1 0 5.0 15.0", "1 1 5.0 15.0");
		// Mode 3 is loaded twice in a row, and the last pass returns to 0. Each pass rewrites the
		// file and runs Reset Experiment, which reads it again.
		for (int m : new int[] {3, 3, 6, 0}) {
			Files.writeString(experiment.toPath(), selected.replace("display 0", "display " + m));
			menu("Reset Experiment");
			assertEquals(m, lj.controlPanel.colorPart);
			assertEquals(m, lj.controlPanel.cpChoice.getSelectedIndex());
		}
	}
}
