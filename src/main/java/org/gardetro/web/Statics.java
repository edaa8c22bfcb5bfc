package org.gardetro.web;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Strings, images and the DOM helpers that the whole program shares.
 */
public final class Statics {

	private static final String BUNDLE = "org/gardetro/web/lang";
	private static final String IMAGES = "/org/gardetro/web/images/";

	private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, Locale.ROOT);

	private Statics() {
	}

	/**
	 * Takes the bundle of the language named by lang; an empty lang, or one without a bundle,
	 * keeps English.
	 */
	public static void initLocale(String lang, String path) {
		bundle = ResourceBundle.getBundle(BUNDLE, (lang == null) ? Locale.ROOT : new Locale(lang),
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	public static String loc(String key) {
		return bundle.getString(key);
	}

	public static ImageIcon icon(String name) {
		return new ImageIcon(image(name));
	}

	public static ImageIcon icon(String name, int size) {
		return new ImageIcon(image(name, size));
	}

	public static BufferedImage image(String name) {
		try {
			return ImageIO.read(Statics.class.getResource(IMAGES + name + ".png"));
		} catch (IOException e) {
			throw new IllegalStateException("Image " + name + " cannot be read.", e);
		}
	}

	public static Image image(String name, int size) {
		return image(name).getScaledInstance(size, size, Image.SCALE_SMOOTH);
	}

	/**
	 * The value of the attribute, or null where the node has no such attribute.
	 */
	public static String valueOf(Node node, String attribute) {
		Node n = attribute(node, attribute);
		return (n == null) ? null : n.getNodeValue();
	}

	public static Node attribute(Node node, String attribute) {
		if (node == null || node.getAttributes() == null)
			return null;
		return node.getAttributes().getNamedItem(attribute);
	}

	/**
	 * Depth-first search for the element whose xmi:id is id, the root included.
	 */
	public static Node findNodeById(Node root, String id) {
		if (id == null || root == null)
			return null;
		if (id.equals(valueOf(root, "xmi:id")))
			return root;
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node found = findNodeById(nodes.item(i), id);
			if (found != null)
				return found;
		}
		return null;
	}

	public static Node getRoot(Node node) {
		return node.getOwnerDocument().getDocumentElement();
	}

	/**
	 * The names of the elements whose ids the attribute lists, joined by ", ". An id that names no
	 * element under root is shown as it is.
	 */
	public static String resolveIds(Node attribute, Node root) {
		if (attribute == null)
			return "";
		StringBuilder s = new StringBuilder();
		for (String id : attribute.getNodeValue().trim().split("\\s+")) {
			if (id.isEmpty())
				continue;
			String name = valueOf(findNodeById(root, id), "name");
			if (s.length() > 0)
				s.append(", ");
			s.append((name == null) ? id : name);
		}
		return s.toString();
	}

	/**
	 * The localized kind of a model element, such as "Actor: ". Elements without an xmi:id, the
	 * root and the type folders, get none.
	 */
	public static String getTypePrefix(Node node) {
		if (valueOf(node, "xmi:id") == null)
			return "";
		String name = node.getNodeName();
		String key = "pre" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		return bundle.containsKey(key) ? bundle.getString(key) : "";
	}

	/**
	 * A URI that stands for the comment thread of the element, one per xmi:id.
	 */
	public static URI makeCommentURI(Node node) {
		try {
			return new URI("comment", valueOf(node, "xmi:id"), null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String createStackTrace(Throwable e) {
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		return w.toString();
	}
}
