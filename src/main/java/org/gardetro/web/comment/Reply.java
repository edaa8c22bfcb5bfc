/*
 * Form for writing a new comment under a Replyable parent: it opens with localized placeholder
 * head and body text, a save button and a cancel button. Save builds a Comment from the parent's
 * id, the current user and the trimmed fields, hands it to the comment manager, then asks the
 * parent to drop the form and show the new comment as a Post. Cancel only drops the form.
 */
package org.gardetro.web.comment;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;

import org.gardetro.web.Interfaces;
import org.gardetro.web.Statics;

class Reply extends ThreadItem {
	
	private static final long serialVersionUID = 1L;
	
	private final Interfaces.Replyable replyable;
	
	Reply(Interfaces.Replyable r) {
		super();
		replyable = r;
		setBorder(BorderFactory.createTitledBorder(Statics.loc("comReply")));
		head.setText(Statics.loc("comTitleHere"));
		body.setContentType("text/plain");
		body.setText(Statics.loc("comBodyHere"));
		body.setMinimumSize(BODY_DIMENSION);
		body.setBorder(BorderFactory.createLineBorder(CommentThread.BORDER_COLOR));
		body.setBackground(Color.WHITE);
		button.setText(Statics.loc("comSave"));
		button.addActionListener(new SaveListener());
		cancelButton.addActionListener(new CancelListener());
		// Unlike Post, the layout is set on the form itself, with no inner panel.
		layout = new GroupLayout(this);
		layout.setAutoCreateGaps(true);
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
		setLayout(layout);
	}
	
	private class SaveListener implements ActionListener {
		@Override public void actionPerformed(ActionEvent e) {
			Comment comment = new Comment(replyable.getId(),
					                          webInterface.user,
					                          head.getText().trim(),
					                          body.getText().trim());
			commentManager.addComment(comment);
			// The form is removed before the new post is added; with a Post parent this re-enables
			// its button, and addPost appends the new post after the existing replies.
			replyable.removeReply();
			replyable.addPost(new Post(comment));
		}
	}
	
	private class CancelListener implements ActionListener {
		@Override public void actionPerformed(ActionEvent e) {
			replyable.removeReply();
		}
	}

}
