/*
 * Checks the model tree panel. Tests cover renderer texts for group, element and comment rows, and
 * the tools that drop the kind prefix or expand and collapse everything. Others cover the
 * right-click menu, switching between models through the panel's combo box, and the properties
 * table. The table follows the tree selection or the shape under the mouse. Each test starts a
 * fresh program and reads the CCDTree out of the panel's first component.
 */
package org.gardetro.web.ccdtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.gardetro.web.Statics;
import org.gardetro.web.TestModel;
import org.gardetro.web.WebInterface;
import org.gardetro.web.ccddiagram.DiagramScrollPane;
import org.gardetro.web.ccddiagram.shape.Shape;
import org.gardetro.web.comment.Comment;
import org.gardetro.web.comment.CommentThread;
import org.gardetro.web.filebrowser.FileBrowser;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

class ModelTreeTest {

	static CCDTree tree(WebInterface wi) {
		// Read again on each call, never kept.
		return (CCDTree) ((JScrollPane) wi.treePanel.getComponent(0)).getViewport().getView();
	}

	/** The row's text, rendered on the event thread, which shares the renderer. */
	private static String text(CCDTree tree, Object value) throws Exception {
		String[] text = new String[1];
		// Renders the value as not selected, not expanded, not a leaf, at row 0, without focus,
		// and takes the JLabel's text.
		SwingUtilities.invokeAndWait(() -> text[0] = ((JLabel) tree.getCellRenderer()
				.getTreeCellRendererComponent(tree, value, false, false, false, 0, false)).getText());
		return text[0];
	}

