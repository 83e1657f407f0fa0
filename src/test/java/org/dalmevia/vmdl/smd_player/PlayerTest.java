/*
 * Drives the movie player from JUnit on movies that TestMovies writes into a temporary directory.
 * Each test opens a movie through MovieViewer.main2 and then works the buttons, menu items, file
 * reader and dialogs of the open player. manager and noManager install a class-wide file manager
 * only when none is set, and remove only that one. close lets the animation thread go idle before
 * stopping the player, then disposes every window. Checks cover header display settings, frame
 * reading forwards, backwards and by seek, pixel colours per display mode, snapshots, averages,
 * graph choices and rejection of files that are not movies.
 */
package org.dalmevia.vmdl.smd_player;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.dalmevia.vmdl.SwingTests.edt;
import static org.dalmevia.vmdl.SwingTests.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;

import org.dalmevia.vmdl.SwingTests;
import org.dalmevia.vmdl.TestMovies;
import org.dalmevia.vmdl.VMDLStarter;
import org.dalmevia.vmdl.filemanager.CPSFileManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The movie player's jobs, each started as the program starts them: MovieViewer.main2 with the
 * movie's path, then the buttons and menu items of the open player.
 */
class PlayerTest {

	/**
	 * Five display-setting bytes, all zero. Tests pass these where the header's display options do
	 * not matter.
	 */
	static final byte[] PLAIN = {0, 0, 0, 0, 0};

	@TempDir
	Path dir;
	/**
	 * The player opened by the current test. close stops it, and stays null-safe when a test
	 * opened none.
	 */
	MovieViewer v;

	@TempDir
	static Path root;
	static CPSFileManager manager;

	@BeforeAll
	static void manager() throws Exception {
		// A manager installed by another test class is left in place.
		if (VMDLStarter.manager == null)
			VMDLStarter.manager = manager = new CPSFileManager(root.toFile(), "My Files", new String[] {".smv"});
	}

	@AfterAll
	static void noManager() {
		// The manager is removed only if it is still the one installed here.
		if (VMDLStarter.manager == manager) VMDLStarter.manager = null;
	}

