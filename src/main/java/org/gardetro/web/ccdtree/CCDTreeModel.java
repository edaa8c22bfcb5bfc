/*
 * Presents the parsed DOM document as a Swing tree model whose root is the document's first child,
 * mixing DOM nodes and comment objects. Under a node, its DOM children come first at indexes 0 to
 * n-1, followed by the comments stored under its xmi:id. Under a comment, the children are the
 * comments stored under that comment's id. Annotation elements report no children. The listener
 * methods are empty, so the tree learns of changes only by re-querying the model.
 */
package org.gardetro.web.ccdtree;

import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.gardetro.web.comment.Comment;
import org.gardetro.web.comment.CommentManager;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CCDTreeModel implements TreeModel {

	private final Document document;
	private final CommentManager commentManager;

	public CCDTreeModel(Document document) {
		this.document = document;
		this.commentManager = WebInterface.getInstance().commentManager;
	}

	public Object getRoot() {
		return document.getFirstChild();
	}

	public Object getChild(Object parent, int index) {
		if (parent instanceof Node) {
			Node node = (Node) parent;
			NodeList children = node.getChildNodes();

			// For example, with 2 DOM children, index 3 returns the comment at position 1 of the
			// node's comment list.
			if (index < children.getLength())
				return children.item(index);
			else
				return commentManager.getComments(
						Statics.valueOf(node, "xmi:id")).get(
						index - children.getLength());
		} else {
			Comment c = (Comment) parent;
			return commentManager.getComments(c.id).get(index);
		}
	}

	public int getChildCount(Object parent) {
		if (parent instanceof Node) {
			Node node = (Node) parent;

			// Annotations count as leaves even when they have DOM children, so they are never
			// expanded.
			if (node.getNodeName().equals("annotations"))
				return 0;

			int length = node.getChildNodes().getLength();

			// Only nodes with an xmi:id attribute can carry comments; a null list from the manager
			// counts as no comments.
			Node idNode = Statics.attribute(node, "xmi:id");
			List<Comment> l = null;
			if (idNode != null)
				l = commentManager.getComments(idNode.getNodeValue());

			return (l == null) ? (length) : (length + l.size());
		}
		Comment c = (Comment) parent;
		List<Comment> l = commentManager.getComments(c.id);
		return (l == null) ? 0 : l.size();
	}

	public boolean isLeaf(Object node) {
		// A node with no DOM children but with comments is not a leaf, so it can be expanded to
		// show those comments.
		if (getChildCount(node) > 0)
			return false;

		return true;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		// The tree cannot be edited through the model.
		throw new UnsupportedOperationException(
				"CCDTreeModel does not support changing path value.");
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent instanceof Node) {
			if (child instanceof Node) {
				NodeList nodeList = ((Node) parent).getChildNodes();
				Node c = (Node) child;

				for (int i = 0; i < nodeList.getLength(); i++)
					if (nodeList.item(i).isSameNode(c))
						return i;

				// Reached when the DOM child is not among the parent's children.
				throw new IndexOutOfBoundsException("Could not get index of child " + child + ".");
			} else
				// Comments come after the child nodes, as in getChild.
				return ((Node) parent).getChildNodes().getLength()
						+ commentManager.getComments(Statics.valueOf((Node) parent, "xmi:id")).indexOf(child);
		} else
			return commentManager.getComments(((Comment) parent).id).indexOf(child);
	}

	public void addTreeModelListener(TreeModelListener l) {
	}

	public void removeTreeModelListener(TreeModelListener l) {
	}
}
