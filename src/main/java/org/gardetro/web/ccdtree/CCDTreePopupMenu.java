/*
 * Right-click context menu for the tree. show(x, y) resolves the clicked path, selects it, and
 * stores the path and its DOM node. It then enables or relabels each item for that target before
 * popping up. The item listeners act on the stored path and node: open delegates to the tree's
 * handle, the comments item opens the node's comment view, and the expand and collapse items call
 * the tree's recursive methods. Expand all, collapse all and the prefix toggle reuse the tree's
 * own listener classes, so the menu and the toolbar run identical code. When the click is on a
 * comment, node is the DOM element that the comment chain ultimately belongs to.
 */
package org.gardetro.web.ccdtree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.gardetro.web.comment.Comment;
import org.gardetro.web.filebrowser.FileBrowser;
import org.w3c.dom.Node;

class CCDTreePopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	private final WebInterface webInterface;
	private final CCDTree ccdTree;

	private TreePath path = null;
	private Node node = null;

	/**
	 * The second argument of each item is its keyboard mnemonic.
	 */
	private final JMenuItem expandCollapse, open, comment, expandChildren;
	private final JMenuItem collapseChildren, expandAll, collapseAll;
	private JCheckBoxMenuItem prefix;

	CCDTreePopupMenu(CCDTree tree) {
		this.webInterface = WebInterface.getInstance();
		this.ccdTree = tree;

		expandCollapse = new JMenuItem(Statics.loc("treeExpandCollapse"),
				KeyEvent.VK_E);

		open = new JMenuItem(Statics.loc("treeOpen"), KeyEvent.VK_O);
		comment = new JMenuItem(Statics.loc("treeComments"), KeyEvent.VK_C);

		expandChildren = new JMenuItem(Statics.loc("treeExpandChildren"),
				KeyEvent.VK_X);
		collapseChildren = new JMenuItem(Statics.loc("treeCollapseChildren"),
				KeyEvent.VK_L);

		expandAll = new JMenuItem(Statics.loc("treeExpandAll"), KeyEvent.VK_P);
		collapseAll = new JMenuItem(Statics.loc("treeCollapseAll"),
				KeyEvent.VK_S);

		prefix = new JCheckBoxMenuItem(Statics.loc("treeShowPrefixes"),
				ccdTree.getShowPrefixes());

		// add listeners

		expandCollapse.addActionListener(new ExpandCollapseListener());
		comment.addActionListener(new CommentListener());

		expandChildren.addActionListener(new ExpandChildrenListener());
		collapseChildren.addActionListener(new CollapseChildrenListener());

		// Instances of the tree's inner listener classes, bound to this tree, shared in behaviour
		// with its toolbar buttons.
		expandAll.addActionListener(ccdTree.new ExpandAllListener());
		collapseAll.addActionListener(ccdTree.new CollapseAllListener());

		prefix.addActionListener(ccdTree.new PrefixListener());
		
		open.addActionListener(new OpenListener());

		// add to menu
		add(open);
		add(comment);
		
		addSeparator();
		
		add(expandCollapse);

		add(expandChildren);
		add(collapseChildren);

		add(expandAll);
		add(collapseAll);
		
		addSeparator();

		add(prefix);
	}

	void show(int x, int y) {
		path = ccdTree.getPathForLocation(x, y);
		// Re-synced on every show because the toolbar checkbox can toggle the flag in between.
		prefix.setSelected(ccdTree.getShowPrefixes());

		// A click off any row clears node and disables the target-dependent items; expand all,
		// collapse all and the prefix toggle stay enabled.
		if (path == null) {
			node = null;

			expandCollapse.setEnabled(false);
			comment.setEnabled(false);

			expandChildren.setEnabled(false);
			collapseChildren.setEnabled(false);
			
			open.setEnabled(false);
		} else {
			Object lastComponent = path.getLastPathComponent();
			// Selecting fires the tree's selection listener, which updates the properties view and
			// the toolbar open button.
			ccdTree.setSelectionPath(path);

			if (lastComponent instanceof Node) {
				node = (Node) lastComponent;

				initNodeComment();
				initNodeExpand();
				initNodeOpen();
			} else {
				node = getNodeFor((Comment) lastComponent);

				initComment();
			}
		}

		// The tree is the invoker because x and y are in tree coordinates.
		super.show(ccdTree, x, y); // ccdTree is correct here,
		// as contextmenu is part of JTree
	}

	private Node getNodeFor(Comment c) {
		String id;

		// Walks up the chain of comment parents until it reaches an id starting with "_", which is
		// taken as a document element id. For example, reply → comment → "_abc" resolves "_abc"
		// through the document manager.
		for (id = c.getParentId(); !id.startsWith("_"); id = webInterface.commentManager.getComment(id).getParentId());
		return webInterface.documentManager.search(id);
	}
	
	private void initNodeComment() {
		String id = Statics.valueOf(node, "xmi:id");
		if (id != null) {
			comment.setEnabled(true);
			// The label shows the node's comment count, e.g. the localized text followed by "
			// [2]".
			comment.setText(Statics.loc("treeComments") + " [" + webInterface.commentManager.getNumberOfComments(id) + "]");
		} else {
			comment.setEnabled(false);
			comment.setText(Statics.loc("treeComments"));
		}
	}

	private void initNodeExpand() {
		// Only DOM children count here; comments attached to the node do not enable the expand
		// items.
		boolean hasChildren = node.hasChildNodes();

		expandCollapse.setEnabled(hasChildren);
		expandChildren.setEnabled(hasChildren);
		collapseChildren.setEnabled(hasChildren);

		if (hasChildren) {
			// The label names the action a click will perform on the current state.
			if (ccdTree.isExpanded(path))
				expandCollapse.setText(Statics.loc("treeCollapse"));
			else
				expandCollapse.setText(Statics.loc("treeExpand"));
		}
	}
	
	private void initNodeOpen() {
		// Enabled only for text or PDF annotations, the two kinds that the tree's handle opens.
		if (node.getNodeName().equals("annotations") && (Statics.valueOf(node, "xmi:type").contains("TxtAnnotation") || Statics.valueOf(node, "xmi:type").contains("PdfAnnotation"))) {
			open.setEnabled(true);
		} else {
			open.setEnabled(false);
		}
	}

	private void initComment() {
		// no use for these
		expandCollapse.setEnabled(false);
		expandChildren.setEnabled(false);
		collapseChildren.setEnabled(false);

		open.setEnabled(false);
		comment.setEnabled(true);
		comment.setText(Statics.loc("treeComments"));
	}

	private class OpenListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// node is null when the menu was opened off any row.
			if (node != null)
				ccdTree.handle(node);
		}
	}
	
	private class ExpandCollapseListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (path != null) {
				if (ccdTree.isExpanded(path))
					ccdTree.collapsePath(path);
				else
					ccdTree.expandPath(path);
			}
		}
	}

	private class ExpandChildrenListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Reachable only while the item is enabled, which requires a stored path to a node
			// with DOM children.
			ccdTree.expandChildren(path);
		}
	}
	
	private class CollapseChildrenListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			ccdTree.collapseChildren(path);
		}
	}
	
	private class CommentListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (node != null) {
				webInterface.setFullView(false);
				// Opens the comment view for the node, keyed by its xmi:id, through a URI built
				// from the node.
				webInterface.openFile(Statics.makeCommentURI(node), FileBrowser.FileType.COMMENT, Statics.valueOf(node, "xmi:id"), node);
			}
		}
	}
}
