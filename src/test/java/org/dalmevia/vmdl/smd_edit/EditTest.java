package org.dalmevia.vmdl.smd_edit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.dalmevia.vmdl.SwingTests.edt;
import static org.dalmevia.vmdl.SwingTests.find;
import static org.dalmevia.vmdl.SwingTests.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.dalmevia.vmdl.TestMovies;
import org.dalmevia.vmdl.VMDLStarter;
import org.dalmevia.vmdl.filemanager.CPSFileManager;
import org.dalmevia.vmdl.smd_player.MovieViewer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The movie editor's jobs, each started as the program starts them: MovieEdit.main2 with the
 * movie's path, then its buttons and menu items. Saved movies are checked byte by byte and by
 * opening them in the player.
 */
class EditTest {

	static final byte[] PLAIN = {0, 0, 0, 0, 0};

	@TempDir
	Path dir;
	MovieEdit me;

	@TempDir
	static Path root;
	static CPSFileManager manager;

	@BeforeAll
	static void manager() throws Exception {
		if (VMDLStarter.manager == null)
			VMDLStarter.manager = manager = new CPSFileManager(root.toFile(), "My Files", new String[] {".smv"});
	}

	@AfterAll
	static void noManager() {
		if (VMDLStarter.manager == manager) VMDLStarter.manager = null;
	}

	/**
	 * A player opened by a test has stopped playing; its animation thread is given time to finish
	 * the pass, since MovieViewer.stop kills it and must not catch it inside an AWT call.
	 */
	@AfterEach
	void close() throws Exception {
		Thread.sleep(100);
		for (Window w : Window.getWindows()) {
			if (w instanceof MovieEdit) ((MovieEdit) w).stop();
			if (w instanceof MovieViewer) ((MovieViewer) w).stop();
		}
		edt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	File movie(String name, String sig, int frames, byte[] display, String[] captions) throws Exception {
		return TestMovies.write(dir.resolve(name).toFile(), sig, TestMovies.NAMES, frames, display, captions);
	}

	/**
	 * Writes the bytes at this offset of frames from to to of a "umansmovi" movie without
	 * captions: a 92-byte header, then frames of 108 bytes.
	 */
	static File patchFrames(File f, int from, int to, int at, byte[] bytes) throws Exception {
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			for (int fr = from; fr <= to; fr++) {
				r.seek(92 + 108 * (fr - 1) + at);
				r.write(bytes);
			}
		}
		return f;
	}

	MovieEdit open(File f) throws Exception {
		MovieEdit.main2(new String[] {f.getPath()});
		for (Window w : Window.getWindows())
			if (w instanceof MovieEdit && w.isVisible() && ((MovieEdit) w).aThread != null) me = (MovieEdit) w;
		edt(() -> {});
		return me;
	}

	/**
	 * Clicks and waits until the animation thread is idle again, in its paused sleep.
	 */
	void press(AbstractButton b) throws Exception {
		edt(() -> b.doClick());
		waitFor(() -> !me.running && me.aThread.getState() == Thread.State.TIMED_WAITING);
		edt(() -> {});
	}

	/**
	 * What Start Save Movie does once the file was chosen in the Save As prompt.
	 */
	File record(String name) throws Exception {
		File out = dir.resolve(name).toFile();
		me.saveMovie.f = out;
		me.saveMovie.openFile();
		edt(() -> {
			me.controlPanel.updateRecordButton("Stop Save Movie");
			me.controlPanel.showEditTextButton();
		});
		return out;
	}

	/**
	 * Opens the file in the player, as the file manager does, and plays it to its end.
	 */
	MovieViewer playInPlayer(File f) throws Exception {
		MovieViewer.main2(new String[] {f.getPath()});
		MovieViewer v = (MovieViewer) MovieViewer.top;
		edt(() -> {});
		AbstractButton play = find(v, AbstractButton.class, "Play");
		AbstractButton rewind = find(v, AbstractButton.class, "Rewind");
		edt(() -> play.doClick());
		waitFor(() -> rewind.isEnabled());
		edt(() -> {});
		return v;
	}

