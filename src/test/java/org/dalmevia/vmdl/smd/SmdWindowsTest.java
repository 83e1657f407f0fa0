/*
 * Drives the simulation program's windows, dialogs and menus from JUnit on a live LJ instance.
 * Before each test, open points the shared file manager at a fresh temporary directory, writes a
 * four-atom experiment there and launches LJ through main2. After each test, close stops the
 * simulation and disposes every window. Every Swing action and most checks run through edt, so
 * widget state is touched on the event dispatch thread. Running phases click Start, poll a
 * condition with waitFor, then click Pause. The menu, item and click helpers find menu items by
 * label and buttons by exact text.
 */
package org.dalmevia.vmdl.smd;

import static org.dalmevia.vmdl.SwingTests.answerFileDialog;
import static org.dalmevia.vmdl.SwingTests.edt;
import static org.dalmevia.vmdl.SwingTests.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.dalmevia.vmdl.SwingTests;
import org.dalmevia.vmdl.VMDLStarter;
import org.dalmevia.vmdl.filemanager.CPSFileManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The windows and dialogs around LJ, driven through the handlers a user reaches, on an LJ built
 * by main2 from a small experiment.
 */
class SmdWindowsTest {

	/**
	 * One setting per line, then "atoms 4" and four atom rows. presetExperimentsLoadFromArgs
	 * builds a two-atom variant by replacing "atoms 4" and deleting the last two rows as literal
	 * text, so those substrings must keep their exact spelling.
	 */
	static final String EXPERIMENT = "SMD 1\nwalls 1\ncontainer box\ngravity off 0.5\narrestPiston on\n"
			+ "heatBath off\ntemperature 1.0\ndensity 0.25\npressure 1.0\nepsAB 1.0\nepsBB 1.0\nmassB 2.0\n"
			+ "size 4.0 4.0\npiston 0.0 0.0 16.0\ndisplay 0\ngraph 0\natoms 4\n"
			+ "0 0 1.0 1.0 0.8 -0.4\n0 1 3.0 1.0 -0.6 0.9\n1 0 1.0 3.0 0.2 0.7\n1 0 3.0 3.0 -0.4 -1.2\n";

	/**
	 * JUnit creates a new directory for each test and deletes it afterwards; the experiment file
	 * and every saved snapshot live here.
	 */
	@TempDir
	Path dir;
	File experiment;
	LJ lj;

	@BeforeEach
	void open() throws Exception {
		// The static manager is replaced for every test before LJ is launched. It is rooted at the
		// temporary directory and limited to the .smd extension.
		VMDLStarter.manager = new CPSFileManager(dir.toFile(), new String[] {".smd"}, "My Files", null);
		experiment = dir.resolve("four.smd").toFile();
		Files.writeString(experiment.toPath(), EXPERIMENT);
		LJ.main2(new String[] {experiment.getPath()});
		// The instance under test is taken from the static LJ.top after main2 returns and is cast
		// to LJ.
		lj = (LJ) LJ.top;
		// An empty task on the event thread serves as a barrier: work that startup queued there is
		// handled before the test goes on.
		edt(() -> {});
	}