	@Test
	void rowsShowKindNameAndComments() throws Exception {
		CCDTree tree = tree(TestModel.start("alice", "file"));
		Object root = tree.getModel().getRoot();
		// Root child 0 is the Actors group; child 5 is Variables.
		assertEquals("Actors", text(tree, tree.getModel().getChild(root, 0)));
		assertEquals("Variables", text(tree, tree.getModel().getChild(root, 5)));
		Node librarian = tree.find("_a1");
		// The "Actor: " kind prefix, then the name, then the comment count in brackets; Librarian
		// has 2.
		assertEquals("Actor: Librarian [2]", text(tree, librarian));
		assertEquals("Book lent to Member", text(tree, tree.find("_r1")));
		assertEquals("Member borrows Moby Dick", text(tree, tree.find("_r2")));
		assertEquals("Librarian", text(tree, tree.find("_t1")));
		// After its subtype and annotation, the librarian's comment is a row of its own.
		assertEquals("Comment: Who?", text(tree, tree.getModel().getChild(librarian, 2)));
		// The comment row sits at index 2 both when fetched and when looked up.
		assertEquals(2, tree.getModel().getIndexOfChild(librarian, tree.getModel().getChild(librarian, 2)));

		Component[] tools = tree.getTools();
		// Checkbox tool 3 removes the kind prefix but keeps the count.
		SwingUtilities.invokeAndWait(() -> ((JCheckBox) tools[3]).doClick());
		assertEquals("Librarian [2]", text(tree, librarian));
		// Tool 1 expands everything, giving more than 20 rows; tool 2 collapses to the root row
		// alone.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) tools[1]).doClick());
		assertTrue(tree.getRowCount() > 20);
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) tools[2]).doClick());
		assertEquals(1, tree.getRowCount());
	}

	@Test
	void rightClickMenuActsOnTheRow() throws Exception {
		WebInterface wi = TestModel.start("alice", "file");
		CCDTree tree = tree(wi);
		SwingUtilities.invokeAndWait(() -> tree.open("_a1"));
		JPopupMenu menu = rightClick(tree, tree.find("_a1"));
		// Entry 0 is disabled for the element row.
		assertFalse(item(menu, 0).isEnabled());
		// Entry 1 carries the element's comment count.
		assertEquals("Comments [2]", item(menu, 1).getText());
		// Entry 4 expands the selected row.
		SwingUtilities.invokeAndWait(() -> item(menu, 4).doClick());
		assertTrue(tree.isExpanded(tree.getSelectionPath()));
		// Entry 1 opens the element's comment thread in the selected tab.
		SwingUtilities.invokeAndWait(() -> item(menu, 1).doClick());
		assertInstanceOf(CommentThread.class, ((JScrollPane) wi.tabPane.getSelectedComponent()).getViewport().getView());
		// A comment row's menu keeps no count of the element right-clicked before.
		TreePath librarian = tree.getSelectionPath();
		Object comment = tree.getModel().getChild(librarian.getLastPathComponent(), 2);
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(librarian.pathByAddingChild(comment)));
		assertEquals("Comments", item(rightClick(tree, comment), 1).getText());

		// With no row, the click lands below the rows; entries 1 and 3 are then disabled.
		JPopupMenu empty = rightClick(tree, null);
		assertFalse(item(empty, 1).isEnabled());
		assertFalse(item(empty, 3).isEnabled());
	}

	/** Right-clicks the selected row, or below the last row where row is null. */
	static JPopupMenu rightClick(CCDTree tree, Object row) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The click always goes to the selected path's row; row only decides whether the click
			// goes there or below the rows, so callers select the row first. The empty-space point
			// is 2 pixels above the tree's bottom edge.
			Rectangle r = (row == null) ? new Rectangle(0, tree.getHeight() - 2, 0, 0)
					: tree.getRowBounds(tree.getRowForPath(tree.getSelectionPath()));
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2,
					r.y + r.height / 2, 1, false, MouseEvent.BUTTON3));
		});
		// The popup is read from the MenuSelectionManager and left open.
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
	}

	static JMenuItem item(JPopupMenu menu, int i) {
		return (JMenuItem) menu.getComponent(i);
	}

	@Test
	void severalModelsShareThePanelThroughTheCombo() throws Exception {
		WebInterface wi = TestModel.start("alice", "file");
		JComboBox<?> combo = (JComboBox<?>) wi.treePanel.getComponent(1);
		// Opening _x1 switches the combo to the second model and selects the node there.
		SwingUtilities.invokeAndWait(() -> wi.treePanel.openNode("_x1"));
		assertEquals(1, combo.getSelectedIndex());
		assertEquals("_x1", Statics.valueOf((Node) tree(wi).getSelectionPath().getLastPathComponent(), "xmi:id"));
		// Index 0 brings back the Library model's tree.
		SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(0));
		assertEquals("Library", text(tree(wi), tree(wi).getModel().getRoot()));
	}

	@Test
	void propertiesFollowTheSelectionByKind() throws Exception {
		WebInterface wi = TestModel.start("alice", "file");
		CCDTree tree = tree(wi);
		// Each row gives an element id, a property name and its expected text; "" is expected for
		// a property with no entries.
		String[][] expected = {
				{ "_a1", "Actions", "Lend" }, { "_a1", "Subtypes", "Assistant" },
				{ "_a2", "Supertype", "Librarian" }, { "_o1", "Known by", "Librarian" },
				{ "_ac1", "Preconditions", "Available" }, { "_ac1", "Postconditions", "Lent" },
				{ "_c1", "Relation or attribute", "lent to" }, { "_c2", "Is set", "true" },
				{ "_v1", "Concepts", "Member, Assistant" }, { "_i1", "Number of instances", "2" },
				{ "_at1", "Default value", "Untitled" }, { "_at2", "Target value type", "Boolean" },
				{ "_at2", "Enum", "Genres" }, { "_r2", "Opposite", "lent to" },
				{ "_r2", "Known by", "" }, { "_t1", "Annotates", "Librarian" },
				{ "_Expert1", "Expert", "Ann" } };
		for (String[] e : expected) {
			SwingUtilities.invokeAndWait(() -> tree.open(e[0]));
			// The message names the id and property, so a failure shows which row broke.
			assertEquals(e[2], properties(wi).get(e[1]), e[0] + " " + e[1]);
		}
		SwingUtilities.invokeAndWait(() -> tree.open("_a1"));
		TreePath librarian = tree.getSelectionPath();
		// Librarian's third child is its comment; selecting it shows the author and the comment
		// text.
		Comment comment = (Comment) tree.getModel().getChild(librarian.getLastPathComponent(), 2);
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(librarian.pathByAddingChild(comment)));
		assertEquals("bob", properties(wi).get("Author"));
		assertEquals("Who is the librarian?", properties(wi).get("Comment"));

		DiagramScrollPane pane = (DiagramScrollPane) wi.openFile(FileBrowser.makeValidURI(wi.path
				+ "library.ccd_diagram"), FileBrowser.FileType.DIAGRAM, "library.ccd_diagram");
		// Entering the Member shape (_o2) with the mouse shows its properties while the tree
		// selection stays on the comment.
		for (Component c : pane.getDiagram().getComponents())
			if (c instanceof Shape && ((Shape) c).getNodeId().equals("_o2"))
				SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c,
						MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
		assertEquals("Member", properties(wi).get("Name"));
	}

	private static Map<String, String> properties(WebInterface wi) {
		// Column 0 holds property names and column 1 their values; a repeated name keeps the last
		// row's value.
		TableModel m = wi.propertiesViewer.getModel();
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < m.getRowCount(); i++)
			map.put((String) m.getValueAt(i, 0), (String) m.getValueAt(i, 1));
		return map;
	}
}
