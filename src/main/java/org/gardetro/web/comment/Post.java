/*
 * Shows one comment as a titled panel with a head line, a body and one action button, and nests
 * its replies beneath it as further Post panels. The constructor loads child comments from the
 * comment manager and builds a Post for each, and each of those loads its own children, so the
 * whole subtree is built depth-first at construction. The button moves between modes held in
 * buttonMode: edit swaps in an editable layout, save writes the trimmed text back into the
 * comment, and reply inserts a Reply form that later calls removeReply and addPost on this post.
 */
package org.gardetro.web.comment;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JPanel;

import org.gardetro.web.Interfaces;
import org.gardetro.web.Statics;

public class Post extends ThreadItem implements Interfaces.Replyable {
	
	private static final long serialVersionUID = 1L;

	private final Comment comment;
	private final JPanel panel;
	
	/**
	 * -1 when uploads are off and the button is disabled, 0 offers edit, 1 offers reply, and 2
	 * means the edit layout is showing and the button saves.
	 */
	private int buttonMode;
	
	/**
	 * Wrapper row holding the open Reply form; set only in reply mode and taken out again by
	 * removeReply.
	 */
	private JPanel reply;
	
	Post(Comment c) {
		super();
		comment = c;
		setBorder(BorderFactory.createTitledBorder(comment.author));
		panel = new JPanel();
		head.setText(c.getHead());
		body.setText(c.getBody());
		// One listener serves all modes and branches on buttonMode at each click.
		button.addActionListener(new ButtonListener());
		// The upload switch wins: with uploads off, even an editable comment gets a disabled
		// button.
		if (!commentManager.isUploadEnabled()) {
			button.setText(Statics.loc("comNoReply"));
			button.setEnabled(false);
			buttonMode = -1;
		}
		else if (c.isEditable()) {
			button.setText(Statics.loc("comEdit"));
			buttonMode = 0;
		}
		else {
			button.setText(Statics.loc("comReply"));
			buttonMode = 1;
		}
		cancelButton.addActionListener(new CancelListener());
		// The layout must exist before setNormalLayout, which fills its groups.
		layout = new GroupLayout(panel);
		layout.setAutoCreateGaps(true);
		setNormalLayout();
		panel.setLayout(layout);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(panel);
		addPosts();
	}
	
	// get all attached posts
	private void addPosts() {
		// A null or empty result leaves the post with no nested replies.
		List<Comment> list = commentManager.getComments(comment.id);
		if (list == null || list.size()<=0) {
			return;
		}
		for (Comment com : list) {
			addPost(new Post(com));
		}
	}
	
	// add a given post below this one
	@Override
	public void addPost(Post post) {
		// Each nested post sits in a horizontal row behind a 30 pixel strut, so each level of
		// nesting shifts another 30 pixels right.
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(Box.createHorizontalStrut(30));
		p.add(post);
		add(p);
		validate();
	}
	
	@Override
	public void removeReply() {
		remove(reply);
		// Lets the user open another reply once this form is saved or cancelled.
		button.setEnabled(true);
		validate();
	}

	@Override
	public String getId() {
		return comment.id;
	}

	/**
	 * Reloads head and body from the stored comment, so leaving edit mode by cancel drops typed
	 * changes, while save shows what was just written.
	 */
	private void setNormalLayout() {
		panel.removeAll();
		head.setEditable(false);
		body.setEditable(false);
		head.setBackground(BACK_COLOR);
		body.setBackground(BACK_COLOR);
		head.setText(comment.getHead());
		body.setText(comment.getBody());
		// GroupLayout needs both axes: head and button share one row, centred vertically, with the
		// body spanning the full width below.
		layout.setHorizontalGroup(layout.createParallelGroup()
				.addGroup(layout.createSequentialGroup()
													.addComponent(head)
													.addComponent(button))
				.addComponent(body));
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
													.addComponent(head)
													.addComponent(button))
				.addComponent(body));
	}
	
	private void setEditLayout() {
		panel.removeAll();
		head.setEditable(true);
		body.setEditable(true);
		head.setBackground(Color.WHITE);
		body.setBackground(Color.WHITE);
		layout.setHorizontalGroup(layout.createParallelGroup()
				.addGroup(layout.createSequentialGroup()
													.addComponent(head)
													.addComponent(button)
													.addComponent(cancelButton))
				.addComponent(body));
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
													.addComponent(head)
													.addComponent(button)
													.addComponent(cancelButton))
				.addComponent(body));
	}
	
	private class ButtonListener implements ActionListener {
		@Override public void actionPerformed(ActionEvent e) {
			switch (buttonMode) {
			// edit post
				case 0:
					buttonMode = 2;
					button.setText("Save");
					setEditLayout();
				break;
			// reply
				case 1:
					button.setEnabled(false);
					reply = new JPanel();
					reply.setLayout(new BoxLayout(reply, BoxLayout.X_AXIS));
					reply.add(Box.createHorizontalStrut(30));
					reply.add(new Reply(Post.this));
					// Index 1 puts the form directly under this post's own panel at index 0 and
					// above any nested replies.
					add(reply, 1);
					validate();
				break;
			// save edited post
				case 2:
					// The trimmed text is stored in the comment; setNormalLayout then reloads it
					// into the fields.
					comment.setHead(head.getText().trim());
					comment.setBody(body.getText().trim());
					buttonMode = 0;
					button.setText(Statics.loc("comEdit"));
					setNormalLayout();
				break;
			}
		}
	}
	
	private class CancelListener implements ActionListener {
		@Override public void actionPerformed(ActionEvent e) {
			// Leaves the comment untouched, so the normal layout reloads its stored text over the
			// edits.
			buttonMode = 0;
			button.setText(Statics.loc("comEdit"));
			setNormalLayout();
		}
	}

}
