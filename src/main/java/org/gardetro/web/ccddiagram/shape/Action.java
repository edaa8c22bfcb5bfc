/*
 * Action is a Condition box with a bracketed actors line drawn under the name, taken from the
 * node's "actors" attribute and resolved through Statics.resolveIds. It is built through
 * Condition's protected constructors, so only Action's own init runs. That init sets the name and
 * actors before the inherited putValues, because the overridden calculateWidth measures both.
 */
package org.gardetro.web.ccddiagram.shape;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.gardetro.web.Statics;
import org.gardetro.web.ccddiagram.CCDDiagram;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Action extends Condition
{
	private static final long serialVersionUID = 1L;

	public Action(String id, int icon, String file, String nid, int x, int y, CCDDiagram d)
	{
		super(file, nid, d);
		init(id, icon, x, y);
	}	
	
	public Action(String id, int icon, Node n, int x, int y, CCDDiagram d)
	{
		super(n, d);
		init(id, icon, x, y);
	}
	
	private void init(String i, int ic, int x, int y)
	{
		id = i;
		icon = ic;
		NamedNodeMap map = node.getAttributes();
		setName(map.getNamedItem("name").getNodeValue());
		actors = "[" + Statics.resolveIds(map.getNamedItem("actors"), root) + "]";
		putValues(x, y);
		// Baseline 33 sits inside the 41-pixel height that Condition.putValues gives, below the
		// name at 11.
		put("actorsY", 33);
		zoom();
		setCursor(Cursor.getDefaultCursor());
	}
	
	private String actors;
	
	protected int calculateWidth()
	{	
		BufferedImage b = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    	Graphics g = b.getGraphics();
    	FontMetrics metrics = g.getFontMetrics();
    	// Takes the wider of the name plus 19 and the actors plus 2; for example, name 40 and
    	// actors 70 give max(59, 72) = 72.
    	int width = Math.max(metrics.stringWidth(getName()) + 19, metrics.stringWidth(actors) + 2);
		g.dispose();
		return width;
	}

	protected void paintShape(Graphics2D g, float alpha)
	{
		if(!diagram.shapesVis)
			return;
		super.paintShape(g, alpha);
		g.setColor(Color.BLACK);
		g.drawString(actors, 0, getScale("actorsY"));
	}
}
