/*
 * Tests CPSFileManager on a repository rooted at the temporary folder, using four movie and
 * configuration extensions. The cases cover creating the "My Files" save location once, rejecting
 * a missing root, save and close needing an open file, Save As through its dialog, modification
 * counting, locking, and processArgs with existing, missing and .cps arguments. Each dialog answer
 * is registered with answer before the blocking call and checked with finish after it. The
 * shared-folder case runs in a child process because it depends on a system property.
 */
package org.dalmevia.vmdl.filemanager;

import static org.dalmevia.vmdl.SwingTests.find;
import static org.dalmevia.vmdl.filemanager.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The manager the programs use: save location, Save As, Save, Close and the command line. */
class CPSFileManagerTest {
	/**
	 * The same extensions go to both the manager and createRoot, so both see the same file types.
	 */
	static final String[] EXT = {".smv", ".smd", ".umd", ".umv"};

	@TempDir
	File tmp;

	CPSFileManager manager() throws Exception {
		// tmp is made a repository before the manager is built on it, since the manager needs an
		// existing folder.
		root(tmp);
		return new CPSFileManager(tmp, EXT, "My Files", null);
	}

	@Test
	void saveLocationIsCreatedOnceAndFoundOnTheNextStart() throws Exception {
		manager();
		// A second manager on the same root must find the existing location rather than add
		// another one.
		new CPSFileManager(tmp, EXT, "My Files", null);

		assertEquals(1, tmp.list((d, n) -> n.startsWith("MY_FILES") && new File(d, n).isDirectory()).length);
		assertEquals("My Files", CPSFile.createRoot(tmp, EXT).findChild("My Files").readDescription().getName());
	}

