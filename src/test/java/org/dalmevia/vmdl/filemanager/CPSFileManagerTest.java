package org.dalmevia.vmdl.filemanager;

import static org.dalmevia.vmdl.SwingTests.find;
import static org.dalmevia.vmdl.filemanager.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The manager the programs use: save location, Save As, Save, Close and the command line. */
class CPSFileManagerTest {
	static final String[] EXT = {".smv", ".smd", ".umd", ".umv"};

	@TempDir
	File tmp;

	CPSFileManager manager() throws Exception {
		root(tmp);
		return new CPSFileManager(tmp, EXT, "My Files", null);
	}

	@Test
	void saveLocationIsCreatedOnceAndFoundOnTheNextStart() throws Exception {
		manager();
		new CPSFileManager(tmp, EXT, "My Files", null);

		assertEquals(1, tmp.list((d, n) -> n.startsWith("MY_FILES") && new File(d, n).isDirectory()).length);
		assertEquals("My Files", CPSFile.createRoot(tmp, EXT).findChild("My Files").readDescription().getName());
	}

	/** The description of the only file in My Files, read afresh. */
	FileDescription saved() {
		return CPSFile.createRoot(tmp, EXT).findChild("My Files").getChildren()[0].readDescription();
	}

	@Test
	void rootMustBeAnExistingFolder() {
		assertThrows(IllegalArgumentException.class, () -> new CPSFileManager(new File(tmp, "none"), EXT, "My Files", null));
	}

	@Test
	void saveAndCloseNeedAnOpenFile() throws Exception {
		CPSFileManager m = manager();
		assertThrows(IllegalStateException.class, m::save);
		assertThrows(IllegalStateException.class, m::close);
		assertThrows(IllegalStateException.class, m::isOpenFileLocked);
		assertEquals("", m.getOpenFileName());
	}

	@Test
	void saveAsCreatesTheFileInMyFilesAndSaveCountsTheChange() throws Throwable {
		CPSFileManager m = manager();
		TestSupport answers = answer("Save As", (Action) w -> {
			find(w, JTextField.class, null).setText("Gas piston");
			button(w, "Ok").doClick();
		});

		File f = edt(() -> m.saveAs(".umd", "UMD Configuration"));
		answers.finish();
		write(f, "data");

		assertEquals(new File(tmp, "MY_FILES/GAS_PISTON.umd").getAbsoluteFile(), f.getAbsoluteFile());
		assertEquals("Gas piston", m.getOpenFileName());
		long count = saved().getModificationCount();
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
		assertEquals(0, new File(tmp, "MY_FILES").list((d, n) -> !n.startsWith(".")).length);
	}

	@Test
	void lockedFileIsNotSaved() throws Throwable {
		CPSFileManager m = manager();
		TestSupport answers = answer("Save As", click("Ok"));
		write(edt(() -> m.saveAs(".umd", "UMD Configuration")), "data");
		answers.finish();
		FileDescription d = saved();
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

		assertEquals(f, m.processArgs(new String[] {f.getPath()}));
		assertFalse(m.isEdit());
		assertFalse(m.isFileOpen());
	}

	@Test
	void missingArgumentIsReportedThenTheBrowserOpens() throws Throwable {
		CPSFileManager m = manager();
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
		edt(() -> CPSArchive.write(g, cps, null, null));
		File repo = new File(tmp, "repo");
		root(repo);
		CPSFileManager m = new CPSFileManager(repo, EXT, "My Files", null);
		String[] shown = new String[1];
		TestSupport answers = answer("Open File", (Action) w -> {
			shown[0] = find(w, JTree.class, null).getSelectionPath().getLastPathComponent().toString();
			button(w, "Close").doClick();
		});

		assertNull(m.processArgs(new String[] {cps.getPath()}));
		answers.finish();
		assertEquals("Text samples", shown[0]);
		assertNotNull(CPSFile.createRoot(repo, EXT).findChild("Text samples"));
	}
}
