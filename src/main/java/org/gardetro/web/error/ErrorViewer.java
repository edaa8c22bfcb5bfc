/*
 * Error window: a red, read-only text area over one button, hosted in its own frame made in the
 * constructor. Each appended line gets a time stamp prefix and reopens the frame centred on the
 * web interface panel; the button disposes the frame until the next line arrives.
 */
package org.gardetro.web.error;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.gardetro.web.WebInterface;

public class ErrorViewer extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Hours, minutes and seconds in 24-hour form, so timeStamp yields a prefix such as "[09:05:30]
	 * ".
	 */
	private static final DateFormat FORMAT = new SimpleDateFormat("HH:mm:ss");
	
	private final JButton button;
	private final JTextArea area;
	private JFrame frame = null;
	
	public ErrorViewer() {
		setLayout(new BorderLayout());
		button = new JButton("OK");
		button.addActionListener(new ButtonListener());
		area = new JTextArea();
		area.setEditable(false);
		area.setForeground(Color.RED);
		JScrollPane scroll = new JScrollPane();
		scroll.setViewportView(area);
		add(scroll, BorderLayout.CENTER);
		add(button, BorderLayout.SOUTH);
		frame = new JFrame("Error");
		frame.setContentPane(this);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setSize(640, 480);
	}

	void setMessage(String t, String m, String b) {
		frame.setTitle(t);
		// The message is appended as it is, with no time stamp or line break.
		area.append(m);
		button.setText(b);
	}

	void appendLine(String s) {
		area.append(timeStamp() + s + "\n");
		// Recentring on each line keeps the window over the main panel even after that panel has
		// moved.
		frame.setLocationRelativeTo(WebInterface.getInstance().getPanel());
		frame.setVisible(true);
	}
	
	private String timeStamp() {
		return "[" + FORMAT.format(Calendar.getInstance().getTime()) + "] ";
	}
	
	private class ButtonListener implements ActionListener {
		@Override public void actionPerformed(ActionEvent e) {
			frame.dispose();
		}
	}

}
