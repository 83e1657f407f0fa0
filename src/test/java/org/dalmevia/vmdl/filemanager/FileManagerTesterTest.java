/*
 * Runs FileManagerTester, the standalone program, on a temporary repository named by the root_dir
 * system property. One test starts Quit in a separate JVM and expects exit code 0, which can only
 * come from File > Exit since Quit otherwise ends with 3. The other two open a text with non-ASCII
 * letters and save a new file, each clearing the property afterwards.
 */
package org.dalmevia.vmdl.filemanager;

import static org.dalmevia.vmdl.filemanager.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.dalmevia.vmdl.SwingTests;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FileManagerTester, a program of its own on a repository of .txt files. */
class FileManagerTesterTest {
	@TempDir
	File tmp;

	@Test
	void exitEndsTheTesterStartedOnItsOwn() throws Exception {
		root(tmp);
		// A child JVM because Exit ends the whole process, which would stop the test runner;
		// output goes to a file so the child never waits on an unread pipe.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dorg.dalmevia.vmdl.filemanager.root_dir=" + tmp,
				Quit.class.getName()).redirectErrorStream(true).redirectOutput(new File(tmp, "out.txt")).start();

		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "still running");
		assertEquals(0, p.exitValue(), "3 means Exit returned to the caller");
	}

	/** Opens the tester and chooses File > Exit. */
	public static class Quit {
		public static void main(String[] args) throws Exception {
			FileManagerTester[] t = new FileManagerTester[1];
			// invokeAndWait for both steps, so the frame exists before its menu is used.
			SwingUtilities.invokeAndWait(() -> t[0] = new FileManagerTester());
			SwingUtilities.invokeAndWait(() -> {
				// The last item of the first menu is Exit.
				JMenu file = t[0].getJMenuBar().getMenu(0);
				file.getItem(file.getItemCount() - 1).doClick();
			});
			System.exit(3);
		}
	}

	@Test
	void openShowsATextWithMultiByteCharactersAsWritten() throws Throwable {
		CPSFile notes = root(tmp).createChild("Notes", ".txt");
		notes.writeDescription(new FileDescription("Notes", "Text", ".txt"));
		// Written in the platform's default charset; the shown text matches only if Open decodes
		// with that same charset, keeping ü and ß intact.
		Files.writeString(notes.getData().getFile().toPath(), "Gr\u00fc\u00dfe", Charset.defaultCharset());
		System.setProperty("org.dalmevia.vmdl.filemanager.root_dir", tmp.getPath());
		try {
			FileManagerTester t = edt(FileManagerTester::new);
			TestSupport answers = answer("Open File", (Action) w -> {
				FileBrowserTest.select(w, "Notes");
				FileBrowserTest.link(w, "xopen");
			});
			String shown = edt(() -> {
				button(t.getJMenuBar().getMenu(0).getPopupMenu(), "Open").doClick();
				// doClick returns only after the other thread has answered the modal browser, so
				// the text area is read after the file is opened, and the disposed frame still
				// holds it.
				t.dispose();
				return SwingTests.find(t, JTextArea.class, null).getText();
			});
			answers.finish();
			assertEquals("Gr\u00fc\u00dfe", shown);
		} finally {
			System.clearProperty("org.dalmevia.vmdl.filemanager.root_dir");
		}
	}

	@Test
	void saveAsStoresTheExtensionWithItsDot() throws Throwable {
		root(tmp);
		System.setProperty("org.dalmevia.vmdl.filemanager.root_dir", tmp.getPath());
		try {
			FileManagerTester t = edt(FileManagerTester::new);
			TestSupport answers = answer("Save As", click("Ok"));
			edt(() -> {
				button(t.getJMenuBar().getMenu(0).getPopupMenu(), "Save As").doClick();
				t.dispose();
				return null;
			});
			answers.finish();
		} finally {
			System.clearProperty("org.dalmevia.vmdl.filemanager.root_dir");
		}
		// The saved item is the first child of My Files; its description should keep the extension
		// with its dot, .txt.
		CPSFile saved = CPSFile.createRoot(tmp, new String[] {".txt"}).findChild("My Files").getChildren()[0];
		assertEquals(".txt", saved.readDescription().getExtension());
	}
}