	/**
	 * MovieViewer.stop kills the animation thread, which must not happen inside an AWT call, or
	 * the AWT lock it holds is never released. So the thread is first left idle in its pause loop.
	 */
	@AfterEach
	void close() throws Exception {
		// running is cleared, then the thread gets 100 ms to reach its pause loop. stop must not
		// kill it in the middle of an AWT call, or the AWT lock it holds is never released.
		if (v != null) {
			v.running = false;
			Thread.sleep(100);
			v.stop();
		}
		edt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	File movie(String name, String sig, String[] names, int frames, byte[] display, String[] captions)
			throws Exception {
		return TestMovies.write(dir.resolve(name).toFile(), sig, names, frames, display, captions);
	}

	MovieViewer open(File f) throws Exception {
		MovieViewer.main2(new String[] {f.getPath()});
		v = (MovieViewer) MovieViewer.top;
		edt(() -> {});
		return v;
	}

	/**
	 * Any name other than "Play" or "Rewind" presses the averages button.
	 */
	void press(String button) throws Exception {
		edt(() -> {
			if (button.equals("Play")) v.controlPanel.forwardButton.doClick();
			else if (button.equals("Rewind")) v.controlPanel.reverseButton.doClick();
			else v.controlPanel.avgButton.doClick();
		});
	}

	/**
	 * Presses the button and waits until playing stopped and the last frame was drawn to the end
	 * of the animation loop's pass, whose last step moves the graph's arrow to the frame.
	 */
	void playToStop(String button) throws Exception {
		press(button);
		// Waiting only for running to turn false is not enough. The graph arrow reaching the frame
		// number marks the end of the loop's last pass.
		waitFor(() -> !v.running && v.graphPanel.graph.arrow == v.screenPanel.param.frameNumber);
		edt(() -> {});
	}

	void menu(String text) throws Exception {
		edt(() -> item(text).doClick());
	}

	JMenuItem item(String text) {
		return SwingTests.item(v.menu, text);
	}

	/**
	 * Drawing into a TYPE_INT_RGB copy lets any Image be sampled. The mask drops alpha and gives
	 * 0xRRGGBB, so 0 means black.
	 */
	static int rgb(Image img, int x, int y) {
		BufferedImage b = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics g = b.getGraphics();
		g.drawImage(img, 0, 0, null);
		return b.getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	void openingAMovieAppliesTheDisplaySettingsOfItsHeader() throws Exception {
		// colorPart 1 (Absolute Kin.E), gray background, averages, additional information, graph item 2.
		open(movie("head.smv", "umansenrg", TestMovies.NAMES, 3, new byte[] {1, 2, 1, 1, 2}, null));

		assertFalse(v.file.fail);
		assertEquals(0, v.screenPanel.param.frameNumber);
		// A "umansenrg" movie offers six display choices; the "umanskino" movie in the next test
		// offers three.
		assertEquals(6, v.controlPanel.cpChoice.getItemCount());
		assertEquals("Absolute Kin.E", v.controlPanel.cpChoice.getSelectedItem());
		// Header byte 1 selects "Absolute Kin.E", whose colorPart code is 3, as the codes table in
		// displayModesColourTheParticlesAndOpenTheirSpectra also maps it.
		assertEquals(3, v.colorPart);
		assertTrue(v.kinESpecterWin.isVisible());
		assertEquals(2, v.screenPanel.backgroundColor);
		assertTrue(v.menu.backgroundItem[2].isSelected());
		assertFalse(v.menu.backgroundItem[0].isSelected());
		assertTrue(v.avgPanel.isVisible());
		assertTrue(v.controlPanel.addInfoDialog.isVisible());
		// Graph byte 2 selects "Kinetic Energies", graph number 2, with the kinetic row index at
		// 2.
		assertEquals("Kinetic Energies", v.graphPanel.graphChoice.getSelectedItem());
		assertEquals(2, v.graphPanel.graph.graphNumber);
		assertEquals(2, v.screenPanel.param.kinEIndex);
	}

	@Test
	void anOldMovieWithoutDisplaySettingsOpensWithTheDefaults() throws Exception {
		open(movie("head.smv", "umansenrg", TestMovies.NAMES, 3, new byte[] {1, 2, 1, 1, 2}, null));
		// Written with no display bytes. Opening it over the configured movie must reset every
		// setting the first header had applied.
		movie("kino.smv", "umanskino", TestMovies.NAMES, 3, null, null);
		edt(() -> v.startNewMovie(dir.resolve("kino.smv").toString()));
		assertEquals(3, v.controlPanel.cpChoice.getItemCount());
		assertEquals(0, v.colorPart);
		assertFalse(v.kinESpecterWin.isVisible());
		assertEquals(0, v.screenPanel.backgroundColor);
		assertFalse(v.avgPanel.isVisible());
		assertFalse(v.controlPanel.addInfoDialog.isVisible());
		assertEquals(0, v.graphPanel.graphChoice.getSelectedIndex());
		playToStop("Play");
		assertEquals(3, v.screenPanel.param.frameNumber);
	}

	@Test
	void playRewindAndTheSliderShowTheChosenFrames() throws Exception {
		String[] captions = new String[30];
		// Index 29 holds the caption of frame 30, since frames count from 1.
		captions[29] = "Frame thirty";
		open(movie("play.smv", "umansmovi", TestMovies.NAMES, 40, PLAIN, captions));
		Parameters p = v.screenPanel.param;

		playToStop("Play");
		assertEquals(40, p.frameNumber);
		// x[0] is expected to be 20 plus the frame number: 60 at frame 40 and 21 at frame 1.
		assertEquals(20 + 40, p.x[0]);
		assertEquals("Frame thirty", v.controlPanel.textArea.getText());
		assertFalse(v.controlPanel.forwardButton.isEnabled());

		playToStop("Rewind");
		assertEquals(1, p.frameNumber);
		assertEquals(21, p.x[0]);
		assertFalse(v.controlPanel.reverseButton.isEnabled());

		// The slider chooses frame 25; Play starts there and stops at the caption of frame 30.
		edt(() -> item("Stop at Captions").setSelected(true));
		edt(() -> v.controlPanel.frameSlider.setValue(25));
		playToStop("Play");
		assertEquals(30, p.frameNumber);
		assertEquals(25, v.graphPanel.graph.frameFirst);
		assertEquals(6, v.graphPanel.graph.count);
	}

	@Test
	void forwardBackwardAndSeekReadTheSameFrames() throws Exception {
		open(movie("seek.smv", "umansenrg", TestMovies.NAMES, 40, PLAIN, new String[] {"one", null, "three"}));
		WorkWithFile file = v.file;
		Parameters p = v.screenPanel.param;
		List<double[]> forward = new ArrayList<double[]>();
		boolean end = false;
		// readFrame returns true once the last frame has been read. All 40 frames are recorded,
		// each as frame number, one position, one kinetic energy and the newest data value.
		while (!end) {
			end = file.readFrame(false);
			forward.add(new double[] {p.frameNumber, p.x[3], p.kE[1], p.data[2][p.lastSlot()]});
		}
		assertEquals(40, forward.size());
		assertEquals(40, p.frameNumber);
		assertEquals(2.40, forward.get(39)[3], 1e-12);

		// Backwards: each step reads the frame before the shown one, down to frame 1.
		for (int n = 39; n >= 1; n--) {
			assertFalse(file.previousFrame());
			assertEquals(n == 1, file.readFrame(true));
			assertArrayEquals(forward.get(n - 1), new double[] {p.frameNumber, p.x[3], p.kE[1], p.data[2][p.lastSlot()]});
		}
		// At frame 1 there is nothing earlier, and previousFrame returns true.
		assertTrue(file.previousFrame());

		// Jumps in both directions land on the chosen frame.
		for (int n : new int[] {17, 1, 40, 3}) {
			v.reverse = false;
			p.setFrameNumberNew((short) n);
			assertFalse(file.skipMovie());
			file.readFrame(false);
			assertArrayEquals(forward.get(n - 1), new double[] {p.frameNumber, p.x[3], p.kE[1], p.data[2][p.lastSlot()]});
			v.reverse = true;
			p.setFrameNumberNew((short) n);
			assertFalse(file.skipMovie());
			file.previousFrame();
			file.readFrame(true);
			assertArrayEquals(forward.get(n - 1), new double[] {p.frameNumber, p.x[3], p.kE[1], p.data[2][p.lastSlot()]});
		}
		// The last seek ended on frame 3, so its caption is the one shown.
		assertEquals("three", p.text);
		// Frame 41 lies beyond the 40-frame movie, and skipMovie returns true.
		p.setFrameNumberNew((short) 41);
		assertTrue(file.skipMovie());
	}

	@Test
	void displayModesColourTheParticlesAndOpenTheirSpectra() throws Exception {
		open(movie("modes.smv", "umansenrg", TestMovies.NAMES, 2, PLAIN, null));
		// One frame is read and drawn with the current colorPart before the modes are switched.
		v.file.readFrame(false);
		v.screenPanel.updateScreen(v.colorPart);
		// Atom 0 (type G, kinetic energy 1, potential energy 0) has its centre at (33, 42).
		int[] expected = {
			0x00FF00,                                           // Particle Type: green
			Color.HSBtoRGB(1f / 16, 1, 1) & 0xFFFFFF,           // Absolute Kin.E: hue kE/16
			Color.HSBtoRGB(Math.min(0.8f, 1 / (4 * v.screenPanel.param.getTemp())), 1, 1) & 0xFFFFFF,
			0x00FFFF,                                           // Pot. Energy: 0 is cyan
			Color.HSBtoRGB(1f / 12, 1, 1) & 0xFFFFFF,           // Mass: hue 1/12 for G
		};
		// Maps each combo index to its colorPart: Particle Type 0, Absolute Kin.E 3, third entry
		// 4, Pot. Energy 5 and Mass 2.
		byte[] codes = {0, 3, 4, 5, 2};
		for (int i = 0; i < 5; i++) {
			final int index = i;
			edt(() -> v.controlPanel.cpChoice.setSelectedIndex(index));
			assertEquals(codes[i], v.colorPart);
			assertEquals(expected[i], rgb(v.screenPanel.offImage, 33, 42), "mode " + i);
		}
		// Mass was the last mode chosen. Its spectrum is the one left showing, and the potential
		// energy window has been hidden.
		assertTrue(v.massSpecterWin.isVisible());
		assertFalse(v.potESpecterWin.isVisible());
		assertNotNull(v.kinESpecterWin);
		assertNotNull(v.kinE2SpecterWin);
		assertFalse(item("Reset Trajectories").isEnabled());

		// Trajectories: a line from each centre, restarted by Reset Trajectories.
		edt(() -> v.controlPanel.cpChoice.setSelectedItem("Trajectories"));
		assertTrue(item("Reset Trajectories").isEnabled());
		assertFalse(v.massSpecterWin.isVisible());
		v.file.readFrame(false);
		v.screenPanel.updateScreen(v.colorPart);
		assertEquals(0x00FF00, rgb(v.screenPanel.offImage, 34, 42));
		menu("Reset Trajectories");
		assertEquals(0, rgb(v.screenPanel.offImage, 34, 42));
	}

	@Test
	void backgroundMenuKeepsExactlyOneItemChecked() throws Exception {
		open(movie("bg.smv", "umansmovi", TestMovies.NAMES, 2, PLAIN, null));
		v.file.readFrame(false);
		// Choosing White a second time must leave it checked; a radio-style group does not toggle
		// off.
		menu("White");
		assertEquals(1, v.screenPanel.backgroundColor);
		assertEquals(0xFFFFFF, rgb(v.screenPanel.offImage, 5, 200));
		menu("White");
		assertTrue(v.menu.backgroundItem[1].isSelected());
		assertFalse(v.menu.backgroundItem[0].isSelected());
		menu("Gray");
		assertFalse(v.menu.backgroundItem[1].isSelected());
		assertEquals(Color.gray.getRGB() & 0xFFFFFF, rgb(v.screenPanel.offImage, 5, 200));
	}

	@Test
	void speedMenuSetsTheFrameGap() throws Exception {
		open(movie("speed.smv", "umansmovi", TestMovies.NAMES, 2, PLAIN, null));
		// speed starts at 0 and takes the value of each delay item chosen; the earlier choice's
		// item loses its check.
		assertEquals(0, v.speed);
		menu("Extra Slow");
		assertEquals(1200, v.speed);
		menu("Normal");
		assertEquals(60, v.speed);
		assertFalse(v.menu.speedItem[3].isSelected());
		assertFalse(v.menu.speedItem[0].isSelected());
	}

	@Test
	void noticesItemTogglesTheMagnificationNotices() throws Exception {
		open(movie("notice.smv", "umansmovi", TestMovies.NAMES, 2, PLAIN, null));
		// The item toggles the notices flag, and its label changes between Disable and Enable.
		menu("Disable All Notices");
		assertFalse(v.controlPanel.incrDensityAlert);
		assertNotNull(item("Enable All Notices"));
		menu("Enable All Notices");
		assertTrue(v.controlPanel.incrDensityAlert);
		assertNotNull(item("Disable All Notices"));
	}

	@Test
	void magnificationWindowShowsSigma() throws Exception {
		open(movie("mag.smv", "umansmovi", TestMovies.NAMES, 2, PLAIN, null));
		playToStop("Play");
		menu("Show Magnification");
		assertTrue(v.controlPanel.magWindow.isVisible());
		// The label's value comes from this movie's settings.
		assertEquals("25.0", v.controlPanel.magWindow.magLabel.getText());
	}

	@Test
	void snapshotsCopyTheGraphAndThePictureWhilePaused() throws Exception {
		open(movie("snap.smv", "umansmovi", TestMovies.NAMES, 3, PLAIN, null));
		playToStop("Play");
		// The snapshot items act on the paused player, so the movie is played to its end first.
		assertTrue(item("Picture").isEnabled());
		menu("Graph");
		menu("Picture");
		JInternalFrame[] frames = v.desktopFrame.graphDesktop.getAllFrames();
		assertEquals(2, frames.length);
		// Graph and Picture each add an internal frame. Their order in the desktop is not relied
		// on.
		PictureWindow picture = (PictureWindow) (frames[0] instanceof PictureWindow ? frames[0] : frames[1]);
		picture.textArea.setText("My picture");
		// actionPerformed is called with an ActionEvent whose command is "Ok", in place of a click
		// on the dialog's button.
		edt(() -> picture.actionPerformed(new java.awt.event.ActionEvent(new javax.swing.JButton("Ok"), 0, "Ok")));
		assertEquals("My picture", picture.getTitle());
		assertEquals(rgb(v.screenPanel.offImage, 33, 42), rgb(picture.panel.offImage, 33, 42));
		// Three pixels right of atom 0's centre the copy is still green, inside the particle.
		assertEquals(0x00FF00, rgb(picture.panel.offImage, 33 + 3, 42));

		// Save...: closing the replace prompt keeps the file
		assertTrue(picture.isSelected());
		File out = dir.resolve("shot.bmp").toFile();
		Files.writeString(out.toPath(), "keep");
		SwingTests.answerFileDialog(out);
		SwingTests.answer(JDialog.class, "Save Snapshot", w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		edt(() -> v.desktopFrame.saveInFile());
		// Closing the replace prompt must keep the four-byte file unchanged.
		assertEquals(4, out.length());
		// Quit and closing the window stop the player, which takes the gallery with it.
		v.stop();
		assertFalse(v.desktopFrame.isDisplayable());
	}

	@Test
	void averagesAndRealUnitsFollowThePlayedFrames() throws Exception {
		open(movie("avg.smv", "umansmovi", TestMovies.NAMES, 4, PLAIN, null));
		press("Averages");
		assertTrue(v.avgPanel.isVisible());
		assertEquals("Hide Averages", v.controlPanel.avgButton.getText());
		playToStop("Play");
		assertEquals(4, v.avgPanel.count);
		// After four frames the averages hold the sum of the first data row, 0.01 + 0.02 + 0.03 +
		// 0.04 = 0.10. Time is expected to be 4 × 0.005 × 20 = 0.4.
		assertEquals(0.01 + 0.02 + 0.03 + 0.04, v.avgPanel.data[0], 1e-12);
		assertEquals(4 * 0.005 * 20, v.avgPanel.time, 1e-12);

		edt(() -> v.avgPanel.realUnitsButton.doClick());
		RealUnitsWindow ru = v.avgPanel.realUnitsWin;
		assertTrue(ru.isVisible());
		edt(() -> ru.dispatchEvent(new WindowEvent(ru, WindowEvent.WINDOW_CLOSING)));
		assertFalse(ru.isVisible());
		assertEquals("Show Real Units", v.avgPanel.realUnitsButton.getText());

		// Pressing the averages button again hides the panel.
		press("Averages");
		assertFalse(v.avgPanel.isVisible());
	}

	@Test
	void additionalInformationNamesTheContainer() throws Exception {
		// Gravity 0.5 in frame 1 (at 38 bytes into the 108-byte frame) and 0 in frame 2, with no piston.
		File f = movie("info.smv", "umansmovi", TestMovies.NAMES, 2, PLAIN, null);
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			// In a two-frame movie of 108-byte frames, f.length() - 2 * 108 is the start of frame
			// 1, and 38 bytes further in lies the gravity value.
			raf.seek(f.length() - 2 * 108 + 38);
			raf.writeDouble(0.5);
		}
		open(f);
		playToStop("Play");
		edt(() -> v.controlPanel.showAddInfo.doClick());
		AdditionalInfoPanel panel = v.controlPanel.addInfoDialog.p;
		assertTrue(v.controlPanel.addInfoDialog.isVisible());
		// With gravity in frame 1 and no piston, the additional-information dialog names the
		// container "Rigid Container".
		assertEquals("Rigid Container", panel.titleLabel.getText());
		assertEquals("1.0", panel.abLabel.getText());
		assertEquals("Hide Additional Information", v.controlPanel.showAddInfo.getText());
	}

	@Test
	void graphChoiceMergesTheEnergyRowsInEveryOrder() throws Exception {
		// M-P1: the kinetic pair before Potential Energy; M-P2: a graph byte outside the list.
		String[] names = {"Temperature", "Kinetic Energy G", "Kinetic Energy B", "Potential Energy"};
		// Graph byte 99 lies outside the list, so the choice falls back to index 0.
		open(movie("order.smv", "umansenrg", names, 3, new byte[] {0, 0, 0, 0, 99}, null));
		javax.swing.JComboBox choice = v.graphPanel.graphChoice;
		assertEquals("Temperature", choice.getItemAt(0));
		assertEquals("Kinetic Energies", choice.getItemAt(1));
		assertEquals("Energy", choice.getItemAt(2));
		assertEquals("No Graph", choice.getItemAt(choice.getItemCount() - 1));
		assertEquals(0, choice.getSelectedIndex());
		// The kinetic pair begins at row 1, and Potential Energy at row 3.
		assertEquals(1, v.screenPanel.param.kinEIndex);
		assertEquals(3, v.screenPanel.param.engIndex);

		playToStop("Play");
		edt(() -> choice.setSelectedItem("Energy"));
		assertEquals(3, v.graphPanel.graph.graphNumber);
		assertEquals(3, v.graphPanel.graph.curves());
		// tE is kE plus pE: the kinetic pair weighted 2:2, plus the Potential Energy row.
		int slot = v.screenPanel.param.lastSlot();
		// Curve 2 is total energy, the mean of the kinetic pair plus potential energy: (1.03 +
		// 2.03) / 2 + 3.03 = 4.56.
		assertEquals((1.03 + 2.03) / 2 + 3.03, v.graphPanel.graph.value(2, slot), 1e-12);
		edt(() -> choice.setSelectedItem("No Graph"));
		// "No Graph" is the last item and has graph number 6.
		assertEquals(6, v.graphPanel.graph.graphNumber);
	}

	@Test
	void graphTakesClicksOnlyWhilePausedOnALineGraph() throws Exception {
		open(movie("mouse.smv", "umansmovi", TestMovies.NAMES, 3, PLAIN, null));
		Graph graph = v.graphPanel.graph;
		assertTrue(graph.enableMouseListener());
		playToStop("Play");
		// After play ends, the graph has no mouse listener. The Stop button adds one for the
		// paused line graph.
		assertEquals(0, graph.getMouseListeners().length);
		edt(() -> v.controlPanel.stopButton.doClick());
		assertEquals(1, graph.getMouseListeners().length);
		// A copy of the graph is kept before the click. A release at x0 + 1 is expected to change
		// one of two sampled pixels as the arrow moves to that point.
		Image before = MovieViewer.createXImage(250, 220);
		before.getGraphics().drawImage(graph.offImage, 0, 0, null);
		edt(() -> graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_RELEASED, 0, 0, graph.x0 + 1, 100, 1, false)));
		assertTrue(rgb(before, graph.x0 + 61, 38) != rgb(graph.offImage, graph.x0 + 61, 38)
				|| rgb(before, graph.x0 + 1, 150) != rgb(graph.offImage, graph.x0 + 1, 150));
		// Switching to a concentration histogram removes the mouse listener again.
		edt(() -> v.graphPanel.graphChoice.setSelectedItem("Concentration vs. X axis"));
		assertEquals(0, graph.getMouseListeners().length);
	}

