/*
 * Tests CPSArchive by sending a group or file from one repository and receiving it into another,
 * both under a temporary folder. Archives are written either to a File on the event thread or to
 * an in-memory stream with a Progress. The received items are then checked for names, serials,
 * data and parent chain. Further cases cover receiving twice, more than 255 children, a
 * LongOperation whose work ends before its dialog shows, and a zip archive that lacks
 * descriptions.
 */
package org.dalmevia.vmdl.filemanager;

import static org.dalmevia.vmdl.filemanager.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Send (write a .cps) and Receive (read it into a repository). */
class CPSArchiveTest {
	@TempDir
	File tmp;

	@Test
	void sendThenReceiveRestoresGroupOnAnotherComputer() throws Throwable {
		CPSFile a = root(new File(tmp, "a"));
		CPSFile group = group(a, "Text samples");
		file(group, "Notes", "hello\nworld");
		File cps = new File(tmp, "text.cps");

		// The File form returns a checksum, which is compared below with an Adler32 computed over
		// the bytes actually written.
		long sum = edt(() -> CPSArchive.write(group, cps, null, null));
		CPSFile b = root(new File(tmp, "b"));
		CPSFile got = edt(() -> CPSArchive.read(cps, b, null, null));

		assertEquals(checksum(cps), sum);
		assertEquals("Text samples", got.readDescription().getName());
		// The serial survives the transfer. The next test shows that a second receive matches
		// items by this serial.
		assertEquals(group.readDescription().getSerial(), got.readDescription().getSerial());
		CPSFile notes = got.getChildren()[0];
		assertEquals("Notes", notes.readDescription().getName());
		assertEquals("hello\nworld", read(notes.getData().getFile()));
	}

	@Test
	void receivingAgainReplacesItemsWithTheSameSerial() throws Throwable {
		CPSFile a = root(new File(tmp, "a"));
		CPSFile group = group(a, "Text samples");
		CPSFile notes = file(group, "Notes", "first");
		CPSFile b = root(new File(tmp, "b"));
		// The first receive fills b. The source data is then changed and the same group is sent
		// again.
		CPSArchive.read(new ByteArrayInputStream(send(group)), b, new Progress());

		write(notes.getData().getFile(), "second");
		CPSFile got = CPSArchive.read(new ByteArrayInputStream(send(group)), b, new Progress());

		// b still has exactly one child, so the second receive replaced the group with the same
		// serial instead of adding a copy.
		assertEquals(1, b.getChildren().length);
		assertEquals(1, got.getChildren().length);
		assertEquals("second", read(got.getChildren()[0].getData().getFile()));
	}

	@Test
	void sendingAFileInNestedGroupsRebuildsItsGroups() throws Throwable {
		CPSFile a = root(new File(tmp, "a"));
		CPSFile inner = group(group(a, "Outer"), "Inner");
		// Sibling sits beside Inner under Outer and must not be carried along when only the file
		// is sent.
		group(a.getChildren()[0], "Sibling");
		CPSFile notes = file(inner, "Notes", "x");
		CPSFile b = root(new File(tmp, "b"));

		// Sending the single file gives back its parent group, Inner, rebuilt with Outer above it.
		CPSFile got = CPSArchive.read(new ByteArrayInputStream(send(notes)), b, new Progress());

		assertEquals("Inner", got.readDescription().getName());
		CPSFile outer = got.getParent();
		assertEquals("Outer", outer.readDescription().getName());
		assertEquals(1, outer.getChildren().length, "only the path to the file is sent");
		assertTrue(outer.getParent().isRoot());
	}

	@Test
	void groupOfMoreThan255ItemsOneWithoutDataIsReceivedWhole() throws Throwable {
		CPSFile a = root(new File(tmp, "a"));
		CPSFile group = group(a, "Many");
		// 300 children is more than 255, the largest value one unsigned byte can hold.
		for (int i = 0; i < 300; i++)
			file(group, "F" + i, "data " + i);
		// The first child's data file is removed before sending, so F0 travels without data.
		group.getChildren()[0].getData().getFile().delete();
		CPSFile b = root(new File(tmp, "b"));

		CPSFile got = CPSArchive.read(new ByteArrayInputStream(send(group)), b, new Progress());

		assertEquals(1, b.getChildren().length);
		assertEquals(300, got.getChildren().length);
		// F0 arrives with an empty data file, and the remaining children keep their data.
		assertEquals("", read(got.findChild("F0").getData().getFile()));
		assertEquals("data 299", read(got.findChild("F299").getData().getFile()));
	}

	@Test
	void operationEndingBeforeItsDialogShowsReturnsAndItsClockStops() throws Throwable {
		// run returns at once, while setVisible(true) first joins the worker thread thrd. The
		// dialog therefore shows only after the work has already ended, which is the case under
		// test.
		LongOperation op = edt(() -> new LongOperation(null, null, "Quick", false) {
			protected Object run() {
				return "done";
			}

			public void setVisible(boolean b) {
				// shown only once run has ended
				if (b)
					try {
						thrd.join();
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				super.setVisible(b);
			}
		});

		assertEquals("done", edt(() -> {
			try {
				// start declares Throwable, so it is wrapped in an Exception for the lambda.
				return op.start();
			} catch (Throwable t) {
				throw new Exception(t);
			}
		}));
		// The label texts are captured, and after more than a second they must be unchanged. A
		// clock still ticking would alter a label.
		String clock = edt(() -> labels(op));
		Thread.sleep(1300);
		assertEquals(clock, edt(() -> labels(op)));
	}

	/**
	 * Concatenates the text of every JLabel, depth first, each followed by ';'. For example,
	 * labels A and B give "A;B;".
	 */
	static String labels(Container c) {
		String s = "";
		for (Component k : c.getComponents())
			s += (k instanceof JLabel ? ((JLabel) k).getText() + ";" : "") + (k instanceof Container ? labels((Container) k) : "");
		return s;
	}

	@Test
	void receiveRefusesAnArchiveWithoutDescriptions() throws Throwable {
		File bad = new File(tmp, "bad.cps");
		// The zip holds a single one-byte data entry, NOTES.umd, and no description entries.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(bad))) {
			z.putNextEntry(new ZipEntry("NOTES.umd"));
			z.write(1);
		}
		CPSFile b = root(new File(tmp, "b"));

		// Both the stream form and the File form on the event thread must refuse it with an
		// IOException.
		assertThrows(IOException.class, () -> CPSArchive.read(new FileInputStream(bad), b, new Progress()));
		assertThrows(IOException.class, () -> edt(() -> CPSArchive.read(bad, b, null, null)));
	}

	private static byte[] send(CPSFile f) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CPSArchive.write(f, out, new Progress());
		return out.toByteArray();
	}

	static long checksum(File f) throws IOException {
		// Reading the whole file through the checked stream gives the Adler32 of all its bytes.
		try (CheckedInputStream in = new CheckedInputStream(new FileInputStream(f), new Adler32())) {
			in.readAllBytes();
			return in.getChecksum().getValue();
		}
	}
}
