/*
 * Builds a tool bar with three fixed items: a counter label or a separator, a full-view toggle
 * button and a second separator. The tools of whatever object is passed to setTools follow them.
 * The button asks the shared WebInterface to toggle full view, and WebInterface calls setFullView
 * back to swap the button's icon and tooltip. Marking the file closed disables the button and
 * drops the extra tools.
 */
package org.gardetro.web;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.gardetro.applet.CommandTest;

public class ToolBar extends JToolBar {
	private static final long serialVersionUID = 1L;

	private static final int CTRL_ALT_SHIFT_BUTTON3 = InputEvent.CTRL_MASK
			| InputEvent.ALT_MASK | InputEvent.SHIFT_MASK | InputEvent.BUTTON3_MASK;
	private static final Dimension GAP_SIZE = new Dimension(5, 5);

	private final Component sep1;
	private final Separator sep2 = new Separator();

	private final WebInterface webInterface;

	private final JButton fullViewButton = new JButton();

	public ToolBar(boolean showCounter) {
		sep1 = (showCounter) ? new JLabel("0") : new Separator();
		webInterface = WebInterface.getInstance();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The whole modifier mask is compared for equality, so this matches only a right
				// click with exactly Ctrl, Alt and Shift held.
				if (e.getModifiers() == CTRL_ALT_SHIFT_BUTTON3)
					new CommandTest();
			}
		});
		fullViewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				webInterface.toggleFullView();
			}
		});
		setFullView(false);
		// Calling setTools(null) here fills the bar with its fixed items for the first time.
		setIsFileOpen(false);
	}

	public void setIsFileOpen(boolean isOpen) {
		fullViewButton.setEnabled(isOpen);
		if (!isOpen)
			setTools(null);
	}

	public void setFullView(boolean full) {
		if (full) {
			fullViewButton.setIcon(Statics.icon("java/Normal"));
			fullViewButton.setToolTipText(Statics.loc("toolNormalView"));
		} else {
			fullViewButton.setIcon(Statics.icon("java/Full"));
			fullViewButton.setToolTipText(Statics.loc("toolFullView"));
		}
	}

	/**
	 * Rebuilds the bar from scratch on each call. Null, or an object that is not a ToolComponent,
	 * leaves only the fixed items, and each tool gets a 5x5 gap before it.
	 */
	public void setTools(Object component) {
		removeAll();
		add(sep1);
		add(fullViewButton);
		add(sep2);
		if (component instanceof Interfaces.ToolComponent) {
			Component[] tools = ((Interfaces.ToolComponent) component).getTools();
			if (tools != null)
				for (Component c : tools) {
					add(Box.createRigidArea(GAP_SIZE));
					add(c);
				}
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				validate();
				repaint();
			}
		});
	}

	public void setCounter(int index) {
		((JLabel) sep1).setText(index + "");
		sep1.repaint();
	}
}
