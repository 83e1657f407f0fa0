/*
 * Tests URLDownloader.download against a local HTTP server and a file URL. Setup writes
 * tmp/data/notes.cps, records its checksum, and offers three bases: one always answering 404, one
 * sending the archive slowly in two parts, and the temp folder itself. The tests check that
 * failures from every base are gathered into one MultipleIOException and that abort from another
 * thread makes a running download throw.
 */
package org.dalmevia.vmdl.filemanager;

import static org.dalmevia.vmdl.filemanager.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** Getting an archive from the base URLs of org.dalmevia.vmdl.filemanager.cdurls. */
class URLDownloaderTest {
	@TempDir
	File tmp;

	HttpServer server;
	URL missing, slow, disk;
	File archive;
	long sum;

	@BeforeEach
	void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/missing/", x -> {
			x.sendResponseHeaders(404, -1);
			x.close();
		});
		server.createContext("/slow/", x -> {
			byte[] body = read(archive).getBytes("ISO-8859-1");
			// A length of 0 makes HttpServer send the body chunked, so the client cannot know the
			// size and waits for the second part.
			x.sendResponseHeaders(200, 0);
			try (OutputStream out = x.getResponseBody()) {
				out.write(body, 0, 5);
				out.flush();
				// The one-second pause after the first 5 bytes leaves time for the abort sent 300
				// ms into the download.
				Thread.sleep(1000);
				out.write(body, 5, body.length - 5);
			} catch (InterruptedException e) {
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		missing = new URL(base + "/missing/");
		slow = new URL(base + "/slow/");
		// With the temp folder as base, data/ plus notes.cps resolves to the archive itself.
		disk = tmp.toURI().toURL();
		new File(tmp, "data").mkdir();
		archive = new File(tmp, "data/notes.cps");
		write(archive, "archive bytes");
		sum = CPSArchiveTest.checksum(archive);
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void wrongChecksumIsRefusedAfterTryingEveryBase() {
		IOException e = assertThrows(MultipleIOException.class, () -> new URLDownloader().download("data/",
				"notes.cps", new File(tmp, "got"), new Progress(), sum + 1, new URL[] {missing, disk}));

		assertTrue(e.getMessage().startsWith("2 IOExceptions:"), e.getMessage());
		assertTrue(e.getMessage().contains("404"), e.getMessage());
		assertTrue(e.getMessage().contains("invalid checksum"), e.getMessage());
	}

	@Test
	void abortMakesTheDownloadFail() throws Exception {
		File got = new File(tmp, "got");
		new URLDownloader().download("", "notes.cps", got, new Progress(), sum, new URL[] {slow});
		assertEquals("archive bytes", read(got), "without abort the slow download succeeds");
		URLDownloader d = new URLDownloader();
		new Thread(() -> {
			try {
				Thread.sleep(300);
				d.abort();
			} catch (Exception e) {
			}
		}).start();

		assertThrows(IOException.class, () -> d.download("", "notes.cps", got, new Progress(), sum, new URL[] {slow}));
	}
}
