/*
 * Draws a one-pixel blue dashed outline just inside the bounds given when it is built, and draws
 * nothing else.
 */
package org.gardetro.web.ccddiagram;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * The dashed outline that follows the mouse while a shape is dragged.
 */
public class MoveRectangle extends JComponent {
	private static final long serialVersionUID = 1L;

	private static final BasicStroke DASHED = new BasicStroke(1, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER, 10, new float[] { 4, 4 }, 0);

	public MoveRectangle(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(Color.BLUE);
		g2d.setStroke(DASHED);
		// Width and height are reduced by one because drawRect covers one pixel more than its
		// size; for a width of 50 it draws from x 0 to 49.
		g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
}
