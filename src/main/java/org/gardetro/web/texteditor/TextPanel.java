/*
 * Shows a text document with its annotation gutter in a vertically scrolling panel, and offers ten
 * toggle buttons, one for each annotation type, as tools. Editor and gutter share one map from
 * type to visibility. A toggle updates the map, redraws the editor's highlights, and then
 * recalculates and repaints the gutter. A resize re-wraps the gutter's text model to set the
 * panel's size.
 */
package org.gardetro.web.texteditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.gardetro.web.Interfaces;
import org.gardetro.web.Statics;
import org.gardetro.web.annotation.Annotation;

public class TextPanel extends JScrollPane implements Interfaces.ToolComponent {
	private static final long serialVersionUID = 1L;

	private JPanel panel = new JPanel();
	private final Map<Annotation.Type, Boolean> map = new HashMap<>();
	/**
	 * Field initializers run before the constructor body, so every button has put its type into
	 * the map before the editor first highlights with it.
	 */
	private final Component[] tools = {
			typeButton("Actor"), typeButton("Object"), typeButton("Instance"), typeButton("Attribute"), 
			typeButton("Relation"), typeButton("Action"), typeButton("Condition"), typeButton("Enum"), 
			typeButton("Literal"), typeButton("Variable") };
	
	private final SidePanel sidePanel;
	private final TextEditor textEditor;


	
	public TextPanel(URI uri) {

		textEditor = new TextEditor(uri, map);
		sidePanel  = new SidePanel(textEditor, map);
		
		GroupLayout l = new GroupLayout(panel);
		panel.setLayout(l);
		l.setHorizontalGroup(l.createSequentialGroup()
			.addComponent(sidePanel)
			.addComponent(textEditor));
		l.setVerticalGroup(l.createParallelGroup()
				.addComponent(sidePanel)
				.addComponent(textEditor));
		
		// With no horizontal scrolling, the text wraps to the width that recalculate models.
		setVerticalScrollBarPolicy(	VERTICAL_SCROLLBAR_ALWAYS );
		setHorizontalScrollBarPolicy( HORIZONTAL_SCROLLBAR_NEVER );
		setViewportView(panel);
		getVerticalScrollBar().setUnitIncrement(12);
		
		addComponentListener( new TextPanelComponentListener() );
	}
	
	public TextEditor getTextEditor() {
		return textEditor;
	}
	
	public Component[] getTools() {
		return tools;
	}
	
	private final JToggleButton typeButton(final String name) {
		// Buttons start selected, so every type is shown at first.
		final JToggleButton button = new JToggleButton( Statics.icon("32/"+name, 24), true );
		button.setToolTipText( Statics.loc("txt" + name) );
		button.addActionListener( new ButtonListener( button, Annotation.Type.match(name) ));
		return button;
	}
	
	private final class ButtonListener implements ActionListener {
		private final JToggleButton button;
		private final Annotation.Type type;
		
		private ButtonListener(final JToggleButton button, final Annotation.Type type) {
			this.button = button;
			this.type = type;
			map.put(type, button.isSelected());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			map.put(type, button.isSelected());
			textEditor.highlight();
			// The gutter's symbols follow the highlights that are left.
			sidePanel.recalculate(getWidth() - 30);
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					sidePanel.repaint();
				}
			});
		}
	}
	
	private final class TextPanelComponentListener extends ComponentAdapter {
		public void componentResized( final ComponentEvent event ) {
			final int width = getWidth() - 30;
			// The height is the wrapped line count times 18, taken from recalculate; the size is
			// applied later on the event thread.
			final Dimension d = new Dimension(width, sidePanel.recalculate(width));
			SwingUtilities.invokeLater( new Runnable() {
				public void run() { 
					panel.setSize( d );
					panel.setPreferredSize( d );
				}
			});
		}
	}
}
