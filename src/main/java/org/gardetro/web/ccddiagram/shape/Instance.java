/*
 * Draws an instance box 40 pixels high, with its icon placed at y 21 and the name's baseline at
 * 32, just right of the icon. Setup sets the id, icon and name, measures the name to size the box,
 * stores the drawing offsets and then zooms. paintShape draws nothing when the diagram hides
 * shapes. Otherwise it fills the box white, blends the icon and text with alpha, and outlines the
 * box in the shape's color.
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

public class Instance extends Shape
{
	private static final long serialVersionUID = 1L;

	public Instance(String id, int icon, String file, String nid, int x, int y, CCDDiagram d)
	{
		super(file, nid, d);
		init(id, icon, x, y);
	}
	
	public Instance(String id, int icon, Node n, int x, int y, CCDDiagram d)
	{
		super(n, d);
		init(id, icon, x, y);
	}
	
	private void init(String i, int ic, int x, int y)
	{
		id = i;
		icon = ic;
		// Set before putValues, which measures this name.
		setName(Statics.valueOf(node, "name"));
		putValues(x, y);
		zoom();
		setCursor(Cursor.getDefaultCursor());
	}
	
	private void putValues(int x, int y)
	{
		BufferedImage b = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    	Graphics g = b.getGraphics();
    	FontMetrics metrics = g.getFontMetrics();
    	// Text width comes from the default font of a throwaway 1x1 image, plus 23; a name 40 wide
    	// gives 63.
    	int width = metrics.stringWidth(getName()) + 23;
		g.dispose();
		initDimensions(x, y, width, 40);
		put("iconX", 0);
		put("iconY", 21);
		put("fontSize", 12);
		put("stringX", 19);
		put("stringY", 32);
	}
	
	protected void paintShape(Graphics2D g, float alpha)
	{
		if(!diagram.shapesVis)
			return;
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getScale("width"), getScale("height"));
    	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g.drawImage(diagram.getIcon(icon), getScale("iconX"), getScale("iconY"), null);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, getScale("fontSize")));
		g.drawString(getName(), getScale("stringX"), getScale("stringY"));
		g.setColor(color);
		g.setStroke(outline);
		g.drawRect(0, 0, getScale("width") - 1, getScale("height") - 1);
	}
}
