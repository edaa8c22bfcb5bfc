/*
 * JTree that shows an index DOM document directly: a read-only TreeModel over the DOM nodes
 * supplies the hierarchy, and a custom renderer labels each node with its name attribute and an
 * icon chosen by extension. The root element is hidden, so its children form the top rows, and its
 * name attribute becomes the tree name. The model never notifies listeners, so changes to the DOM
 * after construction are not announced to the tree.
 */
package org.gardetro.web.filebrowser;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.gardetro.web.Statics;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileTree extends JTree {
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	
	public FileTree(final Document doc) {
		// Reads the name attribute of the document's first child, which is also the model root.
		name = doc.getFirstChild().getAttributes().getNamedItem("name").getNodeValue();
		setModel(new TreeModel() {
																@Override public Object getRoot() { return doc.getFirstChild(); }
																// Children are all DOM child nodes, text and
																// whitespace nodes included, indexed in document
																// order.
																@Override public Object getChild(Object parent, int index) { return ((Node)parent).getChildNodes().item(index); }
																@Override public int getChildCount(Object n) { return ((Node)n).getChildNodes().getLength(); }
																// A node with no DOM children, such as an empty
																// folder element, counts as a leaf.
																@Override public boolean isLeaf(Object node) { if (((Node)node).getChildNodes().getLength()==0) {return true;} else return false; }
																// Editing a cell through the model throws, so the
																// tree stays read-only.
																@Override public void valueForPathChanged(TreePath path, Object newValue) { throw new UnsupportedOperationException(); }
																@Override public int getIndexOfChild(Object parent, Object child) {
																	NodeList nodeList = ((Node)parent).getChildNodes();
																	Node c = (Node)child;
																	for (int i=0; i<nodeList.getLength(); i++) {
																		// Matches by node identity rather than equal
																		// content, so two alike siblings still get distinct
																		// indices.
																		if (nodeList.item(i).isSameNode(c)) {
																			return i;
																		}
																	}
																	throw new IndexOutOfBoundsException("Could not get index of child " + child + ".");
																}
																// Listeners are not stored, since this model fires
																// no events.
																@Override public void addTreeModelListener(TreeModelListener l) {}
																@Override public void removeTreeModelListener(TreeModelListener l) {}
															});
		setCellRenderer(new FileTreeCellRenderer());
		setRootVisible(false);
	}
	
	public String getTreeName() {
		return name;
	}

	private class FileTreeCellRenderer extends DefaultTreeCellRenderer {
		
		private static final long serialVersionUID = 5909858606901840167L;
		
		@Override public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) { 
			// The super call keeps the default selection colours and folder or leaf icon; only
			// nodes with a name attribute get new text, and the others keep the default label.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus); 
			Node elem = (Node)value;
			NamedNodeMap map = elem.getAttributes();
			if (map != null) {
				Node nameNode = elem.getAttributes().getNamedItem("name");
				if (nameNode != null) {
					setText(nameNode.getNodeValue());
					Icon icon = iconFor(nameNode.getNodeValue().toLowerCase());
					// Unknown extensions give null and keep the default icon.
					if (icon != null) {
						setIcon(icon);
					}
				}
			}
			return this;
		}
	}
	

	private static Icon iconFor(String fileName) {
		// Checks run on the lowercased name, so "Report.PDF" gets the pdf icon and "notes.md" gets
		// none.
		if (fileName.endsWith(".ccd_actions")) {
			return Statics.icon("actions");
		}
		else if (fileName.endsWith(".ccd_diagram")) {
			return Statics.icon("diagram");
		}
		else if (fileName.endsWith(".ccd_instances")) {
			return Statics.icon("instances");
		}
		else if (fileName.endsWith(".ccd")) {
			return Statics.icon("gardetro");
		}
		else if (fileName.endsWith(".pdf")) {
			return Statics.icon("pdf");
		}
		else if (fileName.endsWith(".txt")) {
			return Statics.icon("txt");
		}
		else if (fileName.endsWith(".htm") || fileName.endsWith(".html")) {
			return Statics.icon("html");
		}
		return null;
	}

}
