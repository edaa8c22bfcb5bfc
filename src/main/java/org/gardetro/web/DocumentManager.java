package org.gardetro.web;

import java.awt.Point;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the model directory's XML files once and keeps them, with the places that dragged
 * diagram shapes were put, while the program runs.
 */
public class DocumentManager {

	private final Map<URI, Document> documents = new HashMap<URI, Document>();
	private final Map<String, Point> points = new HashMap<String, Point>();

	/**
	 * Parses and keeps path + name; returns the exception that stopped it, or null.
	 */
	public Exception loadDocument(String path, String name) {
		try {
			URI uri = URI.create(path + name);
			Document doc = parse(uri);
			synchronized (documents) {
				documents.put(uri, doc);
			}
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	/**
	 * The kept document, else the parsed one; null where the file can't be read.
	 */
	public Document openDocument(URI uri) {
		synchronized (documents) {
			Document doc = documents.get(uri);
			if (doc == null) {
				try {
					doc = parse(uri);
				} catch (Exception e) {
					System.out.println("DOC " + uri + " not read: " + e);
					return null;
				}
				documents.put(uri, doc);
			}
			return doc;
		}
	}

	public void removeDocument(URI uri) {
		synchronized (documents) {
			documents.remove(uri);
		}
	}

	/**
	 * The root element of the document at the model directory's path + file.
	 */
	public Node getRootByRelativePath(String file) {
		return openDocument(URI.create(WebInterface.getInstance().path + file)).getDocumentElement();
	}

	/**
	 * The element with that xmi:id in the open documents, or null.
	 */
	public Node search(String id) {
		synchronized (documents) {
			for (Document doc : documents.values()) {
				Node node = Statics.findNodeById(doc.getDocumentElement(), id);
				if (node != null)
					return node;
			}
		}
		return null;
	}

	public Point getPoint(String id) {
		synchronized (points) {
			Point p = points.get(id);
			return (p == null) ? null : new Point(p);
		}
	}

	public void putPoint(String id, int x, int y) {
		synchronized (points) {
			points.put(id, new Point(x, y));
		}
	}

	private static Document parse(URI uri) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(uri.toString());
		dropWhitespace(doc);
		return doc;
	}

	/**
	 * The code reads child nodes directly, so whitespace-only text between elements must go.
	 */
	private static void dropWhitespace(Node node) {
		NodeList nodes = node.getChildNodes();
		for (int i = nodes.getLength() - 1; i >= 0; i--) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty())
				node.removeChild(n);
			else
				dropWhitespace(n);
		}
	}
}
