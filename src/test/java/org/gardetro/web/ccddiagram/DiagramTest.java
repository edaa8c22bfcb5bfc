/*
 * Opens diagram files in a freshly started program and drives their view as a user does. It
 * dispatches mouse events to the window, presses toolbar tools and sets the zoom spinner and
 * filter combo. It then checks positions, selection, solidity and painted pixels. open stores the
 * CCDDiagram in d, which every helper reads, so open must run first in each test. Any action that
 * starts routing must be followed by waitRouter before connector geometry is checked.
 */
package org.gardetro.web.ccddiagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.gardetro.web.Statics;
import org.gardetro.web.TestModel;
import org.gardetro.web.WebInterface;
import org.gardetro.web.ccddiagram.connector.Connector;
import org.gardetro.web.ccddiagram.shape.Shape;
import org.gardetro.web.filebrowser.FileBrowser.FileType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.w3c.dom.Node;

/** The diagram views, driven through the window as a user drives them. */
class DiagramTest {
	private static final String DIAGRAM = "library.ccd_diagram";
	// Tool indices in CCDDiagram.getTools().
	private static final int IN = 0, OUT = 1, RESET = 2, SPINNER = 3, ALL = 4, NONE = 5, FILTER = 6, REROUTE = 7;

	private WebInterface wi;
	/**
	 * Set by open; calling a helper before open throws a NullPointerException.
	 */
	private CCDDiagram d;

	@BeforeEach
	void start() throws Exception {
		wi = TestModel.start("alice", "file");
	}

	@ParameterizedTest
	@CsvSource({ "library.ccd_diagram, _sBook, 260, 90, 3", "library.ccd_instances, _sMem2, 300, 40, 1",
			"library.ccd_actions, _sLent, 300, 200, 2" })
	void opensEachKind(String name, String id, int x, int y, int edges) throws Exception {
		// Each CSV row gives a file, one shape id, that shape's location at zoom 1 and the number
		// of connectors. Each connector must also be painted at its scale center point.
		open(name);
		assertEquals(new Point(x, y), shape(id).getLocation());
		assertEquals(edges, connectors().size());
		for (Connector c : connectors()) assertTrue(inked(c.getScaleCenterPoint()), c.getId());
	}

