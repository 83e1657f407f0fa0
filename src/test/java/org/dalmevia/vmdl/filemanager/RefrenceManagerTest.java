/*
 * Tests RefrenceManager.refrence and derefrence on a temporary repository. referenced builds
 * Examples/Notes, references the group into tmp/data and checks the .ref properties, including the
 * Adler-32 checksum of the archive it names. Restoring is tried through a local HTTP server that
 * serves files under tmp by absolute path, and a .ref lacking entries should report an Error and
 * return null. The CD folder, download URL and download preference properties are cleared after
 * each test.
 */
package org.dalmevia.vmdl.filemanager;

import static org.dalmevia.vmdl.filemanager.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * The reference command (RefrenceManager.refrence) replaces files by .ref files and archives;
 * opening a .ref gets the archive back from a CD folder or from the network.
 */
class RefrenceManagerTest {
	static final String CDROOTS = "org.dalmevia.vmdl.filemanager.cdroots";
	static final String CDURLS = "org.dalmevia.vmdl.filemanager.cdurls";
	static final String PREFER = "org.dalmevia.vmdl.filemanager.preferDownload";

	@TempDir
	File tmp;

	@AfterEach
	void clear() {
		System.clearProperty(CDROOTS);
		System.clearProperty(CDURLS);
		System.clearProperty(PREFER);
	}

	/** Examples/Notes referenced into tmp/data, given as a path relative to the working folder. */
	CPSFile referenced(Properties ref) throws Throwable {
		CPSFile root = root(new File(tmp, "files"));
		CPSFile examples = group(root, "Examples");
		file(examples, "Notes", "the notes");
		new File(tmp, "data").mkdir();
		// Relative to the working folder because the .ref keeps the path as given, and both
		// restore routes resolve it against that folder.
		String dst = Paths.get("").toAbsolutePath().relativize(new File(tmp, "data").toPath()) + "/";

		edt(() -> {
			RefrenceManager.refrence(examples, dst, 0, "VMDL CD", "http://localhost/order.html", null, null);
			return null;
		});

		// Reread from disk: the group's only item is now a .ref file that still carries the
		// description Notes.
		CPSFile r = CPSFile.createRoot(new File(tmp, "files"), new String[] {".umd"}).findChild("Examples").getChildren()[0];
		assertTrue(r.getData().getFile().getName().endsWith(".ref"));
		assertEquals("Notes", r.readDescription().getName());
		try (FileInputStream in = new FileInputStream(r.getData().getFile())) {
			ref.load(in);
		}
		assertEquals(dst, ref.getProperty("path"));
		assertEquals("VMDL CD", ref.getProperty("cd"));
		assertEquals("http://localhost/order.html", ref.getProperty("order_url"));
		File cps = new File(new File(tmp, "data"), ref.getProperty("name"));
		// The archive written into tmp/data must have the checksum recorded in the .ref.
		assertEquals(CPSArchiveTest.checksum(cps), Long.parseLong(ref.getProperty("adler32_checksum")));
		return r;
	}

	/**
	 * Checks the group's name, its first item's name and that item's data text, as derefrence
	 * should leave them.
	 */
	static void assertRestored(CPSFile group) throws Exception {
		assertEquals("Examples", group.readDescription().getName());
		CPSFile notes = group.getChildren()[0];
		assertEquals("Notes", notes.readDescription().getName());
		assertEquals("the notes", read(notes.getData().getFile()));
	}

	@Test
	void referenceThenDownloadFirstWhenPreferred() throws Throwable {
		CPSFile ref = referenced(new Properties());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// The request path is taken as a file path; only files under tmp are served, anything
			// else gets 404, so the /missing/ base fails and the working-folder base finds the
			// archive.
			File f = new File(x.getRequestURI().getPath());
			byte[] body = f.getPath().startsWith(tmp.getPath()) && f.isFile() ? java.nio.file.Files.readAllBytes(f.toPath()) : null;
			// A length of -1 sends a 404 with no body; a 200 carries the exact byte count.
			x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = x.getResponseBody()) {
				if (body != null)
					out.write(body);
			}
		});
		server.start();
		try {
			// The server mirrors the disk, so the .ref path resolves from the working folder as on a CD;
			// a base without the archive comes first.
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// Comma-separated bases; the second is the working folder's URI path, so base plus the
			// relative path plus the archive name maps to the file in tmp/data.
			System.setProperty(CDURLS, base + "/missing/," + base + Paths.get("").toAbsolutePath().toUri().getPath());
			// A CD root that does not exist, so the restore can succeed only by download.
			System.setProperty(CDROOTS, new File(tmp, "no cd").getPath());
			System.setProperty(PREFER, "true");

			// The whole restore is bounded to 20 seconds in case a request hangs.
			assertRestored(assertTimeoutPreemptively(Duration.ofSeconds(20),
					() -> edt(() -> RefrenceManager.derefrence(ref, ref.getRepositoryRoot(), null, null))));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void corruptReferenceIsReportedAndOpensNothing() throws Throwable {
		CPSFile root = root(new File(tmp, "files"));
		CPSFile ref = root.createChild("Broken", ".ref");
		// The .ref has a name and path but no checksum or CD entries, which is enough for
		// derefrence to report an Error and return null.
		write(ref.getData().getFile(), "name=notes.cps\npath=data/\n");
		TestSupport answers = answer("Error", click("OK"));

		assertNull(edt(() -> RefrenceManager.derefrence(ref, root, null, null)));
		answers.finish();
	}
}
