/*
 * Checks the description prompt's two validated fields on the event thread: Version accepts 1.2
 * but rejects 1..2, turning red and raising an Error dialog through warn, and Name rejects text
 * made only of spaces but accepts a padded name.
 */
package org.dalmevia.vmdl.filemanager;

import static org.dalmevia.vmdl.filemanager.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** The checked fields of the description prompt: Name and Version. */
class CheckedFieldsTest {
	@Test
	void versionFieldRefusesABadVersionAndWarns() throws Throwable {
		VersionField version = edt(() -> new VersionField(null, 10));
		// Started before the edt block because warn on the bad version opens a modal Error dialog;
		// otherwise the event thread would block until edt gives up.
		TestSupport answers = answer("Error", click("OK"));

		boolean[] got = edt(() -> {
			version.setText("1.2");
			boolean good = version.isCValid() && !version.warn(null, "Version");
			version.setText("1..2");
			return new boolean[] {good, version.isCValid(), version.getForeground().equals(Color.red), version.warn(null, "Version")};
		});
		answers.finish();

		assertArrayEquals(new boolean[] {true, false, true, true}, got);
	}

	@Test
	void nameFieldRefusesBlanks() throws Throwable {
		NameField name = edt(() -> new NameField(null, 10));
		assertArrayEquals(new boolean[] {false, true}, edt(() -> {
			name.setText("   ");
			boolean blank = name.isCValid();
			name.setText(" Gas ");
			return new boolean[] {blank, name.isCValid()};
		}));
	}
}
