package org.gardetro.web.ccddiagram.connector;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import org.gardetro.web.Interfaces;
import org.gardetro.web.Interfaces.Connectable;
import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.gardetro.web.ccddiagram.CCDDiagram;
import org.gardetro.web.ccddiagram.shape.Shape;
import org.w3c.dom.Node;

/**
 * An edge of a diagram: a line from its source to its target, bent around the shapes in the way.
 * It covers the whole diagram, but only points near its line belong to it.
 */
public class Connector extends JComponent implements Interfaces.Connectable, Interfaces.Hover {
	private static final long serialVersionUID = 1L;
	
	private static final BasicStroke NORMAL_STROKE = new BasicStroke(1);
	private static final BasicStroke HOVER_STROKE = new BasicStroke(3);
	/**
	 * Unzoomed distance between a bend and the shape it passes.
	 */
	private static final int GAP = 10;
	/**
	 * Screen distance from the line within which the mouse is on the connector.
	 */
	private static final int NEAR = 4;
	/**
	 * Unzoomed length of an arrowhead or IS-A triangle.
	 */
	private static final int HEAD = 12;
	
	private final CCDDiagram diagram;
	private final WebInterface webInterface;
	private final String id;
	private final boolean decorated, isA;
	private final String[] href;
	private final Connectable source, target;
	
	/**
	 * Unzoomed bends between the ends, kept until the next reroute.
	 */
	private List<Point> bends = new ArrayList<>();
	/**
	 * Unzoomed path from the source's centre over the bends to the target's centre. Routing builds
	 * a new array and then swaps it in, so painting never sees half a path.
	 */
	private volatile Point[] path;
	private BasicStroke stroke = NORMAL_STROKE;
	private boolean solid = true;
	
