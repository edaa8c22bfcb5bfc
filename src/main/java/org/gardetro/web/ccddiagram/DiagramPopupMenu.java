/*
 * Builds one of two right-click menus. With diagramMenu true, it wires select all, deselect all
 * and reroute to the diagram's own listener classes, and adds a check box that shows and sets the
 * diagram's shapesVis. With diagramMenu false, it builds three plain items for a shape and
 * attaches no actions to them.
 */
package org.gardetro.web.ccddiagram;

import static org.gardetro.web.Statics.loc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The diagram's right-click menu, or with diagramMenu false the base of a shape's menu.
 */
public class DiagramPopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;

	/**
	 * These are set only when diagramMenu is false and stay null in the diagram form; no listener
	 * is attached to them here.
	 */
	protected JMenuItem treeItem, commentItem, selectItem;

	public DiagramPopupMenu(final CCDDiagram diagram, boolean diagramMenu) {
		if (diagramMenu) {
			JMenuItem selectAll = new JMenuItem(loc("diaSelectAll"));
			JMenuItem deselectAll = new JMenuItem(loc("diaDeselectAll"));
			JMenuItem reroute = new JMenuItem(loc("diaReroute"));
			// Starts from the diagram's current value, so the tick matches what is drawn.
			final JCheckBoxMenuItem shapes = new JCheckBoxMenuItem(loc("diaShowShapes"), diagram.shapesVis);
			selectAll.addActionListener(diagram.new SelectAllListener(true));
			deselectAll.addActionListener(diagram.new SelectAllListener(false));
			reroute.addActionListener(diagram.new RerouteListener());
			shapes.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Writes the new tick back to the diagram, and the repaint that follows shows
					// the change at once.
					diagram.shapesVis = shapes.isSelected();
					diagram.repaint();
				}
			});
			add(selectAll);
			add(deselectAll);
			addSeparator();
			add(reroute);
			add(shapes);
		} else {
			treeItem = new JMenuItem(loc("diaShowInTree"));
			commentItem = new JMenuItem(loc("diaComments"));
			selectItem = new JMenuItem(loc("diaSelect"));
			add(treeItem);
			add(commentItem);
			addSeparator();
			add(selectItem);
		}
	}
}
