package org.gardetro.web.html;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.swing.JEditorPane;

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
			read(in, getDocument());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
