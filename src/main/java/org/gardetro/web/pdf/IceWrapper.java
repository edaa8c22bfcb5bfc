package org.gardetro.web.pdf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.gardetro.web.annotation.PdfAnnotation;
import org.gardetro.web.filebrowser.FileBrowser;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.AbstractPageViewComponent;
import org.icepdf.ri.common.views.DocumentViewModel;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shows a PDF file in the ICEpdf viewer and marks the areas its PdfAnnotations cover.
 */
public class IceWrapper {

	/**
	 * The viewer panel, with ICEpdf's own tool bar, that the tab shows.
	 */
	public final JComponent component;

	final SwingController controller;
	final List<PdfAnnotation> annotations = new ArrayList<PdfAnnotation>();

	public IceWrapper(URI uri) {
		WebInterface webInterface = WebInterface.getInstance();

		// Keeps the path after "documents/", as TextEditor does.
		String file = uri.getPath().substring(uri.getPath().indexOf("documents/") + 10);
		for (URI u : webInterface.fileBrowser.getFilesOfType(FileBrowser.FileType.TREE)) {
			getAnnotationsFor(file, webInterface.documentManager.openDocument(u).getChildNodes());
		}

		controller = new SwingController();
		// The panel lives in a tab, not in a viewer window of its own.
		controller.setIsEmbeddedComponent(true);
		component = new SwingViewBuilder(controller).buildViewerPanel();
		// Read at once, so that the pages are there for the marks and goToPage; ICEpdf's URL form
		// would load in the background.
		try (InputStream in = uri.toURL().openStream()) {
			controller.openDocument(in, file, uri.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

		mark();
	}

	private void getAnnotationsFor(String file, NodeList nodeList) {
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			// Pdf annotations whose uri names this file, ignoring case; equal ones are kept once.
			if (node.getNodeName().equalsIgnoreCase("annotations") &&
					Statics.valueOf(node, "xmi:type").contains("Pdf") &&
					file.equalsIgnoreCase(Statics.valueOf(node, "uri"))) {
				// The position is the annotation's first child.
				PdfAnnotation a = new PdfAnnotation(node.getFirstChild());
				if (!annotations.contains(a))
					annotations.add(a);
			}

			if (node.hasChildNodes()) getAnnotationsFor(file, node.getChildNodes());
		}
	}

	/**
	 * Turns to the page, counted from 0.
	 */
	public void goToPage(int page) {
		controller.showPage(page);
	}

	/**
	 * Puts a mark on the page view of each annotation; the mark follows the view's zoom and
	 * rotation. The PDF itself is left as it is.
	 */
	private void mark() {
		List<AbstractPageViewComponent> views = controller.getDocumentViewController()
				.getDocumentViewModel().getPageComponents();
		for (PdfAnnotation a : annotations) {
			// An annotation past the last page has nowhere to go.
			if (a.page < 0 || a.page >= views.size())
				continue;
			final AbstractPageViewComponent view = views.get(a.page);
			final Mark mark = new Mark(a);
			view.add(mark, JLayeredPane.PALETTE_LAYER);
			mark.place(view);
			view.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					mark.place(view);
				}
			});
		}
	}

	/**
	 * The annotation's area, filled in its colour, half seen through.
	 */
	private class Mark extends JComponent {
		private static final long serialVersionUID = 1L;

		private final Rectangle2D area;

		private Mark(PdfAnnotation a) {
			setForeground(a.getColor());
			// The rectangle is in PDF space, origin bottom-left.
			area = a.rectangle;
		}

		private void place(AbstractPageViewComponent view) {
			DocumentViewModel model = controller.getDocumentViewController().getDocumentViewModel();
			AffineTransform at = view.getPage().getPageTransform(model.getPageBoundary(),
					model.getViewRotation(), model.getViewZoom());
			setBounds(at.createTransformedShape(area).getBounds());
		}

		@Override
		protected void paintComponent(Graphics g) {
			Color c = getForeground();
			g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 96));
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(c);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}
}
