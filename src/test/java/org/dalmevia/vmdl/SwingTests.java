package org.dalmevia.vmdl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Runs test steps on the event thread and waits for the program's own threads.
 */
public class SwingTests {

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits up to 5 s for b to hold. */
	public static void waitFor(BooleanSupplier b) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!b.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(5);
		}
	}
}
