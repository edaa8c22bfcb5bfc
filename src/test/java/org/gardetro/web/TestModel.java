package org.gardetro.web;

import java.awt.Component;
import java.awt.Frame;
import java.io.PrintStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Starts the program on a copy of the test model directory (src/test/resources/library), through
 * WebInterface.start, and waits until its loader is done.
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

	/** The window of the last start. */
	public static JFrame frame;

	/**
	 * Starts the program as its users do, keeps System.err as it was, and waits for the layout or
	 * the fatal error view; more are further arguments, such as "url=…".
	 */
	public static WebInterface start(String path, String user, String comments, String... more)
			throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
		List<String> args = new ArrayList<>(List.of("path=" + path));
		if (user != null)
			args.add("user=" + user);
		if (comments != null)
			args.add("comments=" + comments);
		args.addAll(List.of(more));
		PrintStream err = System.err;
		WebInterface.start(args.toArray(new String[0]));
		System.setErr(err);
		WebInterface wi = WebInterface.getInstance();
		for (Frame f : Frame.getFrames())
			if (f instanceof JFrame && ((JFrame) f).getContentPane() == wi.getPanel())
				frame = (JFrame) f;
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
