/*
 * Loads a diagram document through the document manager, turns its nodes into Shape and Connector
 * components, and places them on a non-opaque panel with no layout manager at a chosen zoom. One
 * constructor reads positioned "children" and "edges" nodes. The other builds type trees from
 * "actors" and "objects" nodes, joined by IS-A connectors and placed at the origin. Both then size
 * the panel from maxX and maxY, hook wheel and drag handling onto the scroll pane's viewport,
 * build the toolbar, apply the zoom and start a Router thread over all connectors. Selection and
 * filter state live in the shapes list and the filter field, and updateFilter pushes them out to
 * shapes and connectors.
 */
package org.gardetro.web.ccddiagram;

import static org.gardetro.web.Statics.icon;
import static org.gardetro.web.Statics.image;
import static org.gardetro.web.Statics.loc;
import static org.gardetro.web.Statics.valueOf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.gardetro.web.Interfaces.Connectable;
import org.gardetro.web.Interfaces.ToolComponent;
import org.gardetro.web.WebInterface;
import org.gardetro.web.ccddiagram.connector.Connector;
import org.gardetro.web.ccddiagram.shape.Shape;
import org.gardetro.web.filebrowser.FileBrowser.FileType;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CCDDiagram extends JPanel implements ToolComponent {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Caps only the width of the toolbar widgets; the height is left unbounded.
	 */
	private static final Dimension ZOOM_SPINNER_SIZE = new Dimension(70, Integer.MAX_VALUE);
	private static final Dimension FILTER_COMBO_SIZE = new Dimension(150, Integer.MAX_VALUE);
	/**
	 * Viewport cursors: a hand while idle, a move cursor while the mouse is held for panning.
	 */
	private static final Cursor release = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	private static final Cursor press = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	/**
	 * getIcon(i) indexes into this order; zoomIcon rescales these images to 16*zoom pixels.
	 */
	private static final BufferedImage[] ICONS = new BufferedImage[] {
			image("32/Actor"),		image("32/Object"),		image("32/Attribute"),
			image("32/Action"),		image("32/Condition"),		image("32/Instance")		
	};
	
	public enum Filter {
		NONE, LAZY, STRICT;
		/**
		 * Matching ignores case, and any string other than "lazy" or "strict" gives NONE.
		 */
		public static Filter match(String s) {
			if(s.equalsIgnoreCase("lazy")) return LAZY;
			else if(s.equalsIgnoreCase("strict")) return STRICT;
			else return NONE;
		}
		/**
		 * @return Localized representation
		 */
		public String toString() {
			switch(this) {
			case LAZY: return loc("diaLazy");
			case STRICT: return loc("diaStrict");
			default: return loc("diaNone");
			}
		}
	}
	public boolean shapesVis = true;
	
	private Filter filter = Filter.NONE;
	/**
	 * Starts as the full-size icons and is replaced by scaled copies each time zoom() runs,
	 * including the call at the end of each constructor.
	 */
	private Image[] scaleIcons = new Image[ICONS.length];
	private JSpinner zoomSpinner;
	private double zoom = 1.0;
	private JButton rerouteButton;
	private Component[] tools;
	private JComboBox<Filter> filterCombo;
	private WebInterface webInterface;
	private DiagramScrollPane scroll;
	private boolean decoratedConnectors;
	private URI uri;
	private Node root;
	
	private List<Shape> shapes = new ArrayList<>(50);
	private List<Connector> connectors = new ArrayList<>(30);
	
	/**
	 * Right and bottom edges of the placed shapes at zoom 1.0; the panel size is (max+100)*zoom.
	 */
	private int maxX = 0, maxY = 0;
	
	private final DiagramPopupMenu popup;
	
	/**
	 * dc sets whether connectors built here are decorated.
	 */
	public CCDDiagram(URI u, boolean dc, DiagramScrollPane dsp) {
		super();
		webInterface = WebInterface.getInstance();
		uri = u;
		scroll = dsp;
		decoratedConnectors = dc;
		popup = new DiagramPopupMenu(this, true);		
		// Only the direct children of the document's first child are read below.
		root = webInterface.documentManager.openDocument(uri).getFirstChild();
		for(int i = 0; i < ICONS.length; i++) scaleIcons[i] = ICONS[i];
		setOpaque(false);
		setLayout(null);
		
		NodeList nodes = root.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Order matters: addConnector resolves its endpoints only among shapes and connectors
			// added earlier, so an edge that comes before its source or target in the document is
			// reported and dropped.
			if(node.getNodeName().equals("children")) addShape(node);
			else if(node.getNodeName().equals("edges")) addConnector(node);
		}
		
		// Adds a 100-pixel margin past the farthest shape edge.
		Dimension d = new Dimension(maxX+100, maxY+100);
		setSize(d);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		
		// The listeners go on the scroll pane and its viewport, so wheel zooming and drag panning
		// are handled there rather than on this panel.
		scroll.addMouseWheelListener(new DiagramMouseWheelListener());
		final DragListener l = new DragListener();
		JViewport v = scroll.getViewport();
		v.addMouseMotionListener(l);
		v.addMouseListener(l);
		v.setCursor(release);
		
		initTools();
		
		// zoom() writes to zoomSpinner, so initTools must run first. Routing then starts on its
		// own thread.
		zoom();
		
		(new Router(null)).start();
	}
	
	/**
	 * Connectors are decorated for every type but ACTIONS. Only DIAGRAM builds a diagram; any
	 * other type throws IllegalArgumentException after the document is opened.
	 */
	public CCDDiagram(URI u, FileType type, DiagramScrollPane dsp) {
		super();
		webInterface = WebInterface.getInstance();
		uri = u;
		scroll = dsp;
		decoratedConnectors = (type != FileType.ACTIONS);
		popup = new DiagramPopupMenu(this, true);		
		root = webInterface.documentManager.openDocument(uri).getFirstChild();
		for(int i = 0; i < ICONS.length; i++) scaleIcons[i] = ICONS[i];
		setOpaque(false);
		setLayout(null);
		
		String file = uri.toString();
		// Keeps the text after the last '/', e.g. "a/b/c.xml" gives "c.xml"; with no '/',
		// lastIndexOf returns -1 and the whole string stays.
		file = file.substring(file.lastIndexOf("/")+1);
		switch(type) {
		case DIAGRAM:
			findShapes(root, "actors",file);
			findShapes(root, "objects",file);
			// These shapes are created at 0,0, so a fixed 500 by 500 extent stands in for measured
			// edges.
			maxX = 500; maxY = 500;
			break;
		default:
			throw new IllegalArgumentException("Invalid diagram type: "+type);
		}
		
		Dimension d = new Dimension(maxX+100, maxY+100);
		setSize(d);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		
		scroll.addMouseWheelListener(new DiagramMouseWheelListener());
		final DragListener l = new DragListener();
		JViewport v = scroll.getViewport();
		v.addMouseMotionListener(l);
		v.addMouseListener(l);
		v.setCursor(release);
		
		initTools();
		
		zoom();
		
		(new Router(null)).start();
	}
	/**
	 * Each direct child named s becomes a shape whose first argument is its xmi:id prefixed with
	 * "SHAPE". A NullPointerException from creation skips that node, and its nested subtypes are
	 * then walked.
	 */
	private void findShapes(Node root, String s, String file) {
		final NodeList l = root.getChildNodes();
		for(int i = 0; i < l.getLength(); i++) {
			Node node = l.item(i);
			if(node.getNodeName().equals(s)) {
				Shape shape = null;
				String id = valueOf(node, "xmi:id");
				try { shape = Shape.create("SHAPE"+id, s, file, id, 0, 0, this); }
				catch(NullPointerException e) { e.printStackTrace(); }
				if(shape != null) {
					add(shape);
					shapes.add(shape);
					findSubtypes(node, s, file, shape);
				}
			}
		}
	}
	/**
	 * Recurses through nested "subtypes" nodes, or nodes of the same name as s. It links each new
	 * shape to its parent with an IS-A connector whose id is "IS-A[parentId][childId]", so the
	 * tree depth follows the XML nesting.
	 */
	private void findSubtypes(Node root, String s, String file, Shape source) {
		final NodeList l = root.getChildNodes();
		for(int i = 0; i < l.getLength(); i++) {
			Node node = l.item(i);
			if(node.getNodeName().equals("subtypes")||node.getNodeName().equals(s)) {
				Shape shape = null;
				String id = valueOf(node, "xmi:id");
				try { shape = Shape.create("SHAPE"+id, s, file, id, 0, 0, this); }
				catch(NullPointerException e) { e.printStackTrace(); }
				if(shape != null) {
					add(shape);
					shapes.add(shape);
					final Connector c = new Connector(this, "IS-A["+source.getId()+"]["+shape.getId()+"]", decoratedConnectors, true, null, source, shape);
					add(c);
					connectors.add(c);
					findSubtypes(node, s, file, shape);
				}
			}
		}
	}
	
	/**
	 * Builds the toolbar controls; getTools returns them in the array order set at the end.
	 */
	private void initTools() {
		final JButton zoomInButton = new JButton(icon("java/ZoomIn"));
		final JButton zoomOutButton = new JButton(icon("java/ZoomOut"));
		final JButton resetButton = new JButton(icon("java/Zoom"));
		zoomSpinner = new JSpinner();
		filterCombo = new JComboBox<>(new Filter[] {Filter.NONE, Filter.STRICT, Filter.LAZY});
		final JButton selectAllButton = new JButton(icon("java/SelectAll"));
		final JButton deselectAllButton = new JButton(icon("java/SelectNone"));
		rerouteButton = new JButton("java/Reroute");
		
		zoomInButton.setToolTipText(loc("diaZoomIn"));
		zoomOutButton.setToolTipText(loc("diaZoomOut"));
		resetButton.setToolTipText(loc("diaResetZoom"));
		selectAllButton.setToolTipText(loc("diaSelectAll"));
		deselectAllButton.setToolTipText(loc("diaDeselectAll"));
		rerouteButton.setToolTipText(loc("diaReroute"));
		
		// Each press moves the zoom by 5 percentage points; zoom() clamps the result.
		zoomInButton.addActionListener(new ZoomListener(0.05));
		zoomOutButton.addActionListener(new ZoomListener(-0.05));
		resetButton.addActionListener(new ResetZoomListener());
		// setZoom calls zoom(), which sets the spinner value again. A value equal to the current
		// one fires no further change. E.g. typing 500% gives setZoom(5.0), which clamps to 4.0
		// and sets the spinner once more, then one more round with 4.0 and no further event.
		zoomSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setZoom((Double)zoomSpinner.getValue());
			}
		});
		filterCombo.addActionListener(new FilterListener());
		selectAllButton.addActionListener(new SelectAllListener(true));
		deselectAllButton.addActionListener(new SelectAllListener(false));
		rerouteButton.addActionListener(new RerouteListener());
		
		filterCombo.setMaximumSize(FILTER_COMBO_SIZE);
		// The model allows 0 and up; the working range [0.05, 4] is enforced only in zoom(). The
		// "#%" editor shows 1.0 as 100%.
		zoomSpinner.setModel(new SpinnerNumberModel(zoom, 0.0d, Double.MAX_VALUE, 0.01d));
		zoomSpinner.setEditor(new JSpinner.NumberEditor(zoomSpinner, "#%"));
		zoomSpinner.setMaximumSize(ZOOM_SPINNER_SIZE);
		
		tools = new Component[] {zoomInButton, zoomOutButton, resetButton, zoomSpinner,
				selectAllButton, deselectAllButton, filterCombo, rerouteButton};
	}
	public Component[] getTools() { return tools; }
	
	/**
	 * The position comes from the document manager first, otherwise from the layoutConstraint x
	 * and y. The href is split on '#' into a file part and a fragment that go to Shape.create.
	 */
	private void addShape(Node node) {
		if(node == null) return;
		String id = valueOf(node, "xmi:id");
		Point point = webInterface.documentManager.getPoint(id); // Check wether point already defined in docMan
		String type = null, href = null;
		NodeList nodes = node.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			String nodeName = n.getNodeName();
			if(nodeName.equals("element")) {
				type = valueOf(n, "xmi:type");
				href = valueOf(n, "href");
			} else if(nodeName.equals("layoutConstraint") && point == null)
				point = new Point(Integer.parseInt(valueOf(n, "x")),Integer.parseInt(valueOf(n, "y"))); // If not defined in there, get from file			
		}
		Shape shape = null;
		// If neither source gave a position, or no element gave an href with a '#', point.x, href
		// or a[1] throws, the exception is caught here, and the shape is left out.
		try { String[] a = href.split("#"); shape = Shape.create(id, type, a[0], a[1], point.x, point.y, this); }
		catch(NullPointerException | ArrayIndexOutOfBoundsException e) { e.printStackTrace(); }
		if(shape != null) {
			add(shape);
			// Measured while zoom is still 1.0, since the constructor applies zoom() only after
			// all nodes are read.
			maxX = Math.max(maxX, shape.getX()+shape.getWidth());
			maxY = Math.max(maxY, shape.getY()+shape.getHeight());
			shapes.add(shape);
		}
	}
	/**
	 * Drops the edge with a message if either endpoint id is unknown. isA is true when xmi:type is
	 * "notation:Connector". Of several element children, the last one with an href decides.
	 */
	private void addConnector(Node node) {
		Connector c;
		String id = valueOf(node, "xmi:id");
		Connectable source = matchConnectable(valueOf(node,"source"));
		if(source == null) {
			System.err.println("(Connector) "+valueOf(node,"source")+" does not exist!");
			return;
		}
		Connectable target = matchConnectable(valueOf(node,"target"));
		if(target == null) {
			System.err.println("(Connector) "+valueOf(node,"target")+" does not exist!");
			return;
		}
		boolean isA = valueOf(node, "xmi:type").equals("notation:Connector");
		String[] href = null;
		NodeList nodes = node.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			String s = n.getNodeName();
			if(s.equals("element")) {
				s = valueOf(n, "href");
				if(s != null) href = s.split("#");
			}
		}
		c = new Connector(this, id, decoratedConnectors, isA, href, source, target);
		add(c);
		connectors.add(c);
	}
	/**
	 * Linear search of shapes, then of connectors, so a connector may end on another connector;
	 * the first id match wins, and null means not found.
	 */
	private Connectable matchConnectable(String id) {
		for(Shape s : shapes) if(s.getId().equals(id)) return s;
		for(Connector c : connectors) if(c.getId().equals(id)) return c;
		return null;
	}
	
	/**
	 * The panel is not opaque, so the white background is filled over the preferred size before
	 * the children are painted. It paints on a copy, which it disposes, and leaves the caller's
	 * Graphics as it was.
	 */
	public void paint(Graphics g) {
		g = g.create();
		g.setColor(Color.WHITE);
		Dimension d = getPreferredSize();
		g.fillRect(0, 0, d.width, d.height);
		((Graphics2D)g).setStroke(new BasicStroke());
		super.paint(g);
		g.dispose();
	}
	private void setZoom(double z) {
		zoom = z;
		zoom();
	}
	/**
	 * A negative wheel rotation zooms in and a positive one zooms out, one 0.05 step per event
	 * whatever the magnitude.
	 */
	private void zoom(double dir) {
		if(dir < 0) {
			zoom+=0.05;
			zoom();
		} else if(dir > 0) {
			zoom-=0.05;
			zoom();
		}
	}
	
	/**
	 * Clamps to [0.05, 4], e.g. 0.03 becomes 0.05, then rescales icons and shapes. With maxX 400
	 * and zoom 1.5, the width is (400+100)*1.5 = 750.
	 */
	private void zoom() {
		if(zoom > 4) zoom = 4;
		else if(zoom < 0.05) zoom = 0.05;
		zoomSpinner.setValue(zoom);
		zoomIcon();
		for(Shape s : shapes) s.zoom();
		Dimension d = new Dimension(
				(int)((maxX+100)*zoom),
				(int)((maxY+100)*zoom));
		setSize(d);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		repaint();
	}
	private void zoomIcon() {
		// Rounded to the nearest pixel: zoom 1.0 gives 16, 4 gives 64, 0.05 gives (int)1.3 = 1.
		int dim = (int) (16*zoom+0.5);
		for(int i = 0; i < ICONS.length; i++)
			scaleIcons[i] = ICONS[i].getScaledInstance(dim, dim, Image.SCALE_SMOOTH);
	}
	
	public double getZoom() { return zoom; }
	public DiagramPopupMenu getPopup() { return popup; }
	public Image getIcon(int i) { return scaleIcons[i]; }
	
	/**
	 * Select refenced Shapes and on those selected filter non-connected shapes
	 */
	public void issueCommand(String[] commands, int start) {
		// commands[start] names the filter; the entries after it are node ids. It writes into the
		// caller's array. Each matched id is overwritten with the entry at start, and start then
		// moves past that entry, so no id matches twice. E.g. ["lazy","a","b"] and a shape "b":
		// pos 2 gets "a", and the remaining window is just index 2.
		filter(commands[start]);
		start++;
		
		int pos;
		for(Shape s : shapes) {
			pos = getPositionOfString(commands, s.getNodeId(), start);
			if(pos > -1) {
				s.setSelected(true);
				
				commands[pos] = commands[start];
				
				start++;
			} else s.setSelected(false);
		}
		
		updateFilter();
	}
	/**
	 * Removes each matched id from the caller's list, so what is left afterwards are the ids that
	 * no shape matched.
	 */
	public void issueCommand(List<String> commands, String filter) {
		filter(filter);
		
		int pos;
		for(Shape s : shapes) {
			pos = getPositionOfString(commands, s.getNodeId());
			if(pos > -1) {
				s.setSelected(true);
				
				commands.remove(pos);
			} else s.setSelected(false); 
		}
		
		updateFilter();
	}
	/**
	 * Also moves the combo to the matched filter, so the toolbar shows the filter in force.
	 */
	public void filter(String s) {
		filter = Filter.match(s);
		filterCombo.setSelectedItem(filter);
	}
	private int getPositionOfString(String[] a, String s, int start) {
		for(int i = start; i < a.length; i++) if(a[i].equals(s)) return i;
		return -1;
	}
	private int getPositionOfString(List<String> l, String s) {
		for(int i = 0; i < l.size(); i++) if(l.get(i).equals(s)) return i;
		return -1;
	}
	/**
	 * Order kept: connected flags are reset before connectors recompute connectivity, and shapes
	 * are filtered before connector visibility is updated.
	 */
	public void updateFilter() {
		for(Shape s : shapes) s.setConnected(false);
		for(Connector c : connectors) c.updateConnectivity(filter);
		for(Shape s : shapes) s.updateFilter(filter);
		for(Connector c : connectors) c.updateVisibility();
		repaint();
	}
	/**
	 * Starts a new routing thread that passes true only to connectors attached to s.
	 */
	public void rerouteFor(final Shape s) { (new Router(s)).start(); }
	
	/**
	 * Returns the first shape in list order, other than the two endpoints, whose rectangle the
	 * segment crosses, or null if none does.
	 */
	public Shape getIntersectingShape(int srcX, int srcY, int dstX, int dstY, Connectable source, Connectable target) {
		for(Shape s : shapes)
			if(!s.equals(source) && !s.equals(target) && intersects(srcX, srcY, dstX, dstY, s))
				return s;
		return null;
	}
	public boolean intersects(int srcX, int srcY, int dstX, int dstY, Shape source, Shape target) {
		if(getIntersectingShape(srcX, srcY, dstX, dstY, source, target) != null) return true;
		else return false;
	}
	public boolean intersects(Point p1, Point p2, Connectable source, Connectable target) {
		if(getIntersectingShape(p1.x, p1.y, p2.x, p2.y, source, target) != null) return true;
		else return false;
	}
	private boolean intersects(int srcX, int srcY, int dstX, int dstY, Shape s) {
		return s.getRectangle().intersectsLine(srcX, srcY, dstX, dstY);
	}
	
	/**
	 * With Ctrl held the wheel zooms; otherwise it scrolls vertically 10 pixels per unit of
	 * rotation.
	 */
	private class DiagramMouseWheelListener implements MouseWheelListener {
		public void mouseWheelMoved(MouseWheelEvent e) {
			if(e.isControlDown()) zoom(e.getPreciseWheelRotation());
			else {
				JScrollBar bar = scroll.getVerticalScrollBar();
				bar.setValue(bar.getValue()+(int)(e.getPreciseWheelRotation()*10));
			}
		}
	}
	/**
	 * Pans by the mouse movement since the last event, with dx = start - current. E.g. dragging
	 * from x=100 to x=130 moves the view position 30 pixels left, so the content follows the
	 * mouse. startPoint is updated every time so the deltas add up.
	 */
	private class DragListener extends MouseAdapter {
		private Point startPoint = new Point();
		public void mouseDragged(MouseEvent e) {
			JViewport v = (JViewport) e.getSource();
			Point point = e.getPoint();
			int dx = startPoint.x-point.x,
				dy = startPoint.y-point.y;
			Point position = v.getViewPosition();
			position.translate(dx, dy);
			scrollRectToVisible(new Rectangle(position, v.getSize()));
			startPoint.setLocation(point);
		}
		public void mousePressed(MouseEvent e) {
			((JViewport) e.getSource()).setCursor(press);
			startPoint.setLocation(e.getPoint());
		}
		public void mouseReleased(MouseEvent e) {
			((JViewport) e.getSource()).setCursor(release);
		}
		/**
		 * Only the right button opens the popup, at the click coordinates on the scroll pane.
		 */
		public void mouseClicked(MouseEvent e) {
			if(e.getButton() == MouseEvent.BUTTON3)
				popup.show(scroll, e.getX(), e.getY());
			repaint();
		}
	}
	/**
	 * Adds a fixed step; zoom() clamps and applies it.
	 */
	private class ZoomListener implements ActionListener {
		private double direction;
		private ZoomListener(double dir) {
			direction = dir;
		}
		public void actionPerformed(ActionEvent e) {
			zoom += direction;
			zoom();
		}
	}
	private class ResetZoomListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			setZoom(1.0);
		}
	}
	/**
	 * Takes the combo's selection as the filter and reapplies it to all shapes and connectors.
	 */
	private class FilterListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			filter = (Filter) filterCombo.getSelectedItem();
			updateFilter();
		}
	}
	/**
	 * Selects or clears every shape, then reapplies the current filter.
	 */
	class SelectAllListener implements ActionListener {
		private boolean select;
		SelectAllListener(boolean sel) {
			select = sel;
		}
		public void actionPerformed(ActionEvent e) {
			for(Shape s : shapes) s.setSelected(select);
			updateFilter();
		}
	}
	class RerouteListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {			
			(new Router(null)).start();
		}
	}
	
	/**
	 * Disables the reroute button and shows progress as "i/n" while routing each connector in list
	 * order. The count is taken once at the start. route gets true for every connector when shape
	 * is null, otherwise only for those connected to shape.
	 */
	private class Router extends Thread {
		private final Shape shape;
		private Router(Shape s) { shape = s; }
		public void run() {
			rerouteButton.setEnabled(false);
			rerouteButton.setIcon(icon("java/Reroute"));
			final int length = connectors.size();
			for(int i = 0; i < length; i++) {
				rerouteButton.setText(i+1+"/"+length);
				Connector c = connectors.get(i);
				c.route(shape == null || c.isConnectedTo(shape));
				repaint();
			}
			rerouteButton.setText("");
			rerouteButton.setEnabled(true);
		}
	}
}