	@Test
	void presetMoviesComeFromTheArgsFile() throws Exception {
		// The Args file is read from a path relative to the working directory. The third
		// |-separated field of each entry must name an existing movie file.
		String[] args = new ReadArgs().getArgs("SMDPlayerClasses/args/Args.txt");
		assertTrue(args.length > 0);
		for (String a : args) assertTrue(new File(a.split("\\|")[2]).isFile(), a);
		assertEquals(0, new ReadArgs().getArgs(dir.resolve("none.txt").toString()).length);

		open(movie("preset.smv", "umansmovi", TestMovies.NAMES, 2, PLAIN, null));
		assertNotNull(v.openFileDialog);
		assertTrue(item("Open Preset Movie...").isEnabled());
		menu("Open Preset Movie...");
		assertTrue(v.openFileDialog.isVisible());
		// One valid entry beside a malformed line gives status false. openSelected loads the
		// four-frame movie.
		OpenFileDialog d = new OpenFileDialog(v, new String[] {"Movies|Four|" + movie("four.smv", "umansenrg",
				TestMovies.NAMES, 4, PLAIN, null).getPath(), "bad line"});
		assertFalse(d.getStatus());
		edt(() -> d.titleList.setSelectedIndex(0));
		edt(() -> d.openSelected());
		assertEquals(4, v.screenPanel.param.maxFrameNumber);
		// An empty list gives status true.
		assertTrue(new OpenFileDialog(v, new String[0]).getStatus());
	}

