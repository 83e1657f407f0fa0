package org.dalmevia.vmdl.universal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dalmevia.vmdl.VMDLStarter;
import org.dalmevia.vmdl.filemanager.CPSFileManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BCPTest {

	static boolean moviePlayerRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals(Movie.class.getName()) && e.getMethodName().equals("run"))
					return true;
		return false;
	}

	@Test
	void aBadMovieIsReportedAndItsPlayerEnds(@TempDir Path dir) throws Exception {
		CPSFileManager old = VMDLStarter.manager;
		VMDLStarter.manager = new CPSFileManager(dir.toFile(), new String[] {".umv"}, "MY_FILES", null);
		try {
			File bad = dir.resolve("bad.umv").toFile();
			Files.writeString(bad.toPath(), "not a movie");
			assertThrows(UnknownError.class, () -> BCP.main2(new String[] {bad.getPath()}));
			for (int i = 0; i < 50 && moviePlayerRunning(); i++)
				Thread.sleep(20);
			assertFalse(moviePlayerRunning());
		} finally {
			VMDLStarter.manager = old;
		}
	}
}