	@Test
	void playPausesOnCaptionsAndNextFrameStepsOne() throws Exception {
		open(movie("play.smv", "umansenrg", 6, PLAIN, new String[] {null, null, "third"}));
		Parameters p = me.screenPanel.param;
		assertEquals(0, p.frameNumber);

		press(me.controlPanel.forwardButton);
		assertEquals(3, p.frameNumber);
		assertEquals("third", me.controlPanel.textArea.getText());
		assertEquals("Play Movie", me.controlPanel.forwardButton.getText());

		press(me.controlPanel.nextFrameButton);
		assertEquals(4, p.frameNumber);
		assertEquals(20 + 4, p.x[0]);

		press(me.controlPanel.forwardButton);
		assertEquals(6, p.frameNumber);
		assertFalse(me.controlPanel.forwardButton.isVisible());
	}

	@Test
	void resavingAMovieIsByteForByteTheSame() throws Exception {
		File in = movie("in.smv", "umansenrg", 5, new byte[] {1, 2, 1, 1, 2}, new String[] {"first", null, null, "fourth"});
		open(in);
		File out = record("out.smv");
		press(me.controlPanel.forwardButton);
		assertEquals(1, me.screenPanel.param.frameNumber);
		press(me.controlPanel.forwardButton);
		press(me.controlPanel.forwardButton);
		assertEquals(5, me.screenPanel.param.frameNumber);
		assertFalse(me.saveMovie.saveMovie);
		assertEquals("Start Save Movie", me.controlPanel.recordButton.getText());
		assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	void captionFromEditTextIsReadByThePlayer() throws Exception {
		open(movie("plain.smv", "umansmovi", 3, PLAIN, null));
		File out = record("captioned.smv");
		press(me.controlPanel.nextFrameButton);
		press(me.controlPanel.nextFrameButton);

		// Edit Text opens a modal dialog; its Save Text button keeps the caption of frame 2.
		SwingUtilities.invokeLater(() -> me.controlPanel.editTextButton.doClick());
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof EditText && w.isVisible()));
		EditText dialog = (EditText) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof EditText && w.isVisible()).findFirst().get();
		edt(() -> {
			dialog.textArea.setText("Made in the editor");
			dialog.actionPerformed(new ActionEvent(dialog, 0, "Save Text"));
		});
		waitFor(() -> !dialog.isVisible());

		press(me.controlPanel.forwardButton);
		assertEquals(3, me.screenPanel.param.frameNumber);
		assertFalse(me.saveMovie.saveMovie);

		MovieViewer v = playInPlayer(out);
		JTextArea caption = find(v, JTextArea.class, null);
		assertEquals("Made in the editor", caption.getText());
		assertEquals("Particle Type", find(v, JComboBox.class, null).getItemAt(0));
	}

	@Test
	void displayOptionsAreStoredInTheHeaderForThePlayer() throws Exception {
		open(movie("opts.smv", "umansmovi", 4, PLAIN, null));
		assertFalse(me.menu.cpItem[1].isEnabled());
		edt(() -> {
			me.menu.backgroundItem[1].doClick();
			me.menu.cpItem[4].doClick();
			me.menu.showAvgItem.doClick();
			me.menu.addInfoItem.doClick();
		});
		assertEquals(1, me.screenPanel.backgroundColor);
		assertFalse(me.menu.backgroundItem[0].isSelected());
		assertFalse(me.menu.cpItem[0].isSelected());
		File out = record("opts-out.smv");
		press(me.controlPanel.nextFrameButton);
		press(me.controlPanel.nextFrameButton);
		edt(() -> me.controlPanel.recordButton.doClick());
		assertFalse(me.saveMovie.saveMovie);

		byte[] bytes = Files.readAllBytes(out.toPath());
		// Mass is code 4 in the editor and 1 in a movie without energies.
		assertArrayEquals(new byte[] {1, 1, 1, 1, 0}, Arrays.copyOfRange(bytes, 9, 14));
		assertEquals(2, bytes[15]);

		MovieViewer v = playInPlayer(out);
		JComboBox<?> display = find(v, JComboBox.class, null);
		assertEquals("Mass", display.getSelectedItem());
		assertNotNull(find(v, AbstractButton.class, "Hide Averages"));
		assertNotNull(find(v, AbstractButton.class, "Hide Additional Information"));
	}

	@Test
	void stoppingTheEditorFinishesAnOpenRecording() throws Exception {
		// Quit, closing the window and Open File all stop the editor.
		File in = movie("long.smv", "umansmovi", 10, PLAIN, null);
		open(in);
		File out = record("cut.smv");
		press(me.controlPanel.nextFrameButton);
		press(me.controlPanel.nextFrameButton);
		me.stop();
		assertFalse(me.saveMovie.saveMovie);

		byte[] original = Files.readAllBytes(in.toPath());
		int frame = 56 + 8 * 4 + 4 * 5;
		byte[] expected = Arrays.copyOf(original, original.length - 8 * frame);
		expected[15] = 2;
		assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
	}

	@Test
	void aMovieWithoutPistonShowsNoPistonOverItsAtoms() throws Exception {
		// The piston is off, but its place (row 60) and mass (100) are recorded, as LJ records them.
		File f = movie("nopiston.smv", "umansmovi", 3, PLAIN, null);
		open(patchFrames(f, 1, 3, 48, ByteBuffer.allocate(10).putShort((short) 60).putDouble(100).array()));
		press(me.controlPanel.nextFrameButton);
		BufferedImage screen = (BufferedImage) me.screenPanel.offImage;
		assertEquals(Color.green.getRGB(), screen.getRGB(21 + 12, 30 + 12));
		assertNotEquals(Color.red.getRGB(), screen.getRGB(150, 55));
	}

	@Test
	void aWriteErrorEndsTheRecordingAndPlaybackGoesOn() throws Exception {
		open(movie("disk.smv", "umansmovi", 3, PLAIN, null));
		record("full.smv");
		// As on a full disk, every write of the recording fails from here on.
		me.saveMovie.file.close();
		press(me.controlPanel.nextFrameButton);
		assertFalse(me.saveMovie.saveMovie);
		press(me.controlPanel.nextFrameButton);
		assertEquals(2, me.screenPanel.param.frameNumber);
	}

	@Test
	void graphChoiceSwitchesToConcentrationHistograms() throws Exception {
		// Potential Energy, the second data row, is 1.01 in frame 1 and -37.01 from frame 2 on.
		File f = movie("graph.smv", "umansmovi", 4, PLAIN, null);
		open(patchFrames(f, 2, 4, 74 + 8, ByteBuffer.allocate(8).putDouble(-37.01).array()));
		press(me.controlPanel.nextFrameButton);
		press(me.controlPanel.nextFrameButton);
		edt(() -> me.graphPanel.graphChoice.setSelectedItem("Concentration vs. Y axis"));
		assertEquals(5, me.graphPanel.graph.graphNumber);
		edt(() -> me.graphPanel.graphChoice.setSelectedItem("Potential Energy"));
		assertEquals(1, me.graphPanel.graph.graphNumber);
		assertEquals(1, me.graphPanel.getGraphNumber());
		assertEquals(-40, me.graphPanel.graph.min, "the axis starts below the data");
	}

	@Test
	void aFileThatIsNotAMovieIsRejected() throws Exception {
		open(movie("ok.smv", "umansmovi", 2, PLAIN, null));
		File text = dir.resolve("text.smv").toFile();
		Files.writeString(text.toPath(), "Plain text, not a movie at all.");
		WorkWithFile file = new WorkWithFile(new Parameters());
		file.setFile(text);
		file.openFile();
		assertTrue(file.readHeader(me));
		assertTrue(file.fail);
		file.setFile(movie("none.smv", "umansmovi", 0, PLAIN, null));
		file.openFile();
		assertTrue(file.readHeader(me));
		assertTrue(file.fail);
	}
}
