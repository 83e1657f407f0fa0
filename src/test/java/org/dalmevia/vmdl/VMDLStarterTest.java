/*
 * Tests the VMDLStarter command line by launching each case as a separate Java process with the
 * test's own class path, working in a temporary folder. There, files/ holds a small repository
 * built by repository(): one EXAMPLES group with a single Notes file. run starts the process,
 * sends its output to out.txt, waits up to 60 s and returns the exit code. The cases cover
 * description scripts (exit codes 0 and 101), the reference command with five arguments versus
 * four (exit code 255), loading without a display, and loadFile refusing extensions that are not
 * the program's own.
 */
package org.dalmevia.vmdl;

import static org.dalmevia.vmdl.filemanager.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.dalmevia.vmdl.filemanager.CPSFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line: each run is a program of its own, started in a temporary folder. */
class VMDLStarterTest {
	@TempDir
	File tmp;

	/** Runs main in tmp, whose files/ is the default repository, and returns the exit code. */
	int run(String main, String... args) throws Exception {
		// The child runs the same java executable and class path as the test, so test classes such
		// as HeadlessLoad can be started. main sits before args, so a JVM option can also be
		// passed in its place.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		// With tmp as the working directory, relative arguments such as ok.dsc_script and data/
		// resolve inside it. Standard error is merged into the output file.
		Process p = new ProcessBuilder(cmd).directory(tmp).redirectErrorStream(true)
				.redirectOutput(new File(tmp, "out.txt")).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "still running");
		return p.exitValue();
	}

	CPSFile repository() throws Exception {
		CPSFile root = root(new File(tmp, "files"));
		file(group(root, "EXAMPLES"), "Notes", "n");
		return root;
	}

	@Test
	void descriptionScriptRunsOnTheRepositoryAndGivesItsExitCode() throws Exception {
		repository();
		// ok.dsc_script sets every key from NAM to WRI. bad.dsc_script sets only WRI.
		write(new File(tmp, "ok.dsc_script"), "NAM=Examples\nVER=1.0\nDES=\nSUM=Sample runs.\nKEY=\nAUT=VMDL\nWRI=EXAMPLES\n");
		write(new File(tmp, "bad.dsc_script"), "WRI=EXAMPLES\n");

		assertEquals(0, run("org.dalmevia.vmdl.VMDLStarter", "ok.dsc_script"));
		assertEquals(101, run("org.dalmevia.vmdl.VMDLStarter", "bad.dsc_script"));
		// The root is read afresh from disk after the children have exited, so the summary seen
		// here is the one the ok script wrote.
		assertEquals("Sample runs.", CPSFile.createRoot(new File(tmp, "files"), new String[0]).findChild("Examples")
				.readDescription().getSummary());
	}

	@Test
	void referenceCommandTakesFiveArguments() throws Exception {
		repository();
		new File(tmp, "data").mkdir();

		// With five arguments the run exits with 0. It writes notes.cps into data/ and leaves a
		// NOTES.ref, but no NOTES.umd, in the EXAMPLES folder.
		assertEquals(0, run("org.dalmevia.vmdl.VMDLStarter", "EXAMPLES", "data/", "0", "VMDL CD", "http://localhost/order.html"));
		assertTrue(new File(tmp, "data/notes.cps").isFile());
		assertTrue(new File(tmp, "files/EXAMPLES/NOTES.ref").isFile());
		assertFalse(new File(tmp, "files/EXAMPLES/NOTES.umd").exists());
		assertEquals(255, run("org.dalmevia.vmdl.VMDLStarter", "EXAMPLES", "data/", "0", "VMDL CD"));
	}

	@Test
	void loadsWithoutADisplay() throws Exception {
		// The headless flag goes in the main slot, so it lands before the class name and acts as a
		// JVM option.
		assertEquals(0, run("-Djava.awt.headless=true", HeadlessLoad.class.getName()));
	}

	@Test
	void onlyTheProgramsOwnExtensionsAreLoaded() {
		// doneLoading runs first, in this test's own JVM, before loadFile is tried on a .txt file.
		VMDLStarter.doneLoading();
		assertThrows(UnknownError.class, () -> VMDLStarter.loadFile(new File(tmp, "notes.txt")));
	}

	/** Loads VMDLStarter, with its splash screen, and ends the splash. */
	public static class HeadlessLoad {
		public static void main(String[] args) {
			// If doneLoading throws, the exception escapes main and the exit code is not 0.
			VMDLStarter.doneLoading();
			System.exit(0);
		}
	}
}
