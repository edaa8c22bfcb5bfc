/*
 * Builds the file tree from the index.xml found under the web interface's base path and turns
 * double clicks on it into openFile calls. Paths in the index are relative: each is joined to the
 * base path with spaces encoded, and the file type comes from the extension. getFilesOfType walks
 * the same DOM to list each file whose name ends with a given extension. initialize must run
 * before getTreeName or getFilesOfType, since both read tree.
 */
package org.gardetro.web.filebrowser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.gardetro.web.WebInterface;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileBrowser {

	private final WebInterface webInterface;
	private final String path;
	
	private FileTree tree = null;
	
	public FileBrowser() {
		webInterface = WebInterface.getInstance();
		path = webInterface.path;
	}
	
	public void initialize() {
		// The guard makes repeated calls reuse the first tree and listener.
		if (tree == null) {
			tree = new FileTree(webInterface.documentManager.openDocument(URI.create(path + "index.xml")));
			tree.addMouseListener(new TreeMouseListener());
		}
	}
	
	public FileTree getTree() {
		return tree;
	}
	
	public String getTreeName() {
		return tree.getTreeName();
	}

	private class TreeMouseListener extends MouseAdapter {
		@Override public void mouseClicked(MouseEvent event) {
			if (event.getClickCount() == 2) {
				// Null when the click is not on a row.
				TreePath treePath = tree.getPathForLocation(event.getX(), event.getY());
				if (treePath != null) {
					Node last = (Node) treePath.getLastPathComponent();
					// Non-element DOM nodes, such as text, have no attribute map and so give null
					// here.
					Node pathNode = (last.getAttributes() == null) ? null : last.getAttributes().getNamedItem("path");
					// Nodes without a "path" attribute, such as folders and text, are ignored.
					// Nodes that have one must also have a "name".
					if (pathNode != null) {
						String relativePath = pathNode.getNodeValue();
						// Example: base "files/" and path "docs/My File.pdf" open
						// "files/docs/My%20File.pdf" as PDF, titled with the node's name
						// attribute.
						webInterface.openFile(makeValidURI(path + relativePath),
						                      getFileType(relativePath.toLowerCase()),
						                      last.getAttributes().getNamedItem("name").getNodeValue());
					}
				}
			}
		}
	}
	
	public static enum FileType {
		UNKNOWN,
		ACTIONS,
		COMMENT,
		DIAGRAM,
		INSTANCES,
		TREE,
		PDF,
		TXT,
		HTML;
		/**
		 * Maps a type word in any case to its constant; "Diagram" gives DIAGRAM, and an unlisted
		 * word gives UNKNOWN.
		 */
		public static FileType match(String s) {
			s = s.toLowerCase();
			if (s.equals("actions"))   return ACTIONS;
			if (s.equals("diagram"))   return DIAGRAM;
			if (s.equals("instances")) return INSTANCES;
			if (s.equals("tree"))      return TREE;
			if (s.equals("pdf"))       return PDF;
			if (s.equals("txt"))       return TXT;
			if (s.equals("comment"))   return COMMENT;
			if (s.equals("html"))      return HTML;
			return UNKNOWN;
		}
		/**
		 * Matches by suffix without the dot, so "plan.CCD_actions" gives ACTIONS, and both "x.ccd"
		 * and "xccd" give TREE.
		 */
		public static FileType typeOfFile(String s) {
			s = s.toLowerCase();
			if (s.endsWith("ccd_actions"))   return ACTIONS;
			if (s.endsWith("ccd_diagram"))   return DIAGRAM;
			if (s.endsWith("ccd_instances")) return INSTANCES;
			if (s.endsWith("ccd"))           return TREE;
			if (s.endsWith("pdf"))           return PDF;
			if (s.endsWith("txt"))           return TXT;
			return UNKNOWN;
		}
	}
	
	/**
	 * The caller passes the name in lower case; ".htm" and ".html" both count as HTML.
	 */
	private FileType getFileType(String fileName) {
		if (fileName.endsWith(".ccd")) {
			return FileType.TREE;
		}
		else if (fileName.endsWith(".ccd_actions")) {
			return FileType.ACTIONS;
		}
		else if (fileName.endsWith(".ccd_diagram")) {
			return FileType.DIAGRAM;
		}
		else if (fileName.endsWith(".ccd_instances")) {
			return FileType.INSTANCES;
		}
		else if (fileName.endsWith(".pdf")) {
			return FileType.PDF;
		}
		else if (fileName.endsWith(".txt")) {
			return FileType.TXT;
		}
		else if (fileName.endsWith(".htm") || fileName.endsWith(".html")) {
			return FileType.HTML;
		}
		else {
			return FileType.UNKNOWN;
		}
	}
	
	public static URI makeValidURI(String s) {
		// Only spaces are encoded; any other character that URI rejects makes URI.create throw
		// IllegalArgumentException.
		return URI.create(s.replace(" ", "%20"));
	}
	
	public List<URI> getFilesOfType(FileType type) {
		// The root is hidden, yet component 0 of the first visible row's path is still the model
		// root; this needs at least one visible row.
		Node root = (Node) tree.getPathForRow(0).getPathComponent(0);
		List<URI> uris = new ArrayList<URI>();
		String t;
		switch (type) {
			case ACTIONS:   t = ".ccd_actions";   break;
			case DIAGRAM:   t = ".ccd_diagram";   break;
			case INSTANCES: t = ".ccd_instances"; break;
			case TREE:      t = ".ccd";           break;
			case PDF:       t = ".pdf";           break;
			case TXT:       t = ".txt";           break;
			case HTML:      t = ".html";           break;
			// UNKNOWN and COMMENT have no extension here, so the result is null rather than an
			// empty list.
			default: return null;
		}
		searchFileType(root.getChildNodes(), uris, t);
		return uris;
	}
	
	/**
	 * Depth-first over every descendant, children of file nodes included; a match is a node named
	 * "file" in any case whose name attribute ends with the suffix, its URI comes from the path
	 * attribute, and a URI already listed is skipped.
	 */
	private void searchFileType(NodeList nodeList, List<URI> uris, String suffix) {
		for (int i=0; i<nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeName().equalsIgnoreCase("file")) {
					NamedNodeMap map = node.getAttributes();
					if (map.getNamedItem("name").getNodeValue().toLowerCase().endsWith(suffix)) {
						URI uri = makeValidURI(path + map.getNamedItem("path").getNodeValue());
						if (!uris.contains(uri)) {
							uris.add(uri);
						}
					}
			}
			if (node.hasChildNodes()) {
				searchFileType(node.getChildNodes(), uris, suffix);
			}
		}
	}

}
