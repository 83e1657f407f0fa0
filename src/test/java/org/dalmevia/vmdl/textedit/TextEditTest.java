/*
 * Sets up a temporary repository with a CPSFileManager, creates a .umd file named "Gas piston"
 * through its Save As dialog, fills it with CRLF-separated text ending in a Latin-1 letter, and
 * opens it in a TextEdit whose showing TextEditGUI frame the tests then drive. Each test runs its
 * editor calls on the Swing event thread through edt. Dialogs the calls raise are answered, in the
 * order listed, by the replies given to answer, and finish is called once the calls return. The
 * tests cover load and save, find and replace, and the close and save-as paths, and after each one
 * every TextEditGUI frame is finished.
 */
package org.dalmevia.vmdl.textedit;

import static org.dalmevia.vmdl.SwingTests.find;
import static org.dalmevia.vmdl.filemanager.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.dalmevia.vmdl.filemanager.CPSFileManager;
import org.dalmevia.vmdl.filemanager.TestSupport;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TextEdit, the edit mode for .umd files, on a file saved into a temporary repository. */
class TextEditTest {
	@TempDir
	File tmp;

	CPSFileManager manager;
	File file;
	TextEdit edit;
	TextEditGUI gui;

	@BeforeEach
	void openFile() throws Throwable {
		root(tmp);
		manager = new CPSFileManager(tmp, new String[] {".umd"}, "My Files", null);
		// The Save As dialog raised by saveAs gets the name typed into its text field and is
		// confirmed with Ok.
		TestSupport answers = answer("Save As", (Action) w -> {
			find(w, JTextField.class, null).setText("Gas piston");
			button(w, "Ok").doClick();
		});
		file = edt(() -> manager.saveAs(".umd", "UMD Configuration"));
		answers.finish();
		// The CRLF line ends written here are what the first test expects load to drop.
		write(file, "Argon gas\r\nargon\r\nARGON \u00e9");
		edit = edt(() -> {
			TextEdit e = new TextEdit(manager, ".umd", "UMD Configuration");
			e.load();
			return e;
		});
		// The editor's frame is not returned by TextEdit, so it is picked from all open frames; if
		// several are showing, the last one found wins.
		for (Frame f : Frame.getFrames())
			if (f instanceof TextEditGUI && f.isShowing())
				gui = (TextEditGUI) f;
	}