	@Test
	void zoomScalesShapesAndConnectors() throws Exception {
		open(DIAGRAM);
		Shape book = shape("_sBook");
		// One step in moves Book from x 260 to 273, a factor of 1.05; one step out brings it back
		// to 260.
		press(IN);
		assertEquals(273, book.getX());
		press(OUT);
		assertEquals(260, book.getX());
		zoom(2.0);
		// At zoom 2 the bounds are the unscaled rectangle doubled: 260,90 becomes 520,180.
		assertEquals(new Rectangle(520, 180, 2 * book.getRectangle().width, 2 * book.getRectangle().height), book.getBounds());
		Point m = mid(book, shape("_sMem"));
		// The Book–Member connector must be painted at the doubled midpoint too.
		assertTrue(inked(new Point(2 * m.x, 2 * m.y)));
		press(RESET);
		assertEquals(260, book.getX());
		// Ctrl+wheel up zooms in.
		edt(() -> d.getParent().getParent().dispatchEvent(new MouseWheelEvent(d.getParent().getParent(),
				MouseEvent.MOUSE_WHEEL, 0, InputEvent.CTRL_DOWN_MASK, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		// The wheel event went to the scroll pane, the diagram's grandparent past the viewport.
		// With Ctrl held and a rotation of -1 it zooms in one step, so Book is back at 273.
		assertEquals(273, book.getX());
	}

	@Test
	void zoomStaysWithinLimits() throws Exception {
		open(DIAGRAM);
		// 10 is clamped to the maximum 4; 0.01 is clamped to 0.05, and a further step out stays at
		// 0.05.
		zoom(10.0);
		assertEquals(4, d.getZoom());
		zoom(0.01);
		press(OUT);
		assertEquals(0.05, d.getZoom(), 1e-9);
	}

	@Test
	void dragMovesShapeConnectorsFollowAndPlaceIsKept() throws Exception {
		open(DIAGRAM);
		Shape ass = shape("_sAss");
		// Assistant starts at 20,330, so a drag by 40,30 puts its unscaled rectangle at 60,360.
		drag(ass, 40, 30);
		assertEquals(new Point(60, 360), ass.getRectangle().getLocation());
		Point m = mid(ass, shape("_sLib"));
		// The moved _eIsA connector must be the topmost component at the midpoint of its two end
		// shapes.
		assertSame(connector("_eIsA"), SwingUtilities.getDeepestComponentAt(d, m.x, m.y));
		// Closing and reopening the tab shows that the new place was stored, not just drawn.
		edt(() -> wi.tabPane.close(URI.create(wi.path + DIAGRAM)));
		open(DIAGRAM);
		assertEquals(new Point(60, 360), shape("_sAss").getLocation());
	}

	@Test
	void clickAndSelectAll() throws Exception {
		open(DIAGRAM);
		Shape book = shape("_sBook");
		click(book, MouseEvent.BUTTON1);
		assertTrue(book.isSelected());
		// A second left click on the same shape toggles its selection off.
		click(book, MouseEvent.BUTTON1);
		assertFalse(book.isSelected());
		press(ALL);
		for (Shape s : shapes()) assertTrue(s.isSelected());
		press(NONE);
		for (Shape s : shapes()) assertFalse(s.isSelected());
	}

	@Test
	void filtersKeepTheSelectionSolid() throws Exception {
		open(DIAGRAM);
		click(shape("_sBook"), MouseEvent.BUTTON1);
		// STRICT keeps only the selection solid. LAZY adds directly connected shapes and their
		// connectors. NONE makes everything solid.
		filter(CCDDiagram.Filter.STRICT);
		assertSolid("_sBook");
		filter(CCDDiagram.Filter.LAZY);
		// Member is connected to the selected Book by _eLent; Librarian only by _eKnows to Member.
		assertSolid("_sBook", "_sMem", "_eLent");
		filter(CCDDiagram.Filter.NONE);
		assertSolid("_sBook", "_sMem", "_sLib", "_sAss", "_eLent", "_eKnows", "_eIsA");
	}

	@Test
	void routesAroundShapesInTheWay() throws Exception {
		open(DIAGRAM);
		Connector knows = connector("_eKnows");
		Rectangle book = shape("_sBook").getRectangle();
		// The straight line from Librarian to Member would run through Book's rectangle.
		Point m = mid(shape("_sLib"), shape("_sMem"));
		assertTrue(book.contains(m));
		assertFalse(knows.contains(m.x, m.y));
		// Crosses Book's column above or below it, not through it.
		List<Integer> ys = new ArrayList<>();
		// Collects every y in Book's center column where _eKnows is hit.
		for (int y = 0; y < d.getHeight(); y++) if (knows.contains((int) book.getCenterX(), y)) ys.add(y);
		assertFalse(ys.isEmpty());
		// None of those points may lie strictly inside Book's vertical span.
		for (int y : ys) assertFalse(y > book.y && y < book.getMaxY(), "at " + y);
		// The middle crossing must actually be painted, not only hit-tested.
		assertTrue(inked(new Point((int) book.getCenterX(), ys.get(ys.size() / 2))));
	}

	@Test
	void rerouteBendsAroundAMovedShape() throws Exception {
		open(DIAGRAM);
		Shape ass = shape("_sAss");
		Point m = mid(shape("_sBook"), shape("_sMem"));
		// Ass onto the middle of _eLent: only Ass's own connectors are rerouted.
		drag(ass, m.x - ass.getWidth() / 2 - 20, m.y - ass.getHeight() / 2 - 330);
		Connector lent = connector("_eLent");
		assertTrue(ass.getRectangle().contains(m));
		// Before Reroute, _eLent still passes through the point now covered by Assistant.
		assertTrue(lent.contains(m.x, m.y));
		press(REROUTE);
		waitRouter();
		// After Reroute, _eLent runs around Assistant.
		assertFalse(lent.contains(m.x, m.y));
	}

	@Test
	void shapeMenuShowsInTreeAndSelects() throws Exception {
		open(DIAGRAM);
		Shape book = shape("_sBook");
		// The first entry of a shape's menu selects its element, _o1, in the model tree.
		menuItem(book, 0);
		JTree tree = (JTree) ((JScrollPane) wi.treePanel.getComponent(0)).getViewport().getView();
		assertEquals("_o1", Statics.valueOf((Node) tree.getSelectionPath().getLastPathComponent(), "xmi:id"));
		filter(CCDDiagram.Filter.STRICT);
		// Entry 3 toggles selection; under the STRICT filter this decides whether Book is solid.
		menuItem(book, 3);
		assertTrue(book.isSelected());
		assertSolid("_sBook");
		menuItem(book, 3);
		assertFalse(book.isSelected());
	}

	@Test
	void paintLeavesTheCallersGraphicsUsable() throws Exception {
		open(DIAGRAM);
		BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		// The diagram paints on the caller's Graphics. That same Graphics must still fill the
		// image red afterwards, so paint must not leave it unusable.
		edt(() -> d.paint(g));
		g.setColor(Color.RED);
		g.fillRect(0, 0, 10, 10);
		assertEquals(Color.RED.getRGB(), img.getRGB(5, 5));
	}

	@Test
	void shapesWithoutAnElementIdAreLeftOut() throws Exception {
		String path = TestModel.copy();
		Path file = Path.of(URI.create(path + DIAGRAM));
		// Assistant loses its element, Member the id after its model file.
		Files.writeString(file, Files.readString(file).replace("<element xmi:type=\"org.gardetro.ccd:Actor\" href=\"library.ccd#_a2\"/>", "")
				.replace("library.ccd#_o2", "library.ccd"));
		// This start replaces the program started by @BeforeEach.
		wi = TestModel.start(path, "alice", "file");
		open(DIAGRAM);
		assertEquals(List.of("_sLib", "_sBook"), shapes().stream().map(Shape::getId).toList());
	}

	private void open(String name) throws Exception {
		URI uri = URI.create(wi.path + name);
		// openFile runs on the event thread; the returned DiagramScrollPane supplies the diagram.
		edt(() -> d = ((DiagramScrollPane) wi.openFile(uri, FileType.typeOfFile(name), name)).getDiagram());
		waitRouter();
	}

	/** Waits for the Router thread that the last action started. */
	private void waitRouter() throws Exception {
		// The first sleep gives the router time to begin, so the button is not taken as idle too
		// early. Idle means empty text and enabled; the wait gives up after 100 × 50 ms = 5 s.
		Thread.sleep(100);
		AbstractButton b = (AbstractButton) tool(REROUTE);
		for (int i = 0; i < 100 && !(b.getText().isEmpty() && b.isEnabled()); i++) Thread.sleep(50);
		TestModel.flush();
	}

	private Component tool(int i) { return d.getTools()[i]; }
	private void press(int tool) throws Exception { edt(() -> ((AbstractButton) tool(tool)).doClick()); }
	private void zoom(double z) throws Exception { edt(() -> ((JSpinner) tool(SPINNER)).setValue(z)); }
	private List<Shape> shapes() { return parts(Shape.class); }
	private List<Connector> connectors() { return parts(Connector.class); }
	/**
	 * orElseThrow fails the test on an unknown id.
	 */
	private Shape shape(String id) { return shapes().stream().filter(s -> s.getId().equals(id)).findFirst().orElseThrow(); }
	private Connector connector(String id) { return connectors().stream().filter(c -> c.getId().equals(id)).findFirst().orElseThrow(); }

	private <T> List<T> parts(Class<T> k) {
		List<T> l = new ArrayList<>();
		// Only direct children of the diagram count, in component order.
		for (Component c : d.getComponents()) if (k.isInstance(c)) l.add(k.cast(c));
		return l;
	}

	private static Point mid(Shape a, Shape b) {
		// Integer midpoint of the two centers; the division rounds toward zero.
		return new Point((a.getCenterX() + b.getCenterX()) / 2, (a.getCenterY() + b.getCenterY()) / 2);
	}

	private void filter(CCDDiagram.Filter f) throws Exception {
		edt(() -> ((JComboBox<?>) tool(FILTER)).setSelectedItem(f));
	}

	/** Exactly the named shapes and connectors are drawn solid. */
	private void assertSolid(String... ids) {
		List<String> solid = new ArrayList<>();
		for (Shape s : shapes()) if (s.isSolid()) solid.add(s.getId());
		for (Connector c : connectors()) if (c.isSolid()) solid.add(c.getId());
		// Both lists are sorted, so order does not matter, but a missing or extra id fails.
		assertEquals(List.of(ids).stream().sorted().toList(), solid.stream().sorted().toList());
	}

	/** Whether the painted diagram has a non-white pixel next to p. */
	private boolean inked(Point p) throws Exception {
		BufferedImage img = new BufferedImage(d.getWidth(), d.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> d.paint(img.createGraphics()));
		// Checks the 3×3 block around p; p must be at least one pixel inside the diagram or getRGB
		// throws.
		for (int x = p.x - 1; x <= p.x + 1; x++)
			for (int y = p.y - 1; y <= p.y + 1; y++)
				if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) return true;
		return false;
	}

	/** Sends a mouse event to the window at point x,y of c, as the system does. */
	private void mouse(Component c, int id, int x, int y, int button) throws Exception {
		edt(() -> {
			// A move first scrolls the point into view so that its window coordinates land on the
			// component.
			if (id == MouseEvent.MOUSE_MOVED) ((JComponent) c).scrollRectToVisible(new Rectangle(x - 5, y - 5, 10, 10));
			Component w = SwingUtilities.getWindowAncestor(c);
			// Converts to window coordinates, so AWT retargets the event to the deepest component
			// there, as it does for real input.
			Point p = SwingUtilities.convertPoint(c, x, y, w);
			// Only a press and a drag hold the button down.
			int mask = (id != MouseEvent.MOUSE_PRESSED && id != MouseEvent.MOUSE_DRAGGED) ? 0
					: (button == MouseEvent.BUTTON3) ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
			// Click count 1 and no popup trigger.
			w.dispatchEvent(new MouseEvent(w, id, System.currentTimeMillis(), mask, p.x, p.y, 1, false, button));
		});
	}

	private void click(Component c, int button) throws Exception {
		// The full press–release–click sequence at 10,10 of the component, after moving there.
		for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
			mouse(c, id, 10, 10, button);
	}

	/** Drags from 10,10 of the shape by dx,dy in two steps. */
	private void drag(Shape s, int dx, int dy) throws Exception {
		int[] ids = { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED };
		int[] halves = { 0, 0, 1, 2, 2 };
		// halves splits the offset: move and press at 10,10, first drag at half, second drag and
		// release at the full offset. A drag by 40,30 goes 10,10 → 30,25 → 50,40; odd offsets
		// round toward zero at the half.
		for (int i = 0; i < ids.length; i++) mouse(s, ids[i], 10 + dx * halves[i] / 2, 10 + dy * halves[i] / 2, MouseEvent.BUTTON1);
		waitRouter();
	}

	/** Right-clicks the shape and clicks the i-th entry of its menu. */
	private void menuItem(Shape s, int i) throws Exception {
		click(s, MouseEvent.BUTTON3);
		edt(() -> {
			// The right click's popup is the first element of the selected menu path; clearing the
			// path afterwards closes it.
			JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			((AbstractButton) menu.getComponent(i)).doClick();
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
		TestModel.flush();
	}

	/**
	 * Blocks until r has run on the event thread; an exception in r arrives wrapped in an
	 * InvocationTargetException.
	 */
	private static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }
}