	@AfterEach
	void close() throws Exception {
		// Stopping the simulation and disposing all windows happen in one event-thread task. Tests
		// that scan Window.getWindows for a dialog then never see one left over from an earlier
		// test.
		edt(() -> {
			lj.stop();
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	/**
	 * Start, until cond holds, then Pause.
	 */
	void run(BooleanSupplier cond) throws Exception {
		edt(() -> lj.controlPanel.startButton.doClick());
		waitFor(cond);
		edt(() -> lj.controlPanel.pauseButton.doClick());
		// The short sleep gives the running loop time to act on the pause before the caller
		// asserts on model state.
		Thread.sleep(50);
	}

	void menu(String label) throws Exception {
		// The click happens on the event thread. item throws nothing of its own, so a wrong label
		// shows up as a failure inside that task.
		edt(() -> item(label).doClick());
	}

	JMenuItem item(String label) {
		return SwingTests.item(lj.menu, label);
	}

	@Test
	void timeGraphsTakeTheAveragesOrEveryStep() throws Exception {
		edt(() -> lj.graphPanel.graphChoice.setSelectedItem("Pressure"));
		assertEquals(1, lj.graphPanel.graph.graphNumber);
		// Save Histogram stays disabled while a time graph such as Pressure is shown;
		// resetTrajectoriesClearsTheBrownianHistogram checks the opposite case.
		assertFalse(item("Save Histogram...").isEnabled());
		edt(() -> {
			// The averaged value is written straight into avgData[1]. The single point added by
			// the forced update must then carry 0.75 in graph row 1, the Pressure row.
			lj.param.avgData[1] = 0.75;
			assertFalse(lj.graphPanel.updateGraph(1, false, (byte) 0));
			assertTrue(lj.graphPanel.updateGraph(0, true, (byte) 0));
		});
		Graph g = lj.graphPanel.graph;
		assertEquals(1, g.pointCount());
		assertEquals(0.75, g.data[1][0]);
		assertEquals(5 * Const.DELTA_T, g.time, 1e-9);

		// Options > Graph Updates > update graph every step, applied by the running loop
		edt(() -> lj.controlPanel.startButton.doClick());
		// The menu item is clicked while the simulation runs. The flag is applied by the running
		// loop, so the test polls everyStep instead of checking it at once.
		menu("update graph every step");
		waitFor(() -> lj.graphPanel.everyStep);
		edt(() -> lj.controlPanel.pauseButton.doClick());
		Thread.sleep(50);
		assertEquals(1, lj.graphPanel.getCountHiddenSteps());
		edt(() -> {
			assertFalse(lj.graphPanel.updateGraph(1, false, (byte) 0));
			// (stepCount + 199) % 200 is the slot written last in a 200-slot ring, that is
			// stepCount - 1 wrapped. For stepCount 0 it gives 199, and for stepCount 5 it gives 4.
			// The graph's own ring is indexed the same way from its own step count.
			int last = (lj.param.stepCount + 199) % 200;
			assertEquals(lj.param.data[1][last], g.data[1][(g.dataManager.stepCount + 199) % 200]);
		});
	}

	@Test
	void iterationsBetweenDisplaysRescaleTheTimeAxis() throws Exception {
		// The iterations item labelled "50" sets hidden steps to 50, gives the graph a step of 50
		// and clears its points.
		menu("50");
		assertEquals(50, lj.param.sParam.hiddenSteps);
		Graph g = lj.graphPanel.graph;
		assertEquals(50, g.step);
		assertEquals(0, g.pointCount());
		// 50 pixels between time marks, one point of 50 display steps each
		assertEquals(5.0f, g.dataManager.time.deltaT);
		assertEquals(g.dataManager.xTime1 + 50, g.dataManager.xTime2);
		// once the window scrolls, the point under a time mark has the mark's time
		edt(() -> {
			// The 230 forced updates are meant to scroll the time window, so the first time mark
			// no longer sits at the first point.
			for (int i = 0; i < 230; i++) lj.graphPanel.updateGraph(0, true, (byte) 0);
		});
		// k is the mark's pixel offset from the plot's left edge. The last point, at index
		// pointCount - 1, has time g.time, and each earlier point is 50 steps of Const.DELTA_T
		// back. With 200 points and k = 10, the mark's point is 189 points back, at g.time - 189 *
		// 50 * DELTA_T.
		int k = g.dataManager.xTime1 - g.xStart();
		assertEquals(g.dataManager.time.time1, g.time - (g.pointCount() - 1 - k) * 50 * Const.DELTA_T, 1e-3);
		// paused (Pause calls setRunning(false)), a click on the graph reads the point under the mouse
		edt(() -> lj.setRunning(false));
		// A press at xStart + 10 is expected to be stored as the graph's mouseX once the run is
		// marked paused.
		edt(() -> g.dispatchEvent(new MouseEvent(g, MouseEvent.MOUSE_PRESSED, 0, 0, g.xStart() + 10, 50, 1, false)));
		assertEquals(g.xStart() + 10, g.mouseX);
	}

	@Test
	void displayModesOpenTheirSpectraAndTrajectoryGraphs() throws Exception {
		// Each display-mode index is expected to open its own spectrum window and hide the
		// previous mode's window.
		edt(() -> lj.controlPanel.cpChoice.setSelectedIndex(1));
		assertTrue(lj.menu.kinESpecterWin.isVisible());
		edt(() -> lj.controlPanel.cpChoice.setSelectedIndex(2));
		assertFalse(lj.menu.kinESpecterWin.isVisible());
		assertTrue(lj.menu.kinE2SpecterWin.isVisible());
		edt(() -> lj.controlPanel.cpChoice.setSelectedIndex(3));
		assertTrue(lj.menu.potESpecterWin.isVisible());
		edt(() -> lj.controlPanel.cpChoice.setSelectedIndex(4));
		assertFalse(lj.menu.potESpecterWin.isVisible());
		assertTrue(lj.menu.massSpecterWin.isVisible());
		edt(() -> lj.controlPanel.cpChoice.setSelectedIndex(5));
		assertFalse(lj.menu.massSpecterWin.isVisible());
		// Trajectory mode, index 5, adds "Displacement: All" at position 7 of the graph choice and
		// enables Reset Trajectories.
		assertEquals("Displacement: All", lj.graphPanel.graphChoice.getItemAt(7));
		assertTrue(item("Reset Trajectories").isEnabled());
	}

	@Test
	void spectraFromTheMenuFollowTheirSettings() throws Exception {
		menu("Relative Kinetic Energy Spectrum");
		KinESpecter k = lj.menu.kinE2SpecterWin;
		assertTrue(k.isVisible());
		edt(() -> lj.menu.updateSpecterWindows());
		assertEquals(lj.param.temperature, k.temp);
		// epsBB is changed directly on the model. The Potential Energy Spectrum opened afterwards
		// must take 2.5 as its maxPotE.
		lj.param.fParam.epsBB = 2.5f;
		menu("Potential Energy Spectrum");
		assertEquals(2.5f, lj.menu.potESpecterWin.maxPotE);
		menu("Absolute Kinetic Energy Spectrum");
		assertTrue(lj.menu.kinESpecterWin.isVisible());
		menu("Mass Spectrum");
		assertTrue(lj.menu.massSpecterWin.isVisible());
	}

	@Test
	void resetTrajectoriesClearsTheBrownianHistogram() throws Exception {
		edt(() -> {
			lj.controlPanel.cpChoice.setSelectedIndex(5);
			lj.graphPanel.graphChoice.setSelectedItem("Displacement: All");
		});
		assertEquals(0, lj.graphPanel.graph.brMotionNumber);
		assertTrue(item("Save Histogram...").isEnabled());
		// The run goes on until particles are counted and the histogram has a nonzero max, so the
		// reset has data to clear.
		run(() -> lj.brMotion.aCount + lj.brMotion.bCount > 0 && lj.brMotion.max > 0);
		menu("Reset Trajectories");
		// Every one of the 200 distAll bins must be zero after the reset.
		for (int i = 0; i < 200; i++) assertEquals(0, lj.brMotion.distAll[i]);
		assertEquals(0, lj.brMotion.max);
		edt(() -> lj.graphPanel.graphChoice.setSelectedItem("Mean Square Displacement"));
		assertFalse(item("Save Histogram...").isEnabled());
	}

	@Test
	void magnificationShowsScreenOverHeight() throws Exception {
		menu("Show Magnification");
		MagWindow w = lj.controlPanel.magWindow;
		assertTrue(w.isVisible());
		// The label's value comes from this experiment's box and screen settings.
		assertEquals("62.5", w.magLabel.getText());
		// the magnification of a 16 x 16 box is shown whole
		edt(() -> w.setMagLabel(15.625f));
		assertEquals("15.625", w.magLabel.getText());
		assertTrue(w.magLabel.getPreferredSize().width <= w.magLabel.getWidth());
	}

	@Test
	void averagesShowRealUnitsAndTheTitleBarCloseResetsTheButton() throws Exception {
		edt(() -> lj.controlPanel.avgButton.doClick());
		assertTrue(lj.avgPanel.isVisible());
		run(() -> lj.avgPanel.count > 10);
		edt(() -> lj.avgPanel.realUnitsButton.doClick());
		RealUnitsWindow w = lj.avgPanel.realUnitsWin;
		// IsVisible, with a capital I, is a method of RealUnitsWindow and is called as the class
		// names it.
		assertTrue(w.IsVisible());
		assertEquals("Hide Real Units", lj.avgPanel.realUnitsButton.getText());
		// WINDOW_CLOSING stands for the title-bar close. It must hide the window and restore the
		// averages panel's button label.
		edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		assertFalse(w.isVisible());
		assertEquals("Show Real Units", lj.avgPanel.realUnitsButton.getText());
	}

	@Test
	void additionalControlsReachTheModel() throws Exception {
		edt(() -> lj.controlPanel.addParamButton.doClick());
		AdditionalControlsPanel p = lj.addControls.panel;
		assertTrue(lj.addControls.isVisible());
		// "Periodic Walls" corresponds to wallsType 0.
		edt(() -> p.wallsChoice.setSelectedItem("Periodic Walls"));
		assertEquals(0, lj.param.sParam.wallsType);
		edt(() -> p.gravityBox.doClick());
		assertTrue(lj.param.sParam.gravity);
		assertTrue(p.gravitySlider.isVisible());
		// The gravity slider reads in hundredths: 30 gives 0.3. The epsAB slider works the same
		// way: 250 gives 2.5.
		edt(() -> p.gravitySlider.setValue(30));
		assertEquals(0.3, lj.param.fParam.gravity, 1e-9);
		edt(() -> p.abSlider.setValue(250));
		assertEquals(2.5f, lj.param.fParam.epsAB);

		// Switching to the piston container turns off box and gravity and hides the
		// constant-temperature box. The external-pressure slider stays hidden while the piston is
		// arrested, as the experiment file sets it.
		edt(() -> p.containerChoice.setSelectedItem("Container with Piston"));
		assertFalse(lj.param.sParam.box);
		assertFalse(lj.param.sParam.gravity);
		assertFalse(lj.controlPanel.constTempBox.isVisible());
		assertTrue(p.lockBox.isVisible());
		assertFalse(p.extPSlider.isVisible());
		edt(() -> p.lockBox.doClick());
		assertFalse(lj.param.sParam.arrestPiston);
		assertTrue(p.extPSlider.isVisible());
		// The piston mass slider value is taken unscaled, while the pressure slider reads in
		// hundredths: 150 gives 1.5.
		edt(() -> p.pistonMassSlider.setValue(25));
		assertEquals(25, lj.param.piston.mass);
		edt(() -> p.extPSlider.setValue(150));
		assertEquals(1.5, lj.param.fParam.pressure, 1e-9);

		// sliders are hidden while running
		edt(() -> lj.controlPanel.startButton.doClick());
		assertFalse(p.extPSlider.isVisible());
		assertTrue(p.extPLabel2.isVisible());
		edt(() -> lj.controlPanel.pauseButton.doClick());

		edt(() -> p.containerChoice.setSelectedItem("Rigid Container"));
		assertTrue(lj.param.sParam.box);
		assertTrue(p.densitySlider.isVisible());
		// The density slider also reads in hundredths: 20 gives 0.2.
		edt(() -> p.densitySlider.setValue(20));
		assertEquals(0.2, lj.param.fParam.density, 1e-9);
	}

	@Test
	void badIntervalKeepsTheDialogOpen() throws Exception {
		menu("Start Saving Data...");
		SaveParamDialog d = lj.menu.saveParamDialog;
		// Text, zero, a fraction, a negative number and an empty field are each rejected. The
		// field resets to "1", the dialog stays open and saving does not start.
		for (String s : new String[] {"abc", "0", "1.5", "-2", ""}) {
			edt(() -> {
				d.stepField.setText(s);
				// Setting the text and pressing Ok happen in one event-thread task, so no other
				// event runs between them.
				click(d, "Ok");
			});
			assertEquals("1", d.stepField.getText());
			assertTrue(d.isVisible());
			assertFalse(lj.saveData.saveData);
		}
		edt(() -> click(d, "Cancel"));
		assertFalse(d.isVisible());
		assertEquals("Start Saving Data...", lj.menu.saveDataItem.getText());
	}

	/**
	 * Depth-first search by exact button text; a button that does not match is still searched as a
	 * container.
	 */
	static void click(java.awt.Container c, String text) {
		for (java.awt.Component x : c.getComponents()) {
			if (x instanceof JButton && text.equals(((JButton) x).getText())) {
				((JButton) x).doClick();
				return;
			}
			if (x instanceof java.awt.Container) click((java.awt.Container) x, text);
		}
	}

	@Test
	void captionButtonPassesTheTextToTheMovie() throws Exception {
		edt(() -> {
			// what SaveParamDialog does once the movie file is open
			assertFalse(lj.saveMovie.openFile(dir.resolve("m.smv").toFile()));
			lj.saveMovie.saveMovie = true;
			lj.menu.setMovieItemLabel("Stop Saving Movie");
			lj.controlPanel.showTextButton();
		});
		edt(() -> lj.controlPanel.textButton.doClick());
		Comments c = null;
		// The caption dialog is found by scanning for a showing Comments window.
		for (Window w : Window.getWindows()) if (w instanceof Comments && w.isShowing()) c = (Comments) w;
		assertNotNull(c);
		// Copies c into a variable that is never reassigned, so the lambda below can capture it.
		Comments cc = c;
		edt(() -> {
			cc.textArea.setText("hello");
			click(cc, "Ok");
		});
		assertEquals("hello", lj.saveMovie.text);
		assertTrue(lj.saveMovie.saveText);
		// Stopping the movie from the menu must hide the caption button again.
		menu("Stop Saving Movie");
		assertFalse(lj.controlPanel.textButton.isVisible());
	}

	@Test
	void presetExperimentsLoadFromArgs() throws Exception {
		// the mended File menu offers both experiment items
		assertNotNull(item("Open Preset Experiment..."));
		assertNotNull(item("Open Custom Experiment..."));
		// The two-atom variant is written next to the four-atom file. The Args file then points at
		// it by absolute path.
		String other = EXPERIMENT.replace("atoms 4", "atoms 2").replace("1 0 1.0 3.0 0.2 0.7\n1 0 3.0 3.0 -0.4 -1.2\n", "");
		File f = dir.resolve("two.smd").toFile();
		Files.writeString(f.toPath(), other);
		File args = dir.resolve("Args.txt").toFile();
		// The Args text has a comment, a blank line, one category|title|path entry and a line
		// without separators. getArgs is expected to return two entries from these four lines.
		Files.writeString(args.toPath(), "# presets\n\nGases|Two particles|" + f.getPath() + "\nbad line\n");
		String[] a = new ReadArgs().getArgs(args.getPath());
		assertEquals(2, a.length);
		edt(() -> {
			lj.openFileDialog = new OpenFileDialog(lj, a);
			// getStatus is false for this dialog. It is true for the dialogs built from an empty
			// list or from a two-field entry only.
			assertFalse(lj.openFileDialog.getStatus());
			lj.menu.enableChooseExp(true);
		});
		menu("Open Preset Experiment...");
		OpenFileDialog d = lj.openFileDialog;
		assertTrue(d.isVisible());
		assertEquals("Gases", d.categoryList.getModel().getElementAt(0));
		edt(() -> {
			d.titleList.setSelectedIndex(0);
			// A MOUSE_CLICKED with click count 2 is a double click on the selected title. It must
			// close the dialog and load the two-atom experiment.
			d.titleList.dispatchEvent(new MouseEvent(d.titleList, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, 5, 5, 2, false));
		});
		assertFalse(d.isVisible());
		assertEquals(2, lj.param.nAtom);
		assertTrue(item("Reset Experiment").isEnabled());
	}

	@Test
	void missingOrEmptyArgsOfferNoPreset() throws Exception {
		assertEquals(0, new ReadArgs().getArgs(dir.resolve("none.txt").toString()).length);
		edt(() -> {
			OpenFileDialog d = new OpenFileDialog(lj, new String[] {"only|two"});
			assertTrue(d.getStatus());
			d.dispose();
		});
	}

	@Test
	void densityNoticeCanBeSwitchedOff() throws Exception {
		// The notice is built with invokeLater, so the test thread does not block on it. The
		// window is then awaited by polling.
		SwingUtilities.invokeLater(() -> new MagAlert(lj, "notice", (byte) 1));
		waitFor(() -> {
			for (Window w : Window.getWindows()) if (w instanceof MagAlert && w.isShowing()) return true;
			return false;
		});
		MagAlert m = null;
		for (Window w : Window.getWindows()) if (w instanceof MagAlert && w.isShowing()) m = (MagAlert) w;
		MagAlert mm = m;
		edt(() -> {
			// The notice's checkbox sits in the first component of the content pane. Each checkbox
			// there is clicked before Ok.
			for (java.awt.Component x : ((java.awt.Container) mm.getContentPane().getComponent(0)).getComponents())
				if (x instanceof JCheckBox) ((JCheckBox) x).doClick();
			click(mm, "Ok");
		});
		// The notice built with byte 1 switches off only the increase-density notice; the decrease
		// notice stays on.
		assertFalse(lj.incrDensityAlert);
		assertTrue(lj.decrDensityAlert);
		// closing the choice of distribution with the window control distributes instantaneously
		lj.param.sParam.setSpread(false);
		// The answer handler is registered before the dialog is created, so it can close the
		// TwoChoices window when it appears.
		SwingTests.answer(TwoChoices.class, "", w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		edt(() -> new TwoChoices(lj, "alert", " real time ", " instantaneously "));
		assertTrue(lj.param.sParam.spread);
		menu("Disable All Notices");
		assertFalse(lj.autoDensityAlert);
		assertEquals("Enable All Notices", lj.menu.noticesItem.getText());
	}

	@Test
	void snapshotsOfGraphAndScreenAreSavedAsBmp() throws Exception {
		menu("Graph");
		DesktopFrame gallery = lj.menu.desktopFrame;
		JInternalFrame[] frames = gallery.graphDesktop.getAllFrames();
		assertEquals(1, frames.length);
		GraphWindow g = (GraphWindow) frames[0];
		// The graph snapshot is titled after the graph shown, "Temperature" here, until Ok renames
		// it with the text area's content.
		assertEquals("Temperature", g.getTitle());
		edt(() -> {
			g.textArea.setText("My graph");
			click(g.getContentPane(), "Ok");
		});
		assertEquals("My graph", g.getTitle());

		menu("Screen");
		PictureWindow p = null;
		for (JInternalFrame f : gallery.graphDesktop.getAllFrames()) if (f instanceof PictureWindow) p = (PictureWindow) f;
		assertNotNull(p);
		BufferedImage copy = (BufferedImage) p.panel.offImage;
		BufferedImage screen = (BufferedImage) lj.screenPanel.offImage;
		// The screen snapshot copies the screen's offscreen image; one pixel inside it is compared
		// as a check.
		assertEquals(screen.getRGB(125, 125), copy.getRGB(125, 125));
		// the snapshot stays the selected frame when the screen changes
		edt(() -> lj.screenPanel.setBackground(1));
		assertTrue(p.isSelected());

		File out = dir.resolve("shot.bmp").toFile();
		answerFileDialog(out);
		edt(() -> gallery.saveInFile());
		BufferedImage saved = ImageIO.read(out);
		assertEquals(p.getWidth(), saved.getWidth());
		assertEquals(p.getHeight(), saved.getHeight());

		// closing the replace prompt keeps the file; a failed write is told in a warning
		Files.writeString(out.toPath(), "keep");
		answerFileDialog(out);
		SwingTests.answer(JDialog.class, "Save Snapshot", w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		edt(() -> gallery.saveInFile());
		assertEquals(4, out.length());
		AtomicBoolean warned = new AtomicBoolean();
		File taken = dir.resolve("taken.bmp").toFile();
		// Creating taken/full makes taken.bmp a directory. After Yes on the replace prompt the
		// write fails, and the test expects a dialog titled "Warning".
		Files.createDirectories(taken.toPath().resolve("full"));
		answerFileDialog(taken);
		SwingTests.answer(JDialog.class, "Save Snapshot", w -> SwingTests.find(w, JButton.class, "Yes").doClick());
		SwingTests.answer(JDialog.class, "Warning", w -> {
			warned.set(true);
			w.dispose();
		});
		edt(() -> gallery.saveInFile());
		assertTrue(warned.get());
	}

	@Test
	void editAndSelectDialogsStartAfreshEachTimeTheyAreShown() throws Exception {
		// The loop runs twice. Both the first and the second closing of the Particles dialog must
		// reset edit mode to 0, not only the first.
		for (int i = 0; i < 2; i++) {
			menu("Particles...");
			EditSystem e = MyMenu.editWindow;
			edt(() -> e.killButton.doClick());
			assertEquals(2, lj.param.sParam.edit);
			edt(() -> e.dispatchEvent(new WindowEvent(e, WindowEvent.WINDOW_CLOSING)));
			assertEquals(0, lj.param.sParam.edit, "closing " + (i + 1));
		}
		menu("Select Particles...");
		SelectParticles s = lj.menu.selectWindow;
		// Choosing to select particles sets edit mode 5. Closing the dialog and opening it again
		// must clear the radio group and edit mode.
		edt(() -> SwingTests.find(s.getContentPane(), JRadioButton.class, " Select particle(s)").doClick());
		assertEquals(5, lj.param.sParam.edit);
		edt(() -> s.dispatchEvent(new WindowEvent(s, WindowEvent.WINDOW_CLOSING)));
		menu("Select Particles...");
		assertTrue(s.isVisible());
		assertNull(s.group.getSelection());
		assertEquals(0, lj.param.sParam.edit);
	}

	@Test
	void backgroundAndDelayMenus() throws Exception {
		menu("Gray");
		// Gray is background code 2, and Medium Delay sets speed to 300 and unchecks No Delay.
		assertEquals(2, lj.screenPanel.backgroundColor);
		menu("Medium Delay");
		assertEquals(300, lj.speed);
		assertFalse(item("No Delay").isSelected());
	}
}
