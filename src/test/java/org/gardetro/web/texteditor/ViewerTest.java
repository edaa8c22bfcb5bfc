/*
 * Drives the web interface's viewers on the Swing event thread against the copied test model. The
 * tests open files of each type into tabs, close and select tabs, and switch a view to full size
 * and back. They also check text annotations' highlights, their gutter icons and the element a
 * click selects in the model tree. The helpers open a file through WebInterface.openFile and
 * dispatch synthetic clicks, both with invokeAndWait so each step finishes before its results are
 * read. TestModel.flush is called between steps whose effects are read afterwards.
 */
package org.gardetro.web.texteditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.html.HTMLDocument;

import org.gardetro.web.Statics;
import org.gardetro.web.TestModel;
import org.gardetro.web.WebInterface;
import org.gardetro.web.ccdtree.CCDTree;
import org.gardetro.web.filebrowser.FileBrowser;
import org.gardetro.web.filebrowser.FileBrowser.FileType;
import org.gardetro.web.html.BasicViewer;
import org.gardetro.web.tabpane.ButtonTabComponent;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

class ViewerTest {

	/**
	 * Resolves the path against wi.path and returns whatever openFile gives back; the one-element
	 * array carries that value out of the lambda that runs on the event thread.
	 */
	private static Object open(WebInterface wi, String file, FileType type) throws Exception {
		Object[] viewer = new Object[1];
		URI uri = FileBrowser.makeValidURI(wi.path + file);
		SwingUtilities.invokeAndWait(() -> viewer[0] = wi.openFile(uri, type, file));
		return viewer[0];
	}

