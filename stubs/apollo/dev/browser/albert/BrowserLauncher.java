/*
 * Stand-in for the outside browser launcher library, which no registry serves. It has only the member the
 * project calls and hands the URL on to java.awt.Desktop.
 */
package apollo.dev.browser.albert;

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
