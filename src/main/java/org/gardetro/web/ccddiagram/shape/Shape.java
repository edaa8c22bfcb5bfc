package org.gardetro.web.ccddiagram.shape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.gardetro.web.Interfaces;
import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.gardetro.web.ccddiagram.CCDDiagram;
import org.gardetro.web.ccddiagram.MoveRectangle;
import org.gardetro.web.ccddiagram.ZoomInt;
import org.w3c.dom.Node;

/**
 * A CCD shape.
 *
 */
public abstract class Shape extends JComponent implements Interfaces.Hover, Interfaces.Connectable {
    // MODULE PARAMETERS
    /**
     * Normal shape border outline.
     */
    protected static final BasicStroke NORMAL_STROKE = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10);
    /**
     * Shape border outline when hovered.
     */
    protected static final BasicStroke HOVER_STROKE = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10);
    /**
     * Drag threshold in screen pixels: a drag must pass 10 in either axis before the shape starts
     * moving, so a small jitter during a click does not move it.
     */
    private static final int MOVE_LIMIT = 10;

    // CLASS FIELDS
    /**
     * For serialization purposes.
     */
    protected static final long serialVersionUID = 1l;

    /**
     * The diagram in which the shape exists.
     */
    protected CCDDiagram diagram;

    /**
     * The web interface.
     */
    protected final WebInterface webInterface;
    /**
     * The node for this shape.
     */
    protected final Node node;
    /**
     * The root of the file containing this shape.
     */
    protected final Node root;

    /**
     * The object id of this shape.
     */
    protected String id;

    /**
     * The Gardetro node id of this shape.
     */
    protected String nodeId;

    /**
     * The icon of this shape.
     */
    protected int icon;

    /**
     * The color of this shape.
     */
    protected Color color = Color.GRAY;

    /**
     * The outline of this shape.
     */
    protected BasicStroke outline = NORMAL_STROKE;

    /**
     * The zoom factor for this shape.
     */
    protected double zoom = -1.0;

    private final ShapePopupMenu popup;

    /**
     * Holds unzoomed values and their zoomed counterparts under the keys "x", "y", "width",
     * "height" and any key added through put().
     */
    private final HashMap<String, ZoomInt> map;

    /**
     * Kept in unzoomed coordinates; moveBy updates its position but never its size.
     */
    private Rectangle rectangle;

    private boolean selected = false;

    private boolean solid = true;

    private boolean connected = false;

    // CONSTRUCTOR

    /**
     * Constructs a Shape object.
     *
     * @param file the file location of this shape
     * @param nid the node id (in {@literal Gardetro}) of this shape
     * @param dia the diagram this shape belongs to
     */
    protected Shape(String file, String nid, CCDDiagram dia) {
        // initialize fields
        this.webInterface = WebInterface.getInstance();
        // root must be resolved before node, because the node is looked up inside root.
        this.diagram = dia;
        this.root = webInterface.documentManager.getRootByRelativePath(file);
        this.node = Statics.findNodeById(root, nid);
        this.nodeId = nid;
        this.map = new HashMap<String, ZoomInt>();
        this.popup = new ShapePopupMenu(dia, this);

        // register listeners
        addMouseListener(new ShapeMouseListener());
    }

    /**
     * Constructs a Shape object.
     *
     * @param shapeNode the node for this shape
     * @param dia the diagram this shape belongs to
     */
    protected Shape(Node shapeNode, CCDDiagram dia) {
        // initialize fields
        webInterface = WebInterface.getInstance();
        diagram = dia;
        node = shapeNode;
        root = Statics.getRoot(shapeNode);
        // The "custom" prefix is part of nodeId, so comment lookups in getName and the popup use
        // the prefixed form.
        nodeId = "custom" + Statics.valueOf(shapeNode, "xmi:id");
        map = new HashMap<>();
        popup = new ShapePopupMenu(dia, this);

        // register listeners
        addMouseListener(new ShapeMouseListener());
    }

    // FACTORY METHOD

    /**
     * Creates a new CCD shape object based on the given shape type.
     * 
     * @param id the object id
     * @param type the shape type
     * @param file the file location
     * @param nid the node id (in Gardetro)
     * @param x the x position
     * @param y the y position
     * @param d the diagram this shape belongs to
     * @return a new CCD shape object
     */
    public static final Shape create(String id, String type, String file, String nid, int x, int y, CCDDiagram d) {
        Shape shape;

        // Accepts both the qualified and the plural type name. Keep this chain in step with the
        // node-based create below.
        if (type.equals("org.gardetro.ccd:Actor") || type.equals("actors")) {
            shape = new ActorObject(id, 0, file, nid, x, y, d);

        } else if (type.equals("org.gardetro.ccd:Object") || type.equals("objects")) {
            shape = new ActorObject(id, 1, file, nid, x, y, d);

        } else if (type.equals("org.gardetro.ccd:Action") || type.equals("actions")) {
            shape = new Action(id, 3, file, nid, x, y, d);

        } else if (type.equals("org.gardetro.ccd:Condition") || type.equals("conditions")) {
            shape = new Condition(id, 4, file, nid, x, y, d);

        } else if (type.equals("org.gardetro.ccd:Instance") || type.equals("instances")) {
            shape = new Instance(id, 5, file, nid, x, y, d);

        } else {
            // Unknown types give null, so callers must check the result.
            System.err.println("Unknown shape type: " + type);
            return null;
        }

        return shape;
    }

    /**
     * Creates a new CCD shape object for the given node.
     * 
     * @param id the object id
     * @param n the shape node
     * @param x the x position
     * @param y the y position
     * @param d the diagram this shape belongs to
     * @return a new CCD shape object
     */
    public static final Shape create(String id, Node n, int x, int y, CCDDiagram d) {
        Shape shape;

        // The type comes from the node's element name, with the same names as the string-based
        // create.
        String type = n.getNodeName();

        if (type.equals("org.gardetro.ccd:Actor") || type.equals("actors")) {
            shape = new ActorObject(id, 0, n, x, y, d);

        } else if (type.equals("org.gardetro.ccd:Object") || type.equals("objects")) {
            shape = new ActorObject(id, 1, n, x, y, d);

        } else if (type.equals("org.gardetro.ccd:Action") || type.equals("actions")) {
            shape = new Action(id, 3, n, x, y, d);

        } else if (type.equals("org.gardetro.ccd:Condition") || type.equals("conditions")) {
            shape = new Condition(id, 4, n, x, y, d);

        } else if (type.equals("org.gardetro.ccd:Instance") || type.equals("instances")) {
            shape = new Instance(id, 5, n, x, y, d);

        } else {
            System.err.println("Unknown shape type: " + type);
            return null;
        }

        return shape;
    }

    // OVERRIDDEN METHODS -------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (o instanceof Shape) {
            Shape shape = (Shape) o;
            // Equality and hashCode depend only on id. id must be set before shapes are compared
            // or hashed, or this throws.
            return shape.id.equals(this.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    // PROTECTED METHODS

    /**
     * Initializes the dimensions of the shape.
     *
     * @param x the x position
     * @param y the y position
     * @param width the width of the shape
     * @param height the height of the shape
     */
    protected void initDimensions(int x, int y, int width, int height) {
        map.put("x", new ZoomInt(x));
        map.put("y", new ZoomInt(y));
        map.put("width", new ZoomInt(width));
        map.put("height", new ZoomInt(height));

        // Bounds start unzoomed; zoom() later replaces them with scaled values.
        setBounds(x, y, width, height);
        rectangle = new Rectangle(x, y, width, height);
    }

    /**
     * Puts a name-value pair in this shape.
     *
     * @param key the name
     * @param value the value
     */
    protected void put(String key, int value) {
        map.put(key, new ZoomInt(value));
    }

    /**
     * Returns the value mapped by the given key.
     *
     * @param key the name
     * @return the value without zoom
     */
    public int get(String key) {
        // Throws NullPointerException for a key that was never put, so initDimensions must run
        // first.
        return map.get(key).getValue();
    }

    /**
     * Returns the value mapped by the given key.
     *
     * @param key the name
     * @return the value with zoom
     */
    public int getScale(String key) {
        return map.get(key).getZoomedValue();
    }

    /**
     * If this shape just got zoomed, its zoom property should also be updated.
     */
    public void zoom() {
        // only when the zoom factor of this shape's property has not been updated
        if (zoom != diagram.getZoom()) {
            // Every ZoomInt is rescaled from its unzoomed value and the same factor, so repeated
            // calls at one zoom do no work.
            zoom = diagram.getZoom();

            for (Map.Entry<String, ZoomInt> e : map.entrySet()) {
                e.getValue().zoom(zoom);
            }

            setBounds(getScale("x"), getScale("y"), getScale("width"), getScale("height"));
        }
    }

    // INTERFACE METHODS --------------------------------------------------------------------------------------
    // Connectable INTERFACE METHODS

    /**
     * Just returns the id of this shape.
     *
     * @see Interfaces.Connectable#getId()
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns the horizontal center point of this shape with zoom.
     *
     * @see Interfaces.Connectable#getScaleCenterX()
     */
    @Override
    public int getScaleCenterX() {
        // Integer division: x=10, width=25 gives 10 + 12 = 22.
        return (getScale("x") + getScale("width") / 2);
    }

    /**
     * Returns the vertical center point of this shape with zoom.
     *
     * @see Interfaces.Connectable#getScaleCenterY()
     */
    @Override
    public int getScaleCenterY() {
        return (getScale("y") + getScale("height") / 2);
    }

    @Override
    public Point getScaleCenterPoint() {
        return new Point(getScaleCenterX(), getScaleCenterY());
    }

    /**
     * Returns the width of this shape with zoom.
     *
     * @see Interfaces.Connectable#getScaleWidth()
     */
    @Override
    public int getScaleWidth() {
        return getScale("width");
    }

    /**
     * Returns the height of this shape with zoom.
     *
     * @see Interfaces.Connectable#getScaleHeight()
     */
    @Override
    public int getScaleHeight() {
        return getScale("height");
    }

    /**
     * Returns the original horizontal center point of this shape without zoom.
     *
     * @see Interfaces.Connectable#getCenterX()
     */
    @Override
    public int getCenterX() {
        return get("x") + get("width") / 2;
    }

    /**
     * Returns the original vertical center point of this shape without zoom.
     *
     * @see Interfaces.Connectable#getCenterY()
     */
    @Override
    public int getCenterY() {
        return get("y") + get("height") / 2;
    }

    @Override
    public Point getCenterPoint() {
        return new Point(getCenterX(), getCenterY());
    }

    /**
     * Returns the original width of this shape without zoom.
     *
     * @see Interfaces.Connectable#getOriginalWidth()
     */
    @Override
    public int getOriginalWidth() {
        return get("width");
    }

    /**
     * Returns the original height of this shape without zoom.
     *
     * @see Interfaces.Connectable#getOriginalHeight()
     */
    @Override
    public int getOriginalHeight() {
        return get("height");
    }

    // PUBLIC METHODS

    /**
     * Returns the rectangle mapped to this shape.
     *
     * @return the rectangle
     */
    public Rectangle getRectangle() {
        return rectangle;
    }

    /**
     * Returns the node of this shape.
     *
     * @return the node
     */
    public Node getNode() {
        return node;
    }

    /**
     * Returns the Gardetro node id of this shape.
     *
     * @return the node id
     */
    public String getNodeId() {
        return nodeId;
    }

    /**
     * Updates the filter deciding whether this shape will be drawn solidly and opaquely.
     *
     * @param filter the filter type
     */
    public void updateFilter(CCDDiagram.Filter filter) {
        switch (filter) {
            case NONE:
                solid = true;
                break;
            case LAZY:
                // LAZY keeps connected shapes solid as well as selected ones. setConnected only
                // takes effect at the next updateFilter call.
                solid = selected || connected;
                break;
            case STRICT:
                solid = selected;
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether or not this shape will be drawn solidly and opaquely.
     *
     * @return the boolean denoting solidness
     */
    @Override
    public boolean isSolid() {
        return solid;
    }

    /**
     * Sets whether or not this shape is connected to another shape.
     *
     * @param value the boolean denoting connectedness
     */
    @Override
    public void setConnected(boolean value) {
        connected = value;
    }

    /**
     * Returns whether or not this shape is selected.
     *
     * @return the boolean denoting selectedness
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets whether or not this shape is selected.
     *
     * @param value the boolean denoting selectedness
     */
    public void setSelected(boolean value) {
        // Changes only the colour and does not repaint; the click handler follows with
        // diagram.updateFilter().
        selected = value;
        if (selected) {
            color = Color.BLUE;
        } else {
            color = Color.GRAY;
        }
    }

    /**
     * Sets whether this shape is currently being hovered over.
     *
     * @see Interfaces.Hover#setHover(boolean)
     */
    @Override
    public void setHover(boolean value) {
        // Repaints at once, because a hover change has no other trigger for redrawing.
        outline = (value) ? HOVER_STROKE : NORMAL_STROKE;
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void paint(Graphics g) {
        // Subclasses draw through paintShape; non-solid shapes are drawn at a quarter of full
        // opacity.
        Graphics2D g2d = (Graphics2D) g;

        if (solid) {
            paintShape(g2d, 1.0f);
        } else {
            paintShape(g2d, 0.25f);
        }
    }

    /**
     * Returns the name of this shape, followed by the number of comments if there are any.
     */
    @Override
    public String getName() {
        // Appends the comment count, for example "Name [3]", only when the node has comments.
        if (webInterface.commentManager.hasComments(nodeId)) {
            return super.getName() + " [" + webInterface.commentManager.getNumberOfComments(nodeId) + "]";
        }
        return super.getName();
    }

    // ABSTRACT METHODS

    /**
     * Paints this shape.
     *
     * @param g the Graphics2D object
     * @param opacity the opacity of the drawing
     */
    protected abstract void paintShape(Graphics2D g, float opacity);

    // PRIVATE METHODS

    private void moveBy(int moveX, int moveY) {
        // get original values
        ZoomInt x = map.get("x");
        ZoomInt y = map.get("y");

        // move
        x.setValue(Math.max(x.getValue() + unzoom(moveX), 0), zoom);
        y.setValue(Math.max(y.getValue() + unzoom(moveY), 0), zoom);

        // Bounds are recomputed from the updated ZoomInts, and the rectangle takes the unzoomed
        // position.
        setBounds(getScale("x"), getScale("y"), getScale("width"), getScale("height"));
        rectangle.setBounds(x.getValue(), y.getValue(), rectangle.width, rectangle.height);

        // update point in the document manager
        webInterface.documentManager.putPoint(id, x.getValue(), y.getValue());

        // reroute connected connections
        diagram.rerouteFor(this);
    }

    private int unzoom(int value) {
        // Division by zoom followed by a cast that truncates toward zero. The ±0.5 rounds half
        // away from zero: 7 at zoom 2.0 gives 4, and -7 gives -4. zoom() must have run first so
        // that zoom holds the diagram's factor.
        return (int) (value / zoom + (value < 0 ? -0.5 : 0.5));
    }

    // INNER CLASSES ------------------------------------------------------------------------------------------

    private class ShapeMouseListener implements MouseListener {
        private ShapeMouseMotionListener motionListener;
        private ShapeMouseListener() {
            // Press, release and drag share one motion listener, so start and end see the same
            // drag state.
            motionListener = new ShapeMouseMotionListener();
            addMouseMotionListener(motionListener);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Hovering also shows this shape's node in the properties viewer.
            webInterface.propertiesViewer.setView(node, root);
            setHover(true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setHover(false);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                setSelected(!selected);
                // Selection affects solidity under LAZY and STRICT, so the diagram refilters after
                // every toggle.
                diagram.updateFilter();

            } else if (e.getButton() == MouseEvent.BUTTON3) {
            	popup.show(Shape.this, e.getX(), e.getY());
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // dragging only occurs when left click
            if (e.getButton() == MouseEvent.BUTTON1) {
            	// Only a left press arms a drag. A release without passing MOVE_LIMIT leaves the
            	// shape where it was.
            	motionListener.start(e.getX(), e.getY());
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        	if (e.getButton() == MouseEvent.BUTTON1) {
        		motionListener.end(e.getX(), e.getY());
        	}
        }
    }

    private class ShapeMouseMotionListener extends MouseMotionAdapter {
        private boolean started = false;
        private boolean moving = false;

        private int startX, startY;

        private MoveRectangle mr = null;

        private void start(int x, int y) {
            startX = x;
            startY = y;
            started = true;
        }

        private void end(int endX, int endY) {
            // The flags are cleared before moveBy. The shape's stored position only changes here,
            // on release; during the drag only the outline moves.
            started = false;

            if (moving) {
                // false the moving flag
                moving = false;

                // The delta is in screen pixels; moveBy converts it to unzoomed units.
                moveBy(endX - startX, endY - startY);

                diagram.remove(mr);
                diagram.repaint();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // dragging only occurs when left click
            if (started) {
                int moveX = e.getX() - startX;
                int moveY = e.getY() - startY;

            	// don't do anything if there weren't any movement
                if (moveX == 0 && moveY == 0) return;

                if (moving) {
                    // The outline follows the cursor at zoomed position plus the raw screen delta.
                    mr.setBounds(getScale("x") + moveX, getScale("y") + moveY, getScale("width"), getScale("height"));
                    mr.repaint();

                } else if (Math.abs(moveX) > MOVE_LIMIT || Math.abs(moveY) > MOVE_LIMIT) {
                    moving = true;
                    mr = new MoveRectangle(getScale("x") + moveX, getScale("y") + moveY, getScale("width"), getScale("height"));

                    // Inserted at index 0, which in a Swing container is painted on top of the
                    // other components.
                    diagram.add(mr, 0);
                    diagram.repaint();
                }
            }
        }
    }
}
