/*
 * Shared base for Post and Reply: it creates the head field, a plain-text body, the action button
 * and a cancel button, gives them line borders and size limits, and fetches the web interface and
 * its comment manager once per item. Subclasses fill in text, listeners and the GroupLayout held
 * in layout.
 */
package org.gardetro.web.comment;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;

abstract class ThreadItem extends JPanel {
	
	protected static final long serialVersionUID = 1L;
	
	/**
	 * Unbounded width lets the head stretch across its row while its height stays capped at 25
	 * pixels.
	 */
	protected static final Dimension HEAD_DIMENSION = new Dimension(Integer.MAX_VALUE, 25);
	/**
	 * Keeps the body at least 32 pixels tall even when it is empty.
	 */
	protected static final Dimension BODY_DIMENSION = new Dimension(1, 32);
	protected static final Color BACK_COLOR = new Color(245, 245, 245);
	
	protected final WebInterface webInterface;
	protected final CommentManager commentManager;
	
	protected final JTextField head;
	protected final JTextPane body;
	protected final JButton button, cancelButton;
	
	protected GroupLayout layout;
	
	ThreadItem() {
		super();
		webInterface = WebInterface.getInstance();
		commentManager = webInterface.commentManager;
		head = new JTextField();
		body = new JTextPane();
		button = new JButton();
		cancelButton = new JButton(Statics.loc("comCancel"));
		head.setMaximumSize(HEAD_DIMENSION);
		head.setBorder(BorderFactory.createLineBorder(CommentThread.BORDER_COLOR));
		head.setBackground(Color.WHITE);
		body.setContentType("text/plain");
		body.setMinimumSize(BODY_DIMENSION);
		body.setBorder(BorderFactory.createLineBorder(CommentThread.BORDER_COLOR));
	}

}
