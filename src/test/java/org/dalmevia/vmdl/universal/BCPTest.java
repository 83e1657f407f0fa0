/*
 * Opens simulation and movie files through BCP.main2, with VMDLStarter.manager swapped for a
 * CPSFileManager over a temporary directory, and checks the AWT windows, threads and files that
 * result. Helpers find a showing frame by class, press AWT buttons by dispatching an ActionEvent
 * on the event thread, and tell whether a Simulation or Movie thread is running by scanning every
 * thread's stack for that class's run method. After each test the opened bcp is stopped, the test
 * waits until neither thread runs, disposes every window and puts the earlier manager back.
 */
package org.dalmevia.vmdl.universal;

import static org.dalmevia.vmdl.SwingTests.answer;
import static org.dalmevia.vmdl.SwingTests.edt;
import static org.dalmevia.vmdl.SwingTests.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JDialog;

import org.dalmevia.vmdl.VMDLStarter;
import org.dalmevia.vmdl.filemanager.CPSFileManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Files opened through BCP.main2, as the file manager opens them.
 */
class BCPTest {

	@TempDir
	Path dir;
	CPSFileManager old;
	BCP bcp;

	@BeforeEach
	void manager() {
		old = VMDLStarter.manager;
		// The manager is static and shared, so the earlier one is kept in old and restored after
		// each test.
		VMDLStarter.manager = new CPSFileManager(dir.toFile(), new String[] {".umd", ".umv"}, "MY_FILES", null);
	}

	/** Stops the simulation or movie thread as Quit does, and closes the windows once it ended. */
	@AfterEach
	void close() throws Exception {
		if (bcp != null)
			edt(bcp::stop);
		waitFor(() -> !running(Simulation.class) && !running(Movie.class));
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		VMDLStarter.manager = old;
	}

	/**
	 * Returns the first showing frame of the class, failing the test if there is none.
	 */
	static <T extends Frame> T shown(Class<T> c) {
		for (Frame f : Frame.getFrames())
			if (c.isInstance(f) && f.isShowing())
				return c.cast(f);
		throw new AssertionError("no " + c.getSimpleName());
	}

	static void click(Container c, String label) throws Exception {
		edt(() -> {
			for (Component b : c.getComponents())
				if (b instanceof Button && label.equals(((Button) b).getLabel()))
					b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
		});
	}

	static boolean running(Class<? extends Runnable> c) {
		// Matches only the exact class name with a run frame anywhere in a stack, so a subclass's
		// own run would not count.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals(c.getName()) && e.getMethodName().equals("run"))
					return true;
		return false;
	}

	@Test
	void aBadMovieIsReportedAndItsPlayerEnds() throws Exception {
		File bad = dir.resolve("bad.umv").toFile();
		Files.writeString(bad.toPath(), "not a movie");
		// A file that is not a movie makes main2 throw UnknownError, and the test then waits until
		// the movie's thread has ended.
		assertThrows(UnknownError.class, () -> BCP.main2(new String[] {bad.getPath()}));
		waitFor(() -> !running(Movie.class));
	}

	File loaded() throws Exception {
		File f = dir.resolve("gas.umd").toFile();
		Files.writeString(f.toPath(), SimulationTest.dimerGas(40));
		BCP.main2(new String[] {f.getAbsolutePath()});
		// The MainWindow that main2 shows carries the BCP instance, which close stops after the
		// test.
		bcp = shown(MainWindow.class).bcp;
		return f;
	}

	@Test
	void aSimulationAdvancesAfterStartAndKeepsItsEnergy() throws Exception {
		loaded();
		MolecularDinamics md = bcp.simulation.molDinamics;
		double[] x = md.atoms.r[0].clone();
		// The value read at fastIndex[5] in row 0 is compared after running with a relative
		// tolerance of 1e-9 of its size.
		double e = md.param.data[0][md.param.fastIndex[5]];
		click(bcp.simulation.mainWindow.controlPanel, "Start");
		// The simulation counts as advancing once its time passes 10 and the first atom's position
		// differs from the copy taken before Start.
		waitFor(() -> md.time.time > 10 && !Arrays.equals(x, md.atoms.r[0]));
		assertEquals(e, md.param.data[0][md.param.fastIndex[5]], 1e-9 * Math.abs(e));
	}

	@Test
	void aMoviePlaysItsFrames() throws Exception {
		BCP.main2(new String[] {new File("files/EXAMPLES/DIMERIZATION.umv").getAbsolutePath()});
		MovieWindow w = shown(MovieWindow.class);
		bcp = w.bcp;
		ReadMovie movie = bcp.movie.readMovie;
		double[] x = movie.atoms.r[0].clone();
		click(w.controlPanel, ">>");
		waitFor(() -> movie.frameNumber > 3 && !Arrays.equals(x, movie.atoms.r[0]));
	}

