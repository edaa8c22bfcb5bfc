package org.gardetro.web.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.gardetro.web.Statics;
import org.gardetro.web.TestModel;
import org.gardetro.web.WebInterface;
import org.gardetro.web.annotation.PdfAnnotation;
import org.gardetro.web.filebrowser.FileBrowser;
import org.gardetro.web.filebrowser.FileTree;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

class PdfTest {

	/**
	 * spec.pdf opens from the file tree, and Open on the PDF annotation _p1 turns it to the
	 * annotation's page, where its area is marked in the OBJECT colour.
	 */
	@Test
	void pdfOpensAtTheAnnotationPageWithItsAreaMarked() throws Exception {
		WebInterface wi = TestModel.start("alice", "file");
		URI uri = FileBrowser.makeValidURI(wi.path + "documents/spec.pdf");

		// A double click on spec.pdf in the file tree
		SwingUtilities.invokeAndWait(() -> {
			FileTree tree = wi.fileBrowser.getTree();
			for (int r = 0; r < tree.getRowCount(); r++)
				tree.expandRow(r);
			for (int r = 0; r < tree.getRowCount(); r++) {
				TreePath p = tree.getPathForRow(r);
				if ("spec.pdf".equals(Statics.valueOf((Node) p.getLastPathComponent(), "name"))) {
					Rectangle b = tree.getRowBounds(r);
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0,
							b.x + 2, b.y + 2, 2, false, MouseEvent.BUTTON1));
				}
			}
		});
		TestModel.flush();
		assertTrue(wi.tabPane.getIndexOfUri(uri) >= 0);

		// Open on the annotation node, as CCDTree does it: the open viewer, then its page
		Node node = wi.getTreePanel().findNodeById("_p1");
		IceWrapper[] ice = new IceWrapper[1];
		SwingUtilities.invokeAndWait(() -> {
			ice[0] = (IceWrapper) wi.openFile(uri, FileBrowser.FileType.PDF, "spec.pdf");
			SwingUtilities.invokeLater(() -> ice[0].goToPage(
					Integer.parseInt(Statics.valueOf(node.getFirstChild(), "page")) - 1));
		});
		TestModel.flush();
		TestModel.flush();
		assertSame(ice[0].component, wi.tabPane.getSelectedComponent());
		assertEquals(1, ice[0].controller.getCurrentPageNumber());

		// Only _p1 names spec.pdf; its page is counted from 0 and it has the OBJECT colour.
		assertEquals(1, ice[0].annotations.size());
		PdfAnnotation a = ice[0].annotations.get(0);
		assertEquals("_p1", a.id);
		assertEquals(1, a.page);
		assertEquals(new Rectangle(72, 700, 88, 20), a.rectangle);
		Color object = new Color(0x46BDDF);
		assertEquals(object, a.getColor());

		// Its mark lies on the view of page index 1, in that colour.
		boolean marked = false;
		for (Component c : ice[0].controller.getDocumentViewController().getDocumentViewModel()
				.getPageComponents().get(1).getComponents())
			marked |= object.equals(c.getForeground()) && c.getWidth() > 0 && c.getHeight() > 0;
		assertTrue(marked);
	}
}
