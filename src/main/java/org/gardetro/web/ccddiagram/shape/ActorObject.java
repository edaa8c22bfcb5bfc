/*
 * Builds an actor box: a rounded white frame with an icon and the name, an inner rectangle, and
 * one 40-pixel row for each child node named "attributes", each row showing icon 2 and that
 * child's name. init reads the name and the attribute list first, because putValues sizes the box
 * from their text widths and stores the layout offsets that paintShape reads. The unscaled rect is
 * built from those values, and zoom then replaces scaleRect with a scaled copy, which contains
 * uses for hit testing.
 */
package org.gardetro.web.ccddiagram.shape;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.gardetro.web.Statics;
import org.gardetro.web.ccddiagram.CCDDiagram;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActorObject extends Shape
{
	private static final long serialVersionUID = 1L;
	
	private List<String> attributes;
	protected RoundRectangle2D.Float rect;
	/**
	 * Starts as the unscaled rect and is replaced on each zoom.
	 */
	private RoundRectangle2D.Float scaleRect = null;

	public ActorObject(String id, int icon, String file, String nid, int x, int y, CCDDiagram d)
	{
		super(file, nid, d);
		init(id, icon, x, y);	
	}
	
	public ActorObject(String id, int icon, Node n, int x, int y, CCDDiagram d)
	{
		super(n, d);
		init(id, icon, x, y);
	}
	
	private final void init(final String i, final int icon, 
			final int x, final int y)
	{
		id = i;
		this.icon = icon;
		setName(Statics.valueOf(node, "name"));
		addAttributes(node.getChildNodes());
		putValues(x, y);
		// cornerArc exists only after putValues has stored it, so this line must follow that call.
		rect = new RoundRectangle2D.Float(0, 0, get("width"), get("height"), get("cornerArc"), get("cornerArc"));
		scaleRect = rect;
		zoom();
		setCursor(Cursor.getDefaultCursor());
	}
	
	private void addAttributes(final NodeList kids)
	{
		attributes = new ArrayList<>();
		Node ch;
		for(int i = 0; i < kids.getLength(); i++)
		{
		  ch = kids.item(i);
		  if(ch.getNodeName().equals("attributes"))
			  attributes.add(Statics.valueOf(ch, "name"));
		}
	}
	
	private void putValues(int x, int y)
	{
		BufferedImage b = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    	Graphics g = b.getGraphics();
    	FontMetrics metrics = g.getFontMetrics();
    	int width = metrics.stringWidth(getName());
    	int height;
    	// Example: a name 60 wide and an attribute 70 wide give max(60, 77) = 77, plus 30 is 107,
    	// then 108 after the increment below; the height is 33 + 2 * 40 = 113, then 114.
    	if(!attributes.isEmpty())
    	{
	    	for(String a : attributes)
			{
				width = Math.max(width, metrics.stringWidth(a) + 7);		 
			}
			width += 30; // Left + right space
			height = 33 + attributes.size() * 40;
    	}
    	else
    	{
    		// With no attributes, a name 60 wide gives 88 by 42, which becomes 89 by 43 after the
    		// increments.
    		width += 28; // Left + right space
    		height = 42;
    	}
		g.dispose();
		width++;
		height++;
		initDimensions(x, y, width, height);
		put("iconPos", 5);
		put("fontSize", 12);
		put("stringX", 23);
		put("stringY", 17);
		put("initAx", 8);
		put("initAy", -14);
		put("ayOffset", 40);
		put("axStringOffset", 20);
		put("ayStringOffset", 14);
		put("attributeOffset", 2); // x and y same
		put("innerRectangleX", 5); 
		put("innerRectangleY", 26);
		// Uses the incremented width, so 108 gives 97 here and 87 for attributeWidth below.
		put("innerRectangleWidth", width - 11); 
		put("cornerArc", 8);

    	if(attributes.isEmpty())
    	{
    		put("innerRectangleHeight", 11);
    	}
    	else
    	{
    		// Rows start at y 26 and each takes 40 pixels, so the inner rectangle spans them plus
    		// 2; the attribute keys are stored only when attributes exist, and paintShape reads
    		// them only then.
    		put("innerRectangleHeight", 2 + (attributes.size() * 40));
    		put("attributeWidth", width - 21);
    		put("attributeHeight", 39);
    	}    	
	}
	
	public void zoom()
	{
		super.zoom();
		scaleRect = new RoundRectangle2D.Float(0, 0, getScale("width"), getScale("height"), getScale("cornerArc"), getScale("cornerArc"));
	}

	protected void paintShape(Graphics2D g, float alpha)
	{
		if(!diagram.shapesVis)
			return;
		g.setColor(Color.WHITE);
		g.fillRoundRect(0, 0, getScale("width"), getScale("height"), getScale("cornerArc"), getScale("cornerArc"));
    	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The white fill above comes before this composite, so the background stays opaque while
		// the icon and text blend with alpha.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g.drawImage(diagram.getIcon(icon), getScale("iconPos"), getScale("iconPos"), null);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, getScale("fontSize")));
		g.drawString(getName(), getScale("stringX"), getScale("stringY"));
		
		int ax = getScale("initAx");
		int ay = getScale("initAy");

		for(String a : attributes)
		{
			// ay starts at -14 and steps by 40 before drawing, so the first row lands at 26, the
			// top of the inner rectangle.
			ay += getScale("ayOffset");
			g.drawImage(diagram.getIcon(2), ax + 2, ay + 2, null);
			g.drawString(a, ax + getScale("axStringOffset"), ay + getScale("ayStringOffset"));		 
		}

		g.setColor(color);
		if(!attributes.isEmpty())
		{
			// Resets to walk the same rows again, this time drawing each row's frame in the
			// shape's color.
			ay = getScale("initAy");
			for(int i = 0; i < attributes.size(); i++)
			{
				ay += getScale("ayOffset");
				g.drawRect(ax + getScale("attributeOffset"), ay + getScale("attributeOffset"), getScale("attributeWidth"), getScale("attributeHeight"));
			}
		}
		g.drawRect(getScale("innerRectangleX"), getScale("innerRectangleY"), getScale("innerRectangleWidth"), getScale("innerRectangleHeight"));
		g.setStroke(outline);
		g.drawRoundRect(0, 0, getScale("width") - 1, getScale("height") - 1, getScale("cornerArc"), getScale("cornerArc"));
	}
    
	public boolean contains(int x, int y)
    {
		return scaleRect.contains(x, y);
    }
    
	public boolean contains(Point p)
    {
		return scaleRect.contains(p);
    }
}