	@Test
	void groupNamedSharedStaysAGroupWhileTheSharedFolderIsMissing() throws Exception {
		// x_shared exists locally, while the shared property points the child at a folder that
		// does not exist.
		new File(tmp, "x_shared").mkdir();
		// The property is set only on the child's command line, so this test's JVM is unaffected.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dorg.dalmevia.filemanager.shared=" + new File(tmp, "missing"),
				IsGroup.class.getName(), tmp.getPath()).redirectErrorStream(true).redirectOutput(new File(tmp, "out.txt")).start();

		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "still running");
		assertEquals(0, p.exitValue(), "1 means x_shared was looked for in the missing shared folder");
	}

	/** Exits with 0 if the repository at args[0] lists x_shared as a group. */
	public static class IsGroup {
		public static void main(String[] args) {
			System.exit(CPSFile.createRoot(new File(args[0]), EXT).findPathHack("x_shared").isDirectory() ? 0 : 1);
		}
	}

	/** The description of the only file in My Files, read afresh. */
	FileDescription saved() {
		// A fresh root is created on each call, so the description is read from disk after the
		// manager's writes.
		return CPSFile.createRoot(tmp, EXT).findChild("My Files").getChildren()[0].readDescription();
	}

	@Test
	void rootMustBeAnExistingFolder() {
		assertThrows(IllegalArgumentException.class, () -> new CPSFileManager(new File(tmp, "none"), EXT, "My Files", null));
	}

	@Test
	void saveAndCloseNeedAnOpenFile() throws Exception {
		CPSFileManager m = manager();
		// With nothing open, save, close and isOpenFileLocked all throw, and the open name is "".
		assertThrows(IllegalStateException.class, m::save);
		assertThrows(IllegalStateException.class, m::close);
		assertThrows(IllegalStateException.class, m::isOpenFileLocked);
		assertEquals("", m.getOpenFileName());
	}

	@Test
	void saveAsCreatesTheFileInMyFilesAndSaveCountsTheChange() throws Throwable {
		CPSFileManager m = manager();
		// saveAs blocks in a modal dialog, so the answer must be registered beforehand. It types
		// the name and presses Ok.
		TestSupport answers = answer("Save As", (Action) w -> {
			find(w, JTextField.class, null).setText("Gas piston");
			button(w, "Ok").doClick();
		});

		File f = edt(() -> m.saveAs(".umd", "UMD Configuration"));
		answers.finish();
		write(f, "data");

		// The name "Gas piston" becomes the file GAS_PISTON.umd inside MY_FILES, the folder made
		// from "My Files".
		assertEquals(new File(tmp, "MY_FILES/GAS_PISTON.umd").getAbsoluteFile(), f.getAbsoluteFile());
		assertEquals("Gas piston", m.getOpenFileName());
		long count = saved().getModificationCount();
		// save returns the same data file and raises the stored modification count by exactly 1.
		assertEquals(f, m.save());
		assertEquals(count + 1, saved().getModificationCount());
	}

	@Test
	void cancelledSaveAsLeavesNoFileOpen() throws Throwable {
		CPSFileManager m = manager();
		TestSupport answers = answer("Save As", click("Cancel"));

		assertNull(edt(() -> m.saveAs(".umd", "UMD Configuration")));
		answers.finish();
		assertFalse(m.isFileOpen());
		// After a cancel, no entry other than dot-names is left in MY_FILES.
		assertEquals(0, new File(tmp, "MY_FILES").list((d, n) -> !n.startsWith(".")).length);
	}

	@Test
	void lockedFileIsNotSaved() throws Throwable {
		CPSFileManager m = manager();
		TestSupport answers = answer("Save As", click("Ok"));
		write(edt(() -> m.saveAs(".umd", "UMD Configuration")), "data");
		answers.finish();
		FileDescription d = saved();
		// The lock is written through a separate root, outside the manager, and the manager still
		// reports it.
		d.setLocked(true);
		CPSFile.createRoot(tmp, EXT).findChild("My Files").getChildren()[0].writeDescription(d);

		assertTrue(m.isOpenFileLocked());
		assertThrows(IllegalStateException.class, m::save);
	}

	@Test
	void oneArgumentIsReturnedWhenItExists() throws Exception {
		CPSFileManager m = manager();
		File f = new File(tmp, "outside.umd");
		write(f, "x");

		// An existing file outside the repository is returned unchanged, with nothing opened and
		// edit mode off.
		assertEquals(f, m.processArgs(new String[] {f.getPath()}));
		assertFalse(m.isEdit());
		assertFalse(m.isFileOpen());
	}

	@Test
	void missingArgumentIsReportedThenTheBrowserOpens() throws Throwable {
		CPSFileManager m = manager();
		// Two dialogs are answered in order: the Error message with OK, then the Open File browser
		// with Close.
		TestSupport answers = answer("Error", click("OK"), "Open File", click("Close"));

		assertNull(m.processArgs(new String[] {new File(tmp, "missing.umd").getPath()}));
		answers.finish();
	}

	@Test
	void archiveArgumentIsReceivedAndTheBrowserOpensAtIt() throws Throwable {
		CPSFile other = root(new File(tmp, "other"));
		File cps = new File(tmp, "text.cps");
		CPSFile g = group(other, "Text samples");
		file(g, "Notes", "n");
		// The archive comes from a separate repository, other, so receiving it into repo adds
		// something new.
		edt(() -> CPSArchive.write(g, cps, null, null));
		File repo = new File(tmp, "repo");
		root(repo);
		CPSFileManager m = new CPSFileManager(repo, EXT, "My Files", null);
		String[] shown = new String[1];
		TestSupport answers = answer("Open File", (Action) w -> {
			// Records the text of the tree node selected when the browser opens.
			shown[0] = find(w, JTree.class, null).getSelectionPath().getLastPathComponent().toString();
			button(w, "Close").doClick();
		});

		// A .cps argument returns null. Its group is received into repo, and the browser selects
		// it.
		assertNull(m.processArgs(new String[] {cps.getPath()}));
		answers.finish();
		assertEquals("Text samples", shown[0]);
		assertNotNull(CPSFile.createRoot(repo, EXT).findChild("Text samples"));
	}
}
