package org.gardetro.web.ccddiagram;

import java.awt.Component;
import java.net.URI;

import javax.swing.JScrollPane;

import org.gardetro.web.Interfaces.ToolComponent;

/**
 * The tab of a diagram: a scroll pane around it that hands on its tools.
 */
public class DiagramScrollPane extends JScrollPane implements ToolComponent {
	private static final long serialVersionUID = 1L;

	private final CCDDiagram diagram;

	public DiagramScrollPane(URI uri, boolean decorated) {
		// The diagram's own wheel listener scrolls and zooms.
		setWheelScrollingEnabled(false);
		diagram = new CCDDiagram(uri, decorated, this);
		setViewportView(diagram);
	}

	public CCDDiagram getDiagram() {
		return diagram;
	}

	@Override
	public Component[] getTools() {
		return diagram.getTools();
	}
}
