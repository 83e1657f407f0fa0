/*
 * Runs description scripts against a small temporary repository through DescScriptReader.read and
 * checks the exit codes. A script that applies fully returns 0, each malformed script in the
 * parameter list returns 101, and a script file that cannot be read returns 102. repo builds a
 * root with an EXAMPLES group holding one file, and run writes the script to s.dsc_script beside
 * it before passing both in.
 */
package org.dalmevia.vmdl.filemanager;

import static org.dalmevia.vmdl.filemanager.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The description script (a .dsc_script given as the only argument) and its exit codes. */
class DescScriptReaderTest {
	@TempDir
	File tmp;

	/** A file name of its own for each repository. */
	final String gas = "GAS" + (int) (Math.random() * 1e6);

	CPSFile repo() throws Exception {
		CPSFile root = root(new File(tmp, "files"));
		file(group(root, "EXAMPLES"), gas, "g");
		return root;
	}

	int run(CPSFile root, String script) throws Exception {
		File f = new File(tmp, "s.dsc_script");
		write(f, script);
		return DescScriptReader.read(f, root);
	}

	@Test
	void scriptDescribesByPathAndByNameAndReturnsZero() throws Exception {
		CPSFile root = repo();
		// <T0> is defined as EXAMPLES, so WRI=<T0> writes the group's description; NAM and SET
		// then describe the data file found by its name plus .umd, and the checks below show SUM
		// set before the first WRI still applied at the second.
		String script = "# comment\n\n<T0>=EXAMPLES\nNAME=Examples\nVER=1.2\nDES=See \"it\"(http://localhost/x)\n"
				+ "SUM=Example files.\nKEY=ex\nAUT=VMDL\nWRI=<T0>\nNAM=Gas piston\nSET=" + gas + ".umd\n";

		assertEquals(0, run(root, script));
		assertEquals(0, run(root, script), "a second script on the same tree");
		// A second root built from disk, so the checks read back what the scripts wrote rather
		// than going through the root they ran on.
		CPSFile again = CPSFile.createRoot(new File(tmp, "files"), new String[] {".umd"});
		FileDescription g = again.findChild("Examples").readDescription();
		assertEquals("1.2", g.getVersionString());
		assertEquals("Example files.", g.getSummary());
		assertEquals("VMDL", g.getAuthor());
		FileDescription f = again.findChild("Examples").findChild("Gas piston").readDescription();
		assertEquals("Example files.", f.getSummary(), "fields carry over to the next write");
	}

	@ParameterizedTest
	@ValueSource(strings = {
			"NAM=x\nWRI=EXAMPLES\n",
			"NAM=x\nVER=1\nDES=\nSUM=\nKEY=\nAUT=\nWRI=NONE\n",
			"NAM=x\nVER=1..2\nDES=\nSUM=\nKEY=\nAUT=\nWRI=EXAMPLES\n",
			"NAM=<T1>\nVER=1\nDES=\nSUM=\nKEY=\nAUT=\nWRI=EXAMPLES\n",
			"<T1>=a<T1>\nNAM=<T1>\nVER=1\nDES=\nSUM=\nKEY=\nAUT=\nWRI=EXAMPLES\n",
			"NAM=x\nVER=1\nDES=\nSUM=\nKEY=\nAUT=\nWRI=C:EXAMPLES\n",
			"NAM=x\nVER=1\nDES=\nSUM=\nKEY=\nAUT=\nWRI=/\n",
			"NAM=x\nVER=1\nDES=\nSUM=\nKEY=\nAUT=\nSET=MISSING\n",
			"COLOR=red\n"})
	void badScriptReturns101(String script) throws Exception {
		assertEquals(101, run(repo(), script));
	}

	@Test
	void unreadableScriptReturns102() throws Exception {
		assertEquals(102, DescScriptReader.read(new File(tmp, "missing.dsc_script"), repo()));
	}
}
