/*
 * Starts the whole program through TestModel on fresh copies of the test model and checks the
 * window it builds. Cases include a normal start, odd start arguments and a broken model path.
 * Other tests cover double-clicks in the file browser, standard error and locale fallback. Each
 * TestModel.start disposes the frame of the previous start, so TestModel.frame always refers to
 * the current test's window.
 */
package org.gardetro.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.gardetro.web.ccddiagram.DiagramScrollPane;
import org.gardetro.web.ccdtree.CCDTree;
import org.gardetro.web.html.BasicViewer;
import org.gardetro.web.texteditor.TextPanel;
import org.junit.jupiter.api.Test;

class WebInterfaceTest {

	@Test
	void startShowsTheModelDirectory() throws Exception {
		WebInterface wi = TestModel.start("alice", "file");
		// The title is the localized "title" prefix followed by the model's name, "Library".
		assertEquals(Statics.loc("title") + "Library", TestModel.frame.getTitle());
		// The panel holds the toolbar first and a split pane second; these index checks pin that
		// order.
		assertEquals(wi.toolBar, wi.getPanel().getComponent(0));
		assertInstanceOf(JSplitPane.class, wi.getPanel().getComponent(1));
		// Whitespace between the index's elements makes no rows: just the two folders.
		JTree files = wi.fileBrowser.getTree();
		assertEquals(2, files.getRowCount());
		// Rows are DOM nodes, so the name is read from the node's "name" attribute with
		// Statics.valueOf.
		assertEquals("models", Statics.valueOf((org.w3c.dom.Node) files.getPathForRow(0).getLastPathComponent(), "name"));
		CCDTree tree = (CCDTree) ((JScrollPane) wi.treePanel.getComponent(0)).getViewport().getView();
		assertEquals("Library", Statics.valueOf((org.w3c.dom.Node) tree.getModel().getRoot(), "name"));
	}

	@Test
	void startWithoutCommentsFile() throws Exception {
		String path = TestModel.copy();
		// comments.xml is removed from the copy before the start, so loading must carry on with no
		// comments and report 0 for _a1.
		Files.delete(new File(URI.create(path + "comments.xml")).toPath());
		WebInterface wi = TestModel.start(path, "alice", "file");
		assertTrue(TestModel.frame.getTitle().endsWith("Library"));
		assertEquals(0, wi.commentManager.getNumberOfComments("_a1"));
	}

	@Test
	void spacesInsideArgumentsStay() throws Exception {
		Path dir = Path.of(URI.create(TestModel.copy()));
		// Renames the copy so its path contains a space; together with the user "Ann Lee", this
		// checks that spaced arguments reach the program whole.
		Path spaced = Files.move(dir, dir.resolveSibling(dir.getFileName() + " copy"));
		WebInterface wi = TestModel.start("file:" + spaced + "/", "Ann Lee", "file");
		assertTrue(TestModel.frame.getTitle().endsWith("Library"));
		assertEquals("Ann Lee", wi.user);
	}

	@Test
	void pathWithoutIndexShowsTheFatalError() throws Exception {
		String empty = Files.createTempDirectory("empty").toUri().toString();
		// A null user and null comments leave those arguments out; an empty directory has no
		// index.xml, so loading fails.
		WebInterface wi = TestModel.start(empty, null, null);
		// The failed load replaces the layout with the fatal-error view. Its text starts with
		// loadError, names index.xml and is red.
		assertEquals("Fatal error.", TestModel.frame.getTitle());
		JTextArea area = (JTextArea) ((JScrollPane) wi.getPanel().getComponent(0)).getViewport().getView();
		assertTrue(area.getText().startsWith(Statics.loc("loadError")));
		assertTrue(area.getText().contains("index.xml"));
		assertEquals(Color.RED, area.getForeground());
	}

