/*
 * Stand-in for the outside BrowserLauncher library. The registry's BrowserLauncher2 1.3 has this class, but its jar
 * lacks the launch configuration it reads, so it opens no browser. It has only the member the project calls and
 * hands the URL on to java.awt.Desktop.
 */
package edu.stanford.ejalbert;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class BrowserLauncher {

	/** Opens the URL in the system's web browser; any failure is reported as an IOException. */
	public static void openURL(String url) throws IOException {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Could not open " + url + ": " + e);
		}
	}
}
