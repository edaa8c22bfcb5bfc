/*
 * Shows one of several CCD trees, read from the file browser's tree files, in a scroll pane, with
 * a combo box to pick among them when there is more than one. getTree builds each tree the first
 * time its index is needed and then keeps it. openNode and findNodeById search every tree starting
 * from the one shown, so initialize must run first to set uris, trees and current.
 */
package org.gardetro.web.ccdtree;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URI;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.gardetro.web.WebInterface;
import org.gardetro.web.filebrowser.FileBrowser;
import org.w3c.dom.Node;

/**
 * Displays the CCD trees in a scroll pane, with a combo box to switch between them.
 */
public class TreePanel extends JPanel implements ItemListener {
	private static final long serialVersionUID = 1L;
	private final static Dimension MIN = new Dimension(1, 1);
	private final static Dimension MAX = new Dimension(Integer.MAX_VALUE, 20);


	private final WebInterface webInterface = WebInterface.getInstance();


	/**
	 * Index of the tree in the viewport; it stays -1 until initialize opens the first tree.
	 */
	private int current = -1;
	private URI[] uris;
	private CCDTree[] trees;
	private JScrollPane scroll;
	private JComboBox<String> combo;


	public TreePanel() {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		scroll = new JScrollPane();
		add(scroll);
	}

	public void initialize() {
		List<URI> files = webInterface.fileBrowser.getFilesOfType(FileBrowser.FileType.TREE);

		uris = files.toArray(new URI[files.size()]);
		trees = new CCDTree[uris.length];

		// The first tree is shown at once, so at least one tree file must be listed.
		open(0);

		if (files.size() > 1) {	// don't show combo box if there's only one tree
			String[] strings = new String[uris.length];
			for (int i = 0; i < uris.length; i++) {
				String s = uris[i].toString();
				// The label is the last path segment, e.g. "file:/data/a/b.ccd" gives "b.ccd".
				strings[i] = s.substring(s.lastIndexOf('/') + 1);
			}

			combo = new JComboBox<String>(strings);
			combo.setMinimumSize(MIN);
			combo.setMaximumSize(MAX);
			combo.addItemListener(this);
			add(combo);
		}
	}

	public void openNode(String id) {
		for (int i = 0; i < trees.length; i++) {
			// The search starts at the shown tree and wraps around: with 3 trees and current 2, t
			// runs 2, 0, 1.
			int t = (i + current) % trees.length;
			if (getTree(t).open(id)) {
				open(t);
				if (combo != null)	// only present with more than one tree
					combo.setSelectedIndex(current);
				return;
			}
		}
	}

	public Node findNodeById(String id) {
		for (int i = 0; i < trees.length; i++) {
			Node node = getTree((i + current) % trees.length).find(id);
			if (node != null)
				return node;
		}

		System.out.println("NOD " + id + " not found in any tree!");
		return null;
	}

	private void open(int index) {
		if (index != current) {
			// The viewport is only swapped when the index differs, so reopening the shown tree
			// does nothing.
			scroll.setViewportView(getTree(index));
			current = index;
		}
	}

	private CCDTree getTree(int index) {
		// A tree is built on first use, so files that are never opened are never parsed.
		if (trees[index] == null)
			trees[index] = new CCDTree(uris[index]);

		return trees[index];
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			String s = (String) e.getItem();

			// The combo holds only names, so each label is matched back to its URI by suffix.
			for (int i = 0; i < uris.length; i++) {
				// The first URI whose last segment is the selected label is opened.
				if (uris[i].toString().endsWith("/" + s)) {
					open(i);
					return;
				}
			}

			throw new RuntimeException("CCDTree not found: " + s);
		}
	}
}
