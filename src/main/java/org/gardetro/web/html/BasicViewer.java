package org.gardetro.web.html;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLDocument;

/**
 * Shows the file at a URI as the given content type.
 */
public class BasicViewer extends JEditorPane {
	private static final long serialVersionUID = 1L;

	public BasicViewer(URI uri, String contentType, boolean editable) {
		setContentType(contentType);
		setEditable(editable);
		// Read at once, so that the text is there for the annotations highlighted next.
		try (InputStream in = uri.toURL().openStream()) {
			// Relative images and style sheets of a page resolve against the page's own URL.
			if (getDocument() instanceof HTMLDocument)
				((HTMLDocument) getDocument()).setBase(uri.toURL());
			read(in, getDocument());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
