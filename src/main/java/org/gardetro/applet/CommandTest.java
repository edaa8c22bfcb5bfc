package org.gardetro.applet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.gardetro.web.ccddiagram.DiagramScrollPane;

/**
 * A window for trying diagram commands: "filter id id …" selects the shapes of those model
 * elements in the selected tab's diagram and applies the filter (none, lazy or strict).
 */
public class CommandTest extends JFrame {
	private static final long serialVersionUID = 1L;

	private final JTextField field = new JTextField();
	final JLabel status = new JLabel(" ");

	public CommandTest() {
		super(Statics.loc("cmdTitle"));
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				issue(field.getText());
			}
		});
		add(field, BorderLayout.NORTH);
		add(status, BorderLayout.SOUTH);
		setSize(400, 90);
		setLocationRelativeTo(WebInterface.getInstance().getPanel());
		setVisible(true);
	}

	void issue(String line) {
		Component c = WebInterface.getInstance().tabPane.getSelectedComponent();
		if (c instanceof DiagramScrollPane) {
			((DiagramScrollPane) c).getDiagram().issueCommand(line.trim().split("\\s+"), 0);
			status.setText(line);
		} else
			status.setText(Statics.loc("cmdNoDiagram"));
	}
}