	/**
	 * Sends a left-button MOUSE_CLICKED at (2, 2) with the given click count, so a count of 2 acts
	 * as a double click.
	 */
	private static void click(Component c, int count) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c,
				MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, count, false, MouseEvent.BUTTON1)));
	}

	@Test
	void tabsCloseSelectAndToggleFullView() throws Exception {
		WebInterface wi = TestModel.start("alice", "file");
		open(wi, "library.ccd", FileType.TREE);
		open(wi, "documents/spec.txt", FileType.TXT);
		BasicViewer html = (BasicViewer) open(wi, "documents/page.html", FileType.HTML);
		assertTrue(html.getContentType().startsWith("text/html"));
		assertTrue(html.getDocument().getText(0, html.getDocument().getLength()).contains("Library rules"));
		// Its relative images resolve against the page.
		assertEquals(FileBrowser.makeValidURI(wi.path + "documents/page.html").toURL(), ((HTMLDocument) html.getDocument()).getBase());

		// Closing the middle tab keeps the tabs and their viewers in step.
		ButtonTabComponent txt = (ButtonTabComponent) wi.tabPane.getTabComponentAt(1);
		// Component 1 of the tab component is its close button; clicking it removes the spec.txt
		// tab and leaves two tabs.
		SwingUtilities.invokeAndWait(((JButton) txt.getComponent(1))::doClick);
		assertEquals(2, wi.tabPane.getTabCount());
		click(wi.tabPane.getTabComponentAt(0), 1);
		assertEquals(0, wi.tabPane.getSelectedIndex());
		CCDTree tree = (CCDTree) ((JScrollPane) wi.tabPane.getSelectedComponent()).getViewport().getView();
		// Selecting the tree's tab puts every one of the tree's tools onto the tool bar.
		assertTrue(List.of(wi.toolBar.getComponents()).containsAll(List.of(tree.getTools())));
		click(wi.tabPane.getTabComponentAt(1), 1);
		assertEquals(3, wi.toolBar.getComponentCount());

		// A double-click shows the selected view alone; the tool bar's button brings it back.
		Component view = wi.tabPane.getSelectedComponent();
		// The double click moves the selected view out of the tab pane into the panel that
		// getPanel returns.
		click(wi.tabPane.getTabComponentAt(1), 2);
		TestModel.flush();
		assertSame(wi.getPanel(), view.getParent());
		// In the full view, tool-bar component 1 is the button that puts the view back into the
		// tab pane.
		SwingUtilities.invokeAndWait(((AbstractButton) wi.toolBar.getComponent(1))::doClick);
		TestModel.flush();
		assertSame(wi.tabPane, view.getParent());
		// The restored tab gets its ButtonTabComponent back, with its close button.
		assertTrue(wi.tabPane.getTabComponentAt(1) instanceof ButtonTabComponent);
	}

	@Test
	void textAnnotationOpensHighlightedAndSelectsItsElement() throws Exception {
		WebInterface wi = TestModel.start("alice", "file");
		// The model tree is the view of the scroll pane that is the tree panel's first component.
		CCDTree tree = (CCDTree) ((JScrollPane) wi.treePanel.getComponent(0)).getViewport().getView();
		SwingUtilities.invokeAndWait(() -> tree.open("_t3"));
		// open("_t3") selects that annotation, and the tree's first tool then opens its file as
		// the selected TextPanel, with the caret at offset 23.
		SwingUtilities.invokeAndWait(((AbstractButton) tree.getTools()[0])::doClick);
		TextPanel panel = (TextPanel) wi.tabPane.getSelectedComponent();
		TextEditor editor = panel.getTextEditor();
		assertEquals(23, editor.getCaretPosition());
		// Only the three text annotations on spec.txt, in text order, each in its kind's colour.
		Highlighter.Highlight[] hls = editor.getHighlighter().getHighlights();
		assertEquals(3, hls.length);
		// The first highlight starts at offset 4 and uses annotation 0's colour, so highlights and
		// the editor's annotations share their index.
		assertEquals(4, hls[0].getStartOffset());
		assertEquals(editor.getAnnotation(0).getColor(),
				((DefaultHighlighter.DefaultHighlightPainter) hls[0].getPainter()).getColor());

		// The actors' button switches their highlight off and on.
		AbstractButton actors = (AbstractButton) panel.getTools()[0];
		// Switching off the actors' kind removes exactly one of the three highlights.
		SwingUtilities.invokeAndWait(actors::doClick);
		assertEquals(2, editor.getHighlighter().getHighlights().length);
		SwingUtilities.invokeAndWait(actors::doClick);
		assertEquals(3, editor.getHighlighter().getHighlights().length);

		// A click in Member's highlight selects its annotation in the model tree.
		SwingUtilities.invokeAndWait(() -> editor.setCaretPosition(33));
		click(editor, 1);
		Node selected = (Node) tree.getSelectionPath().getLastPathComponent();
		assertEquals("_t2", Statics.valueOf(selected, "xmi:id"));
	}

	@Test
	void gutterShowsTheIconsOfTheKindsSwitchedOnAtTheirLines() throws Exception {
		// The same offsets, but Member on the second line.
		String path = TestModel.copy();
		// The first line has 29 characters and a newline, so "a" is at 30 and Member still starts
		// at 32, where offset 33 falls inside it.
		Files.writeString(Path.of(URI.create(path + "documents/spec.txt")), "The Librarian lends a Book to\na Member.\n");
		WebInterface wi = TestModel.start(path, "alice", "file");
		TextPanel panel = (TextPanel) open(wi, "documents/spec.txt", FileType.TXT);
		TestModel.flush();
		// Clicking the panel's first tool changes which kinds are switched on; after it, the
		// gutter should draw only the icons of annotations 1 and 2.
		SwingUtilities.invokeAndWait(((AbstractButton) panel.getTools()[0])::doClick);
		TestModel.flush();
		SidePanel gutter = (SidePanel) ((Container) panel.getViewport().getView()).getComponent(0);
		List<Image> drawn = new ArrayList<>();
		List<Integer> ys = new ArrayList<>();
		// This DebugGraphics records each drawImage call's image and y instead of drawing it, so
		// the test checks positions rather than pixels.
		Graphics g = new DebugGraphics(new BufferedImage(20, 200, BufferedImage.TYPE_INT_ARGB).getGraphics()) {
			@Override
			public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
				drawn.add(img);
				ys.add(y);
				return true;
			}
		};
		SwingUtilities.invokeAndWait(() -> gutter.paint(g));
		assertEquals(List.of(panel.getTextEditor().getAnnotation(1).getIcon(),
				panel.getTextEditor().getAnnotation(2).getIcon()), drawn);
		// y 1 and 18 are the tops of the first and second lines, so one line is 17 pixels high.
		assertEquals(List.of(1, 18), ys);

		// Wrapped at 20 characters, the first line takes two, so Member is on the third.
		SwingUtilities.invokeAndWait(() -> gutter.recalculate(160));
		TestModel.flush();
		ys.clear();
		SwingUtilities.invokeAndWait(() -> gutter.paint(g));
		assertEquals(List.of(18, 35), ys);
	}

	@Test
	void annotationsNoHighlightCanMarkAreLeftOut() throws Exception {
		String path = TestModel.copy();
		Path model = Path.of(URI.create(path + "library.ccd"));
		// Changing start="4" to start="-4" gives that annotation a negative offset that no
		// highlight can mark, yet a click at 33 must still select _t2.
		Files.writeString(model, Files.readString(model).replace("start=\"4\"", "start=\"-4\""));
		WebInterface wi = TestModel.start(path, "alice", "file");
		TextEditor editor = ((TextPanel) open(wi, "documents/spec.txt", FileType.TXT)).getTextEditor();
		SwingUtilities.invokeAndWait(() -> editor.setCaretPosition(33));
		click(editor, 1);
		CCDTree tree = (CCDTree) ((JScrollPane) wi.treePanel.getComponent(0)).getViewport().getView();
		assertEquals("_t2", Statics.valueOf((Node) tree.getSelectionPath().getLastPathComponent(), "xmi:id"));
	}
}