	@AfterEach
	void quit() throws Throwable {
		edt(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof TextEditGUI)
					((TextEditGUI) f).finish();
			return null;
		});
	}

	@Test
	void loadDropsCarriageReturnsAndSaveWritesLatin1() throws Throwable {
		assertEquals("Gas piston", gui.getTitle());
		assertEquals("Argon gas\nargon\nARGON \u00e9", gui.getText());

		edt(() -> {
			gui.getTextPane().append("!");
			edit.save();
			return null;
		});

		assertEquals("Argon gas\nargon\nARGON \u00e9!", read(file));
	}

	@Test
	void findAndReplaceInTheLoadedDocument() throws Throwable {
		FindDialog find = gui.findDialog;
		int[] at = edt(() -> {
			// Selecting 0 to 5 picks "Argon", and findNext moves to the next match: "Argon gas\n"
			// is 10 characters, so "argon" starts at 10, and "argon\n" adds 6, so "ARGON" starts
			// at 16.
			gui.setSelection(0, 5, false);
			find.setSelectedTab(0);
			find.findNext();
			int next = gui.getTextPane().getSelectionStart();
			find.findNext();
			return new int[] {next, gui.getTextPane().getSelectionStart()};
		});
		assertArrayEquals(new int[] {10, 16}, at, "case is ignored unless asked");

		// Replace All ends with a dialog titled "Replace", closed here with OK.
		TestSupport answers = answer("Replace", click("OK"));
		long changes = gui.getChangeCount();
		int replaced = edt(() -> {
			find.setSelectedTab(1);
			replaceField(find).setText("Neon");
			return find.replaceAll();
		});
		answers.finish();

		// All three spellings of argon, one per line, are replaced because case is ignored.
		assertEquals(3, replaced);
		assertEquals("Neon gas\nNeon\nNeon \u00e9", gui.getText());
		assertTrue(gui.getChangeCount() > changes);
		assertTrue(gui.undo.isEnabled(), "replacements can be undone");
	}

	@Test
	void findReportsTextNotFound() throws Throwable {
		TestSupport answers = answer("Find", click("OK"));
		boolean found = edt(() -> {
			gui.findDialog.setSelectedTab(0);
			find(gui.findDialog, JTextField.class, null).setText("krypton");
			return gui.findDialog.findNext();
		});
		answers.finish();
		assertFalse(found);
	}

	@Test
	void saveAfterCloseAsksForANewName() throws Throwable {
		TestSupport answers = answer("Save As", (Action) w -> {
			find(w, JTextField.class, null).setText("Fresh");
			button(w, "Ok").doClick();
		});
		edt(() -> {
			// After the first close, the editor has no file, so the save below asks for a name;
			// the second close on the empty editor must not raise a dialog, since only Save As is
			// answered.
			edit.close();
			edit.close();
			gui.getTextPane().setText("new text");
			edit.save();
			return null;
		});
		answers.finish();

		// The name "Fresh" typed in Save As is stored as FRESH.umd inside the MY_FILES folder of
		// the repository.
		assertEquals("new text", read(new File(tmp, "MY_FILES/FRESH.umd")));
		assertEquals("Fresh", gui.getTitle());
	}

	@Test
	void cancelledSaveAsOnCloseKeepsTheText() throws Throwable {
		// The first close is on unchanged text and asks nothing; the second asks to save, and
		// cancelling Save As keeps "keep me"; the third is answered No, which drops the text, so
		// the pane ends empty.
		TestSupport answers = answer("Warning", click("Yes"), "Save As", click("Cancel"), "Warning", click("No"));
		String[] kept = edt(() -> {
			edit.close();
			gui.getTextPane().setText("keep me");
			edit.close();
			String first = gui.getText();
			edit.close();
			return new String[] {first, gui.getText()};
		});
		answers.finish();

		assertArrayEquals(new String[] {"keep me", ""}, kept);
	}

	@Test
	void saveAsOnCloseThatCannotWriteKeepsTheText() throws Throwable {
		// LOST.umd leads into a folder that is not there, so it cannot be written.
		Files.createSymbolicLink(new File(tmp, "MY_FILES/LOST.umd").toPath(), new File(tmp, "gone/LOST.umd").toPath());
		// Answering Yes, then naming the file "Lost", targets the dangling link; the write fails
		// with an Error dialog, and the text must still be there afterwards.
		TestSupport answers = answer("Warning", click("Yes"), "Save As", (Action) w -> {
			find(w, JTextField.class, null).setText("Lost");
			button(w, "Ok").doClick();
		}, "Error", click("OK"));
		String kept = edt(() -> {
			edit.close();
			gui.getTextPane().setText("keep me");
			edit.close();
			return gui.getText();
		});
		answers.finish();

		assertEquals("keep me", kept);
	}

	@Test
	void closingTheSaveQuestionWithItsWindowControlKeepsTheText() throws Throwable {
		// Closing the Warning with its window control counts as neither Yes nor No, so close must
		// leave the text as it was.
		TestSupport answers = answer("Warning", (Action) w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		String kept = edt(() -> {
			gui.getTextPane().setText("keep me");
			edit.close();
			return gui.getText();
		});
		answers.finish();

		assertEquals("keep me", kept);
	}

	@Test
	void exportWritesTheTextButLeavesItUnsaved() throws Throwable {
		File out = new File(tmp, "out.txt");
		TestSupport answers = answer("Warning", click("No"));
		edt(() -> {
			gui.getTextPane().append("!");
			// The false argument writes the text to out without counting as a save, so the close
			// that follows still raises the Warning, answered No.
			edit.save(out, false);
			edit.close();
			return null;
		});
		answers.finish();

		assertEquals("Argon gas\nargon\nARGON \u00e9!", read(out));
	}

	static JTextField replaceField(FindDialog d) {
		// The replace field is taken as the second component of the container holding the "Replace
		// with:" label, so this depends on that layout order.
		return (JTextField) find(d, javax.swing.JLabel.class, "Replace with:").getParent().getComponent(1);
	}
}