	@Test
	void aMovieChosenWhilePlayingOpensAfterTheShownFrame() throws Exception {
		open(movie("first.smv", "umansmovi", TestMovies.NAMES, 40, PLAIN, null));
		// The slow speed keeps playback going while startNewMovie is called from the test thread.
		// The new seven-frame movie must replace the first one before the first reaches frame 40.
		menu("Slow");
		press("Play");
		waitFor(() -> v.screenPanel.param.frameNumber >= 1);
		v.startNewMovie(movie("second.smv", "umansenrg", TestMovies.NAMES, 7, PLAIN, null).getPath());
		waitFor(() -> v.controlPanel.frameSlider.getMaximum() == 7 && !v.running);
		assertTrue(v.screenPanel.param.frameNumber < 40);
		waitFor(() -> v.file.readEng);
	}

	@Test
	void filesThatAreNotMoviesAreRejected() throws Exception {
		open(movie("good.smv", "umansmovi", TestMovies.NAMES, 2, PLAIN, null));
		// A separate reader with its own Parameters, so the open player's state is not changed.
		Parameters p = new Parameters();
		WorkWithFile file = new WorkWithFile(p);

		File text = dir.resolve("text.smv").toFile();
		Files.writeString(text.toPath(), "This is a text file, not a movie.");
		File empty = movie("empty.smv", "umansmovi", TestMovies.NAMES, 0, PLAIN, null);
		File good = movie("cut.smv", "umansenrg", TestMovies.NAMES, 3, PLAIN, null);
		File cut = dir.resolve("cut2.smv").toFile();
		byte[] all = Files.readAllBytes(good.toPath());
		// Removing the last 20 bytes cuts into the third and last frame.
		Files.write(cut.toPath(), java.util.Arrays.copyOf(all, all.length - 20));

		// readHeader returns true on failure, for plain text as well as for a movie with no
		// frames, and sets fail.
		for (File f : new File[] {text, empty}) {
			file.setFile(f.getPath());
			file.openFile();
			assertTrue(file.readHeader(v), f.getName());
			assertTrue(file.fail);
		}
		file.setFile(dir.resolve("missing.smv").toString());
		file.openFile();
		// A missing file already fails at openFile.
		assertTrue(file.fail);

		// A cut file plays up to the damaged frame and then stops.
		file.setFile(cut.getPath());
		file.openFile();
		assertFalse(file.readHeader(v));
		// Frame storage is allocated after the header is read. The first two frames read normally,
		// and the cut third one returns true with fail set.
		p.allocData();
		assertFalse(file.readFrame(false));
		assertFalse(file.readFrame(false));
		assertTrue(file.readFrame(false));
		assertTrue(file.fail);
	}
}
