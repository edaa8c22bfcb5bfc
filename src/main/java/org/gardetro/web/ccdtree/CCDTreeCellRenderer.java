/*
 * Draws each tree cell. A DOM node's text comes from its "phrase" attribute (annotations), its
 * "name" attribute (type elements), or a "source relation target" phrase (relations), with an icon
 * chosen from the element name. A comment's text is its head, with an icon that depends on whether
 * it can be edited. A type prefix and a bracketed comment count from the shared comment manager
 * are then added, and the prefix appears only while the owning tree's show-prefixes flag is on.
 * The flag is read on every call, so the tree's updateUI after a toggle repaints every cell.
 */
package org.gardetro.web.ccdtree;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.gardetro.web.comment.Comment;
import org.gardetro.web.comment.CommentManager;
import org.w3c.dom.Node;

public class CCDTreeCellRenderer extends DefaultTreeCellRenderer {
	
	private static final long serialVersionUID = 1L;

	private final CCDTree ccdTree;
	private final CommentManager commentManager;
	
	public CCDTreeCellRenderer(CCDTree tree) {
		this.ccdTree = tree;
		this.commentManager = WebInterface.getInstance().commentManager;
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The super call sets colours, the default text and the default leaf or folder icon; the
		// setText and setIcon calls below override them.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		
		Icon icon = null;
		// Both default to empty so the final concatenation adds nothing for cases that leave them
		// unset; annotations and relations, for example, get no prefix.
		String 
			com = "",
			prefix = "";
		
		if (value instanceof Node) {
			Node node = (Node) value;
			String id = Statics.valueOf(node, "xmi:id");
			
			// For example, an id with three comments appends " [3]" to the text.
			if (commentManager.hasComments(id))
				com = " [" + commentManager.getNumberOfComments(id) + "]";
			
			if (node.getNodeName().equals("annotations")) {
				setText(Statics.valueOf(node, "phrase"));
				
				// Annotations whose id contains "Expert" get a separate icon.
				if (id.contains("Expert"))
					icon = Statics.icon("16/Expert");
				else
					icon = Statics.icon("16/Annotation");
				
			} else if (!node.getNodeName().equals("relations")) {
				setText(Statics.valueOf(node, "name"));
				
				// Climbs out of nested subtypes elements so the icon and prefix are those of the
				// enclosing type element, e.g. subtypes under actors shows the actor icon.
				while (node.getNodeName().equals("subtypes"))
					node = node.getParentNode();
				
				icon = iconFor(node.getNodeName().toLowerCase());
				prefix += Statics.getTypePrefix(node);
				
			} else {
				String 
					source = Statics.valueOf(node.getParentNode(), "name"),
					relation = Statics.valueOf(node, "name"),
					target = "";
					
				// The attribute holds an xmi:id, which is resolved by searching the whole tree
				// from the root. If neither "target" nor "targetInstance" exists, target stays
				// empty and the text ends in a space.
				Node targetNode = Statics.attribute(node, "target");
				
				if (targetNode == null)
					targetNode = Statics.attribute(node, "targetInstance");

				if (targetNode != null) {
					targetNode = Statics.findNodeById((Node) ccdTree.getModel().getRoot(), targetNode.getNodeValue());
					target = Statics.valueOf(targetNode, "name");
				}
				
				setText(source + " " + relation + " " + target);
				
				icon = Statics.icon("16/Relation");
			}
			
		} else {
			// Any value that is not a Node is cast to Comment, the only other kind of child the
			// model returns.
			Comment c = (Comment) value;
			setText(c.getHead());
			
			if (c.isEditable()) {
				icon = Statics.icon("treeCommentNew");
				prefix = Statics.loc("preNewComment");
			} else {
				icon = Statics.icon("treeComment");
				prefix = Statics.loc("preComment");
			}
		}

		if (ccdTree.getShowPrefixes())
			setText(prefix + getText() + com);
		else
			setText(getText() + com);
		
		// A null icon, e.g. from iconFor for an unknown element name, keeps the default icon set
		// by super.
		if (icon != null) {
			setIcon(icon);
		}
		
		return this;
	}

	/**
	 * Maps a lower-cased element name to its icon; an unknown name logs to stderr and yields null.
	 */
	private Icon iconFor(String s) {
		if (s.equals("ccd"))
			return Statics.icon("treeRoot");
		else if (s.equals("actors"))
			return Statics.icon("16/Actor");
		else if (s.equals("objects"))
			return Statics.icon("16/Object");
		else if (s.equals("actions"))
			return Statics.icon("16/Action");
		else if (s.equals("conditions"))
			return Statics.icon("16/Condition");
		else if (s.equals("enums"))
			return Statics.icon("16/Enum");
		else if (s.equals("literals"))
			return Statics.icon("16/Literal");
		else if (s.equals("variables"))
			return Statics.icon("16/Variable");
		else if (s.equals("instances"))
			return Statics.icon("16/Instance");
		else if (s.equals("relations"))
			return Statics.icon("16/Relation");
		else if (s.equals("attributes"))
			return Statics.icon("16/Attribute");
		else {
			System.err.println("Unknown tree icon type: " + s);
			return null;
		}
	}
}
