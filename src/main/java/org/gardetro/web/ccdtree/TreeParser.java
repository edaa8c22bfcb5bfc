/*
 * Reads a CCD document through the document manager and rebuilds it as a new document. The new
 * root is named after the source root's name attribute and holds six type folders in a fixed
 * order. sortNodes fills each folder by deep-importing the source root's children whose element
 * name matches the folder's name, ignoring case. Children that match no folder, such as text
 * nodes, are left out.
 */
package org.gardetro.web.ccdtree;

import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a CCD file into a document whose nodes are sorted into type folders.
 */
public class TreeParser {

	public static Document parse(URI uri) {
		return sortNodes(WebInterface.getInstance().documentManager.openDocument(uri));
	}

	private static Document sortNodes(Document doc) {
		Document result = createBaseDocument(Statics.valueOf(doc.getFirstChild(), "name"));
		// The folders start empty, and each is filled once from the whole list of source children.
		NodeList baseNodes = result.getFirstChild().getChildNodes();
		for (int i = 0; i < baseNodes.getLength(); i++)
			addNodes(doc.getFirstChild().getChildNodes(), baseNodes.item(i), result);

		return result;
	}

	private static Document createBaseDocument(String name) {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}

		// The root element is called "CCD" and carries the source's name; each folder's name
		// attribute holds a localized label.
		doc.appendChild(createFolder(doc, "CCD", name));
		Node base = doc.getFirstChild();
		base.appendChild(createFolder(doc, "actors", Statics.loc("treeActors")));
		base.appendChild(createFolder(doc, "objects", Statics.loc("treeObjects")));
		base.appendChild(createFolder(doc, "actions", Statics.loc("treeActions")));
		base.appendChild(createFolder(doc, "conditions", Statics.loc("treeConditions")));
		base.appendChild(createFolder(doc, "enums", Statics.loc("treeEnums")));
		base.appendChild(createFolder(doc, "variables", Statics.loc("treeVariables")));

		return doc;
	}

	private static Node createFolder(Document doc, String type, String name) {
		Element e = doc.createElement(type);
		e.setAttribute("name", name);

		return e;
	}

	private static void addNodes(NodeList source, Node target, Document doc) {
		String t = target.getNodeName();
		// importNode with deep set to true copies the child and its subtree into the new document
		// and leaves the source unchanged; e.g. a source element "Actors" lands in the "actors"
		// folder.
		for (int i = 0; i < source.getLength(); i++)
			if (source.item(i).getNodeName().equalsIgnoreCase(t))
				target.appendChild(doc.importNode(source.item(i), true));
	}
}
