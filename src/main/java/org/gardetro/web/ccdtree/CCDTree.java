package org.gardetro.web.ccdtree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.gardetro.web.Interfaces;
import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.gardetro.web.comment.Comment;
import org.gardetro.web.filebrowser.FileBrowser;
import org.gardetro.web.pdf.IceWrapper;
import org.gardetro.web.texteditor.TextPanel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CCDTree extends JTree implements Interfaces.ToolComponent {

	private static final long serialVersionUID = 1L;

	private final WebInterface webInterface;
	private final Document document;
	private final CCDTreePopupMenu popup;
	private Component[] tools;
	private JButton openButton;
	private JCheckBox prefixCheck;
	
	private boolean showPrefixes = true;
	
	private Node open = null;
	
	public CCDTree(URI uri) {
		this.webInterface = WebInterface.getInstance();
		this.popup = new CCDTreePopupMenu(this);

		this.document = TreeParser.parse(uri);
		
		setModel(new CCDTreeModel(document));
		setCellRenderer(new CCDTreeCellRenderer(this));
		addMouseListener(new CCDTreeMouseListener());
		addTreeSelectionListener(new CCDTreeSelectionListener());
		
		// Row 0 is the root; the tree starts with only the root showing.
		setExpandedState(getPathForRow(0), false);
		setExpandsSelectedPaths(true);
		
		initTools();
		
	}
	
	/**
	 * Sets up the components used for the tools tab.
	 */
	private void initTools() {
		openButton = new JButton(Statics.icon("java/Open"));
		
		JButton expandAllButton = new JButton(Statics.icon("java/ExpandAll"));
		JButton collapseAllButton = new JButton(Statics.icon("java/CollapseAll"));
		
		prefixCheck = new JCheckBox(Statics.loc("treeShowPrefixes"), showPrefixes);
		
		openButton.setToolTipText(Statics.loc("treeOpen"));
		expandAllButton.setToolTipText(Statics.loc("treeExpandAll"));
		collapseAllButton.setToolTipText(Statics.loc("treeCollapseAll"));
		prefixCheck.setToolTipText(Statics.loc("treeShowPrefixes"));
		
		openButton.addActionListener(new OpenListener());
		expandAllButton.addActionListener( new ExpandAllListener());
		collapseAllButton.addActionListener(new CollapseAllListener());
		prefixCheck.addActionListener(new PrefixListener());
		
		openButton.setEnabled(false);
		prefixCheck.setOpaque(false);
		
		tools = new Component[] {
			openButton,
			expandAllButton,
			collapseAllButton,
			prefixCheck,
		};
	}
	
	public boolean getShowPrefixes() {
		return showPrefixes;
	}
	
	public Component[] getTools() {
		return tools;
	} 
	private class CCDTreeMouseListener extends MouseAdapter {
		
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON3) {
				popup.show(e.getX(), e.getY());
			}
		}
	}
	
	private class CCDTreeSelectionListener implements TreeSelectionListener {
		
		public void valueChanged(TreeSelectionEvent e) {
			TreePath path = e.getNewLeadSelectionPath();
			
			if (path != null) {
				Object last = path.getLastPathComponent();
				
				if (last instanceof Node) {
					Node node = (Node) last;
					webInterface.propertiesViewer.setView(node, document.getFirstChild());
					
					// Only text annotations enable the Open button; PDF annotations open through
					// the popup menu. Every other outcome, including a cleared selection, falls
					// through and resets open.
					if (node.getNodeName().equals("annotations") &&
							Statics.valueOf(node, "xmi:type").contains("TxtAnnotation")) {
						open = node;
						openButton.setEnabled(true);
						return;
					}
				} else if (last instanceof Comment) {
					webInterface.propertiesViewer.setView((Comment) last);
				}
			}
			
			open = null;
			openButton.setEnabled(false);
		}
	}
	
	private class OpenListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			handle(open);
		}
	}
	
	class ExpandAllListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			expandAll();

		}
	}
	
	class CollapseAllListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			collapseChildren(getPathForRow(0));
		}
	}
	
	class PrefixListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			showPrefixes = !showPrefixes;
			updateUI();
			// The popup's check item shares this listener, so the checkbox is resynced here.
			// updateUI repaints cells, and the renderer reads the flag on each paint.
			prefixCheck.setSelected(showPrefixes);
		}
	}
	
	
	/**
	 * Handles an opening event for a node from the file tree and launches it in the active viewer 
	 * with the correct start/offset.
	 * @param   node  node from the file tree to handle.
	 */
	void handle(Node node) {
		// Expects a non-null node; anything other than a Txt or Pdf annotation is ignored.
		if (node.getNodeName().equals("annotations")) {
			String type = Statics.valueOf(node, "xmi:type");
			
			if (type.contains("TxtAnnotation")) {
				webInterface.setFullView(false);
				openInTextEditor(node);
			} else if (type.contains("PdfAnnotation")) {
				webInterface.setFullView(false);
				openInPdfViewer(node);
			}
		}
	}
	
	private void openInTextEditor(Node node) {
		String relativePath = Statics.valueOf(node, "uri");
		
		TextPanel panel = (TextPanel) webInterface.openFile(FileBrowser.makeValidURI(webInterface.path + "documents/" + relativePath), FileBrowser.FileType.TXT, relativePath);
		
		// The caret goes one past the stored offset: start "41" puts it at 42. A non-numeric start
		// throws NumberFormatException.
		int start = 1 + Integer.parseInt(Statics.valueOf(node, "start"));
		
		panel.getTextEditor().setCaretPosition(start);
	}
		
	private void openInPdfViewer(final Node node) {
		String relativePath = Statics.valueOf(node, "uri");
		final IceWrapper iw = (IceWrapper) webInterface.openFile(FileBrowser.makeValidURI(webInterface.path + "documents/" + relativePath), FileBrowser.FileType.PDF, relativePath);
		
		// Deferred until pending UI events have run, so the viewer returned by openFile is in
		// place before paging.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The page is read from the annotation's first child and shifted down by one: page
				// "3" becomes index 2.
				iw.goToPage(Integer.parseInt(Statics.valueOf(node.getChildNodes().item(0), "page")) - 1);
			}
		});
	}
	
	/**
	 * Expands a path and all children.
	 * @param path The path to expand.
	 */
	void expandChildren(TreePath path) {
		// Follows DOM children only; comment children are not expanded.
		expandPath(path);
		NodeList nodes = ((Node) path.getLastPathComponent()).getChildNodes();
		
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			expandChildren(path.pathByAddingChild(child));
		}
	}
	
	/**
	 * Collapses a path and all children.
	 * @param path The path to collapse.
	 */
	void collapseChildren(TreePath path) {
		// Descendants are collapsed before the path itself, so a later expand of this path shows
		// them collapsed rather than restoring their old state.
		NodeList nodes = ((Node) path.getLastPathComponent()).getChildNodes();
		
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			collapseChildren(path.pathByAddingChild(child));
		}
		
		collapsePath(path);
	}
	
	/**
	 * Expands all rows.
	 */
	public void expandAll() {
		// getRowCount grows as rows expand, so a single pass reaches every newly revealed row.
		for (int i = 0; i < this.getRowCount(); i++) {
			this.expandRow(i);
		}
	}

	/**
	 * Search the whole tree for an element with an "xmi:id" attribute.
	 * @param id The value of the "xmi:id" attribute to look for
	 * @return The node found or null if no node would be found. If more than one node exists, the first one is returned.
	 */
	public Node find(String id)	 {
		return Statics.findNodeById((Node) getModel().getRoot(), id);
	}
	
	/**
	 * Search the whole tree for an element with an "xmi:id" attribute. Then expands tree and selects node.
	 * @param id The value of the "xmi:id" attribute to look for.
	 * @return true if a node was found and selected, false otherwise. If more than one node exists, the first one is selected.
	 */
	public boolean open(String id) {
		Node root = (Node) getModel().getRoot();
		
		Object[] array = open(root, id, 0);
		
		if (array != null) {
			final TreePath tp = new TreePath(array);
			setSelectionPath(tp);
			
			// Runs after the events already queued, so the row bounds reflect the expansion caused
			// by setSelectionPath.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					((JScrollPane) getParent().getParent()).getVerticalScrollBar().setValue(getRowBounds(Math.max(0, getRowForPath(tp) - 1)).y);
				}
			});
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Depth-first search over DOM children only, so comments are never matched. The array is sized
	 * when the match is found and filled in while the recursion unwinds; a match two levels down
	 * gives [root, child, match].
	 */
	private Object[] open(Node node, String id, int depth) {
		Node idNode = Statics.attribute(node, "xmi:id");
		
		if (idNode != null && id.equals(idNode.getNodeValue())) {
			Object[] array = new Object[depth + 1];
			array[depth] = node;
			return array;
		}
		
		NodeList nodes = node.getChildNodes();
		
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			Object[] array = open(child, id, depth + 1);
			
			if (array != null) {
				array[depth] = node;
				return array;
			}
		}
		
		return null;
	}
}
