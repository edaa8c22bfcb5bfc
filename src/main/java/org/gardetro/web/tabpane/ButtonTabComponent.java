/*
 * Builds the header for one tab: a title label and an "x" button that closes the tab. The tab is
 * identified by its URI, not by a stored index. Each click looks the index up through
 * getIndexOfUri at click time. Closing also goes by URI.
 */
package org.gardetro.web.tabpane;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.gardetro.web.Statics;

/**
 * A tab's header: its title and a button that closes it. A click selects the tab, a double-click
 * toggles the full view.
 */
public class ButtonTabComponent extends JPanel {
	private static final long serialVersionUID = 1L;

	public ButtonTabComponent(final TabPane tabPane, String title, final URI uri) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		// Not opaque, so the tab's own background shows behind the label and button.
		setOpaque(false);
		JLabel label = new JLabel(title);
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
		JButton close = new JButton("x");
		close.setMargin(new Insets(0, 3, 0, 3));
		close.setToolTipText(Statics.loc("tabClose"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tabPane.close(uri);
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Exactly two clicks toggle full view without selecting the tab; any other count,
				// such as one or three, selects it.
				if (e.getClickCount() == 2)
					tabPane.toggleFullView();
				else
					tabPane.setSelectedIndex(tabPane.getIndexOfUri(uri));
			}
		};
		addMouseListener(mouse);
		label.addMouseListener(mouse);
		add(label);
		add(close);
	}
}
