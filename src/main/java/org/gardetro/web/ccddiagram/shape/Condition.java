/*
 * Draws a plain box, 41 pixels high and as wide as the name plus 19, with an icon at the top-left
 * and the name beside it. The protected constructors skip init so a subclass can run its own
 * setup. putValues and calculateWidth are protected so that setup can reuse the layout and widen
 * it. paintShape fills the box white first, then blends the icon and text with the given alpha and
 * outlines the box in the shape's color.
 */
package org.gardetro.web.ccddiagram.shape;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.gardetro.web.Statics;
import org.gardetro.web.ccddiagram.CCDDiagram;
import org.w3c.dom.Node;

public class Condition extends Shape
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Leaves id, icon, name and layout unset for the subclass to fill.
	 */
	protected Condition(String file, String nodeId, CCDDiagram d)
	{
		super(file, nodeId, d);
	}
	
	protected Condition(Node n, CCDDiagram d)
	{
		super(n, d);
	}
   	
	public Condition(String id, int icon, String file, String nid, int x, int y, CCDDiagram d)
	{
		super(file, nid, d);
		init(id, icon, x, y);
	}
	
	public Condition(String id, int icon, Node n, int x, int y, CCDDiagram d)
	{
		super(n, d);
		init(id, icon, x, y);
	}
	
	private void init(String i, int ic, int x, int y)
	{
		id = i;
		icon = ic;
		// The name must be set before putValues, since the width is measured from it.
		setName(Statics.valueOf(node, "name"));
		putValues(x, y);
		zoom();
		setCursor(Cursor.getDefaultCursor());
	}
   	
	protected void putValues(int x, int y)
	{
		initDimensions(x, y, calculateWidth(), 41);
		put("fontSize", 12);
		put("stringX", 19);
		put("stringY", 11);
	}
	
	protected int calculateWidth()
	{	
		BufferedImage b = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    	Graphics g = b.getGraphics();
    	FontMetrics metrics = g.getFontMetrics();
    	// Measured with the default font of a throwaway 1x1 image; a name 50 wide gives 69.
    	int width = metrics.stringWidth(getName()) + 19;
		g.dispose();
		return width;
	}

	protected void paintShape(Graphics2D g, float alpha)
	{
		if(!diagram.shapesVis)
			return;
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getScale("width"), getScale("height"));
    	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g.drawImage(diagram.getIcon(icon), 0, 0, null);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, getScale("fontSize")));
		g.drawString(getName(), getScale("stringX"), getScale("stringY"));
		g.setColor(color);
		g.setStroke(outline);
		g.drawRect(0, 0, getScale("width") - 1, getScale("height") - 1);
	}
}