	@Test
	void doubleClickOpensEachFileTypeOnce() throws Exception {
		WebInterface wi = TestModel.start("alice", "file");
		JTree files = wi.fileBrowser.getTree();
		SwingUtilities.invokeAndWait(() -> {
			// Row 1 is expanded before row 0 so its index still points at the second folder;
			// expanding row 0 first would push that folder down.
			files.expandRow(1);
			files.expandRow(0);
		});
		Map<String, Class<?>> views = new LinkedHashMap<>();
		views.put("library.ccd", CCDTree.class);
		views.put("library.ccd_diagram", DiagramScrollPane.class);
		views.put("library.ccd_instances", DiagramScrollPane.class);
		views.put("library.ccd_actions", DiagramScrollPane.class);
		views.put("spec.txt", TextPanel.class);
		views.put("page.html", BasicViewer.class);
		views.put("notes.odt", JLabel.class);
		// Any Component passes for the PDF view.
		views.put("spec.pdf", Component.class);
		for (Map.Entry<String, Class<?>> v : views.entrySet()) {
			doubleClick(files, v.getKey());
			Component c = wi.tabPane.getSelectedComponent();
			// Plain scroll panes are unwrapped to their view; DiagramScrollPane and TextPanel are
			// the expected classes themselves.
			if (c instanceof JScrollPane && !(c instanceof DiagramScrollPane) && !(c instanceof TextPanel))
				c = ((JScrollPane) c).getViewport().getView();
			assertInstanceOf(v.getValue(), c, v.getKey());
			assertEquals(v.getKey(), wi.tabPane.getTitleAt(wi.tabPane.getSelectedIndex()));
		}
		// notes.odt is the seventh entry, so its tab is index 6, and it shows the unimplemented
		// message.
		assertEquals(Statics.loc("unimplemented"), ((JLabel) wi.tabPane.getComponentAt(6)).getText());
		doubleClick(files, "spec.txt");
		// Opening spec.txt again adds no tab and selects its existing one: the fifth entry, index
		// 4.
		assertEquals(views.size(), wi.tabPane.getTabCount());
		assertEquals(4, wi.tabPane.getSelectedIndex());
	}

	/**
	 * Sends a two-click MOUSE_CLICKED event 5 pixels into the bounds of every row whose node name
	 * matches; with no match nothing is sent. The flush afterwards lets the opening queued by the
	 * click finish.
	 */
	private static void doubleClick(JTree tree, String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < tree.getRowCount(); row++)
				if (name.equals(Statics.valueOf((org.w3c.dom.Node) tree.getPathForRow(row).getLastPathComponent(), "name"))) {
					Rectangle r = tree.getRowBounds(row);
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5,
							r.y + 5, 2, false, MouseEvent.BUTTON1));
				}
		});
		TestModel.flush();
	}

	@Test
	void standardErrorShowsInTheErrorWindow() throws Exception {
		PrintStream err = System.err;
		try {
			// Started directly rather than through TestModel, so System.err stays redirected while
			// the line is printed; finally restores it even if the start throws.
			WebInterface.start(new String[] { "path=" + TestModel.copy() });
			System.err.println("something broke");
		} finally {
			System.setErr(err);
		}
		// Lets the event thread show the error window before the frames are searched.
		TestModel.flush();
		String shown = null;
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && Statics.loc("errorTitle").equals(f.getTitle()))
				shown = ((JTextArea) ((JScrollPane) ((JFrame) f).getContentPane().getComponent(0)).getViewport().getView()).getText();
		// The line must appear with an [hh:mm:ss] time stamp in front and a newline after it; (?s)
		// lets .* span the other lines. If no error window was found, shown stays null and matches
		// throws.
		assertTrue(shown.matches("(?s).*\\[\\d\\d:\\d\\d:\\d\\d\\] something broke\n.*"), shown);
	}

	@Test
	void unknownLanguageFallsBackToEnglish() {
		// Both an unknown code and an empty code must give the English texts; the base path points
		// at a directory that holds nothing.
		Statics.initLocale("xx", "file:/nowhere/");
		assertEquals("Open", Statics.loc("treeOpen"));
		Statics.initLocale("", "file:/nowhere/");
		assertEquals("Actor: ", Statics.loc("preActors"));
	}
}