	public Connector(CCDDiagram d, String i, boolean dec, boolean a, String[] h, Connectable s, Connectable t) {
		super();
		webInterface = WebInterface.getInstance();
		diagram = d;
		id = i;
		decorated = dec;
		isA = a;
		href = h;
		source = s;
		target = t;
		// Straight until the Router computes the bends; a later edge may end on this one's centre.
		route(false);
		setBounds(0, 0, diagram.getWidth(), diagram.getHeight());
		// The diagram's size follows its zoom, and so do the bounds.
		diagram.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				setBounds(0, 0, diagram.getWidth(), diagram.getHeight());
			}
		});
		addMouseListener(new ConnectorMouseListener());
	}
	
	/**
	 * Called by the Router thread. The ends always follow their connectables; the bends are
	 * computed again only on reroute.
	 */
	public void route(boolean reroute) {
		Point a = source.getCenterPoint(), b = target.getCenterPoint();
		if(reroute) {
			List<Point> l = findBends(a, b);
			bends = (l == null) ? new ArrayList<Point>() : l;
		}
		Point[] p = new Point[bends.size()+2];
		p[0] = a;
		for(int i = 0; i < bends.size(); i++) p[i+1] = bends.get(i);
		p[p.length-1] = b;
		path = p;
	}
	/**
	 * Shortest way from a to b over the corners (GAP outside) of the shapes in the way. Shapes are
	 * added as the search runs into them, and the search runs again until it finds no new one.
	 * Returns the bends, or null where no way exists.
	 */
	private List<Point> findBends(Point a, Point b) {
		List<Point> nodes = new ArrayList<>(Arrays.asList(a, b));
		Set<Shape> found = new HashSet<>();
		boolean grown = true;
		double[] dist = null;
		int[] prev = null;
		while(grown) {
			grown = false;
			final int n = nodes.size();
			dist = new double[n];
			prev = new int[n];
			boolean[] done = new boolean[n];
			Arrays.fill(dist, Double.MAX_VALUE);
			dist[0] = 0;
			for(int k = 0; k < n; k++) {
				int u = -1;
				for(int i = 0; i < n; i++) if(!done[i] && (u < 0 || dist[i] < dist[u])) u = i;
				if(u == 1 || dist[u] == Double.MAX_VALUE) break;
				done[u] = true;
				Point p = nodes.get(u);
				for(int v = 0; v < n; v++) {
					Point q = nodes.get(v);
					double d = dist[u]+p.distance(q);
					if(done[v] || d >= dist[v]) continue;
					Shape s = diagram.getIntersectingShape(p.x, p.y, q.x, q.y, source, target);
					if(s == null) {
						dist[v] = d;
						prev[v] = u;
					} else if(found.add(s)) {
						Rectangle2D r = s.getRectangle();
						nodes.add(new Point((int)r.getMinX()-GAP, (int)r.getMinY()-GAP));
						nodes.add(new Point((int)r.getMaxX()+GAP, (int)r.getMinY()-GAP));
						nodes.add(new Point((int)r.getMaxX()+GAP, (int)r.getMaxY()+GAP));
						nodes.add(new Point((int)r.getMinX()-GAP, (int)r.getMaxY()+GAP));
						grown = true;
					}
				}
			}
		}
		if(dist[1] == Double.MAX_VALUE) return null;
		List<Point> l = new ArrayList<>();
		for(int i = prev[1]; i != 0; i = prev[i]) l.add(0, nodes.get(i));
		return l;
	}
	
	/**
	 * The path at the diagram's zoom, its ends cut at the borders of source and target.
	 */
	private Point2D[] scaledPath() {
		final Point[] p = path;
		final double zoom = diagram.getZoom();
		Point2D[] s = new Point2D[p.length];
		for(int i = 0; i < p.length; i++) s[i] = new Point2D.Double(p[i].x*zoom, p[i].y*zoom);
		int l = s.length-1;
		Point2D start = clip(s[0], s[1], source), end = clip(s[l], s[l-1], target);
		s[0] = start;
		s[l] = end;
		return s;
	}
	/**
	 * Where the segment from in (inside c) towards out leaves c's scaled rectangle.
	 */
	private static Point2D clip(Point2D in, Point2D out, Connectable c) {
		double w = c.getScaleWidth()/2.0, h = c.getScaleHeight()/2.0;
		double dx = out.getX()-in.getX(), dy = out.getY()-in.getY(), t = 1;
		if(dx != 0) t = Math.min(t, (c.getScaleCenterX()+Math.signum(dx)*w-in.getX())/dx);
		if(dy != 0) t = Math.min(t, (c.getScaleCenterY()+Math.signum(dy)*h-in.getY())/dy);
		t = Math.max(t, 0);
		return new Point2D.Double(in.getX()+t*dx, in.getY()+t*dy);
	}
	
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Point2D[] p = scaledPath();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Faded like the shapes unless both ends are solid.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, solid ? 1.0f : 0.25f));
		g2d.setColor(Color.DARK_GRAY);
		g2d.setStroke(stroke);
		Path2D.Double line = new Path2D.Double();
		line.moveTo(p[0].getX(), p[0].getY());
		for(int i = 1; i < p.length; i++) line.lineTo(p[i].getX(), p[i].getY());
		g2d.draw(line);
		if(!isA && !decorated) return;
		// The head points along the last segment to the target's border.
		Point2D tip = p[p.length-1], from = p[p.length-2];
		double angle = Math.atan2(tip.getY()-from.getY(), tip.getX()-from.getX());
		double len = HEAD*diagram.getZoom();
		Path2D.Double head = new Path2D.Double();
		head.moveTo(tip.getX()+len*Math.cos(angle+2.7), tip.getY()+len*Math.sin(angle+2.7));
		head.lineTo(tip.getX(), tip.getY());
		head.lineTo(tip.getX()+len*Math.cos(angle-2.7), tip.getY()+len*Math.sin(angle-2.7));
		if(isA) {
			// Hollow triangle: filled white so the line does not show through.
			head.closePath();
			g2d.setColor(Color.WHITE);
			g2d.fill(head);
			g2d.setColor(Color.DARK_GRAY);
		}
		g2d.draw(head);
	}
	
	/**
	 * Only points near the line belong to the connector, so shapes and the background under its
	 * bounds keep their mouse events.
	 */
	public boolean contains(int x, int y) {
		Point2D[] p = scaledPath();
		for(int i = 1; i < p.length; i++)
			if(Line2D.ptSegDist(p[i-1].getX(), p[i-1].getY(), p[i].getX(), p[i].getY(), x, y) <= NEAR)
				return true;
		return false;
	}
	
	/**
	 * Under LAZY a selected end keeps the other end solid.
	 */
	public void updateConnectivity(CCDDiagram.Filter filter) {
		if(filter != CCDDiagram.Filter.LAZY) return;
		if(source.isSelected()) target.setConnected(true);
		if(target.isSelected()) source.setConnected(true);
	}
	public void updateVisibility() {
		solid = source.isSolid() && target.isSolid();
	}
	public boolean isConnectedTo(Shape s) {
		return source == s || target == s;
	}
	
	public void setHover(boolean value) {
		stroke = (value) ? HOVER_STROKE : NORMAL_STROKE;
		repaint();
	}
	
	public String getId() { return id; }
	/**
	 * A connector's centre is the point halfway along its path.
	 */
	public Point getCenterPoint() {
		final Point[] p = path;
		double half = 0;
		for(int i = 1; i < p.length; i++) half += p[i-1].distance(p[i])/2;
		for(int i = 1; i < p.length; i++) {
			double d = p[i-1].distance(p[i]);
			if(half <= d && d > 0) return new Point(
					(int)Math.round(p[i-1].x+(p[i].x-p[i-1].x)*half/d),
					(int)Math.round(p[i-1].y+(p[i].y-p[i-1].y)*half/d));
			half -= d;
		}
		return new Point(p[0]);
	}
	public int getCenterX() { return getCenterPoint().x; }
	public int getCenterY() { return getCenterPoint().y; }
	public Point getScaleCenterPoint() {
		Point p = getCenterPoint();
		double zoom = diagram.getZoom();
		return new Point((int)Math.round(p.x*zoom), (int)Math.round(p.y*zoom));
	}
	public int getScaleCenterX() { return getScaleCenterPoint().x; }
	public int getScaleCenterY() { return getScaleCenterPoint().y; }
	// A connector is a point where another edge ends on it.
	public int getScaleWidth() { return 0; }
	public int getScaleHeight() { return 0; }
	public int getOriginalWidth() { return 0; }
	public int getOriginalHeight() { return 0; }
	public boolean isSolid() { return solid; }
	public void setConnected(boolean value) { }
	public boolean isSelected() { return false; }
	
	private class ConnectorMouseListener extends MouseAdapter {
		public void mouseEntered(MouseEvent e) {
			if(href != null) {
				Node root = webInterface.documentManager.getRootByRelativePath(href[0]);
				webInterface.propertiesViewer.setView(Statics.findNodeById(root, href[1]), root);
			}
			setHover(true);
		}
		public void mouseExited(MouseEvent e) {
			setHover(false);
		}
		public void mouseClicked(MouseEvent e) {
			if(e.getButton() == MouseEvent.BUTTON3)
				diagram.getPopup().show(Connector.this, e.getX(), e.getY());
		}
	}
}
