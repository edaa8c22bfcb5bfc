package org.gardetro.web;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Starts the program on a copy of the test model directory (src/test/resources/library), as
 * WebInterface.start does, and waits until its loader is done.
 */
public final class TestModel {

	private TestModel() {
	}

	/** A fresh copy of the test model directory, as a "file:/…/" path. */
	public static String copy() throws IOException {
		Path from = new File("src/test/resources/library").toPath();
		Path to = Files.createTempDirectory("library");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to.toUri().toString();
	}

	public static WebInterface start(String user, String comments) throws Exception {
		return start(copy(), user, comments);
	}

	/** Builds the interface on path and waits for its layout, or its fatal error view. */
	public static WebInterface start(String path, String user, String comments) throws Exception {
		WebInterface wi = new WebInterface(path, user, null, comments, "", null, true);
		for (int i = 0; i < 200 && loading(wi); i++)
			Thread.sleep(50);
		flush();
		return wi;
	}

	/** Waits until the events queued so far have run. */
	public static void flush() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static boolean loading(WebInterface wi) throws Exception {
		final boolean[] loading = { false };
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : wi.getPanel().getComponents())
				loading[0] |= c instanceof JProgressBar;
		});
		return loading[0];
	}
}