	@Test
	void aSaveStepWithoutDigitsIsRefusedInItsDialog() throws Exception {
		loaded();
		edt(() -> bcp.simulation.startSaveData(bcp));
		SaveParamDialog d = bcp.simulation.saveParamDialog;
		// Both an empty step and a lone "." must be rejected: the field is reset to "1" and the
		// dialog stays open.
		for (String step : new String[] {"", "."}) {
			edt(() -> d.stepField.setText(step));
			click(d.stepField.getParent(), "Ok");
			assertEquals("1", d.stepField.getText());
			assertTrue(d.isShowing());
		}
	}

	@Test
	void aRestartFromAFileThatTurnedBadKeepsTheStartState() throws Exception {
		File f = loaded();
		Container buttons = bcp.simulationButton.getParent();
		click(buttons, "Close Simulation");
		// The file is rewritten with 250.0 in place of 5.0 on that line, so reloading it for the
		// restart fails with a Warning, which is dismissed; the button label and the disabled save
		// item show the start state was kept.
		Files.writeString(f.toPath(), SimulationTest.dimerGas(40).replace("\n1 1 5.0 ", "\n1 1 250.0 "));
		answer(JDialog.class, "Warning", Window::dispose);
		click(buttons, "Start Simulation");
		assertEquals("Start Simulation", bcp.simulationButton.getLabel());
		assertFalse(bcp.saveDataItem.isEnabled());
	}

	@Test
	void theMovieSliderReachesTheLastFrame() throws Exception {
		BCP.main2(new String[] {new File("files/EXAMPLES/DIMERIZATION.umv").getAbsolutePath()});
		MovieWindow w = shown(MovieWindow.class);
		bcp = w.bcp;
		Scrollbar s = w.controlPanel.frameSlider;
		// dragged to the end
		edt(() -> {
			// A Scrollbar clamps values set beyond its range, so the event carries its real last
			// position, which must map to the movie's last frame.
			s.setValue(Integer.MAX_VALUE);
			w.controlPanel.handleEvent(new Event(s, Event.SCROLL_ABSOLUTE, s.getValue()));
		});
		assertEquals(bcp.movie.readMovie.maxFrameNumber, w.controlPanel.frameNumber);
	}

	@Test
	void aMovieStoppedWhenAFrameIsDueIsClosed() throws Exception {
		loaded();
		Simulation sim = bcp.simulation;
		// its thread ends, so that the pass of run below is the only one
		sim.stopSimulation = true;
		waitFor(() -> !running(Simulation.class));
		MolecularDinamics md = sim.molDinamics;
		File m = dir.resolve("m.umv").toFile();
		// Prepares the movie by hand so that the file already holds its header and exactly one
		// frame before run.
		sim.writeMovie.setMovieParam(1.0, md.param.paramIndex, md.param.paramVar, md.param.paramNumber, true, true);
		sim.writeMovie.file = new RandomAccessFile(m, "rw");
		assertFalse(sim.writeMovie.writeHeader(md.sysInf.size, md.atoms, md.param));
		assertFalse(sim.writeMovie.writeFrame(md.atoms, md.param));
		sim.saveMovie = true;
		// "Do Not Save Movie" while running, after a step made a frame due and before run checks saveMovie
		sim.mainWindow.controlPanel.running = true;
		// Setting the update time makes a movie frame due at the single pass of run that follows.
		md.time.movieUpdateTime = 1.0;
		sim.stopMovie();
		sim.run();
		ReadMovie rm = new ReadMovie();
		assertFalse(rm.openFile(m.getName(), m.getParent()));
		assertEquals(2, rm.readHeader(new SimpleAtoms(), new double[3], new Colors(), new GraphParameters()));
		// A count of 1 shows run wrote no frame after stopMovie, yet the file still opens and its
		// header reads.
		assertEquals(1, rm.maxFrameNumber);
		rm.closeFile();
	}

	@Test
	void aMovieWithoutItsVolumeShowsOnlyTheAtomCountInRealUnits() throws Exception {
		byte[] b = Files.readAllBytes(Path.of("files/EXAMPLES/DIMERIZATION.umv"));
		// the first box size, after the 7-byte tag and the frame count, made negative: "Volume" unticked
		b[9] |= 0x80;
		// Setting the top bit of the first byte of the box size makes it negative.
		File m = Files.write(dir.resolve("m.umv"), b).toFile();
		BCP.main2(new String[] {m.getAbsolutePath()});
		bcp = shown(MovieWindow.class).bcp;
		edt(() -> bcp.movie.openAvgWindow(bcp));
		click(bcp.movie.avgWindow, "Show Real Units");
		MovieRealUnitsWindow w = bcp.movie.avgWindow.realUnitsWindow;
		BufferedImage img = (BufferedImage) w.offImage;
		// the first row below the parameters: a label, and no "m" and "3" of the volume's unit
		int row = 30 + 15 * w.paramName.length, label = 0, unit = 0;
		for (int y = row - 11; y <= row; y++)
			for (int x = 5; x < 235; x++)
				if (img.getRGB(x, y) != -1) {
					if (x < 200) label++;
					else unit++;
				}
		assertTrue(label > 0);
		assertEquals(0, unit);
	}
}
