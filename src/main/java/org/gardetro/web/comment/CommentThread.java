/*
 * Builds the panel for one node's comments: a heading with the node's type icon, its name and a
 * comment button, then each comment for the given id as an indented Post. The comment button and
 * the sync tool are disabled when the comment manager has uploading off. Pressing the comment
 * button inserts a Reply editor just below the heading. The Reply is given this panel, which as a
 * Replyable offers removeReply and addPost; new posts also go right under the heading, above older
 * ones.
 */
package org.gardetro.web.comment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.gardetro.web.Interfaces;
import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.w3c.dom.Node;

/**
 * JPanel that shows all comments. Displays the node that all the
 * comments belong to as a heading.
 * @see Post
 */
public class CommentThread extends JPanel
	implements Interfaces.ToolComponent, Interfaces.Replyable {
	private static final long serialVersionUID = 1L;
	static final Color BORDER_COLOR = new Color(0xb8cfe5);


	private final WebInterface webInterface = WebInterface.getInstance();
	private final CommentManager commentManager = webInterface.commentManager;

	private final String title;
	private final Node node;
	private final JButton replyButton;

	/**
	 * Row holding the open reply editor; ReplyListener sets it and removeReply takes it out of the
	 * panel.
	 */
	private JPanel reply;


	/**
	 * @param id the id of the parent element, usually the node id
	 * @param node the node that these comments belong to
	 */
	public CommentThread(String id, Node node) {
		this.node = node;
		this.title = Statics.valueOf(node, "name");
		replyButton = new JButton();

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		addHeading(node);

		if (!commentManager.isUploadEnabled()) {
			replyButton.setText(Statics.loc("comNoComment"));
			replyButton.setEnabled(false);
		} else {
			replyButton.setText(Statics.loc("comComment"));
			replyButton.addActionListener(new ReplyListener());
		}

		// Only comments whose parent is id are listed here.
		List<Comment> list = commentManager.getComments(id);
		if (list != null && list.size() > 0) {
			for (Comment c : list) {
				JPanel p = new JPanel();
				p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
				// The 30-pixel strut indents each post under the heading; addPost and the reply
				// row use the same width.
				p.add(Box.createHorizontalStrut(30));
				p.add(new Post(c));
				add(p);
			}
		}

		// The glue at the end takes up spare height, so the posts stay packed at the top.
		add(Box.createVerticalGlue());
	}

	@Override
	public Component[] getTools() {
		final JButton syncButton = new JButton(Statics.icon("java/Sync"));
		syncButton.setToolTipText(Statics.loc("comSync"));
		if (commentManager.isUploadEnabled())
			syncButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// synchronizeAndUpload returns once it has started the upload thread, so the
					// button is enabled again right away, not after the upload ends.
					syncButton.setEnabled(false);
					commentManager.synchronizeAndUpload();
					syncButton.setEnabled(true);
				}
			});
		else
			syncButton.setEnabled(false);

		return new Component[] { syncButton };
	}

	public String getTitle() {
		return title;
	}

	private void addHeading(Node node) {
		JPanel panel = new JPanel();
		GroupLayout layout = new GroupLayout(panel);
		layout.setAutoCreateGaps(true);

		JLabel icon = new JLabel(iconFor(node));
		JLabel text = new JLabel(title);

		layout.setHorizontalGroup(layout.createSequentialGroup()
			.addComponent(icon)
			.addComponent(text)
			.addGap(1, 1, Integer.MAX_VALUE)
			.addComponent(replyButton));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
			.addComponent(icon)
			.addComponent(text)
			.addComponent(replyButton));

		panel.setLayout(layout);
		add(panel);

		// The border goes around the whole thread panel, not only the heading.
		setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
	}

	@Override
	public String getId() {
		// The id comes from the node's xmi:id attribute, which need not equal the id the comments
		// were listed by.
		return Statics.valueOf(node, "xmi:id");
	}

	@Override
	public void removeReply() {
		replyButton.setEnabled(true);
		// reply must already have been set by ReplyListener; the comment button stays disabled
		// while a reply is open, so it cannot open a second one.
		remove(reply);
		this.validate();
		this.repaint();
	}

	@Override
	public void addPost(Post p) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalStrut(30));
		panel.add(p);
		// Index 1 places the post right below the heading at index 0, so the newest post appears
		// first.
		add(panel, 1);

		this.validate();
		this.repaint();
	}

	private static Icon iconFor(Node node) {
		if (node.getNodeName().equals("annotations")) {
			// Annotations get one of two icons, chosen by whether their xmi:id contains "Expert".
			if (Statics.valueOf(node, "xmi:id").contains("Expert"))
				return new ImageIcon(Statics.image("32/Expert").getScaledInstance(16, 16, Image.SCALE_SMOOTH));

			return new ImageIcon(Statics.image("32/Annotation").getScaledInstance(16, 16, Image.SCALE_SMOOTH));
		} else
			while (node.getNodeName().equals("subtypes"))	// get primary type
				node = node.getParentNode();

		final String typeName = node.getNodeName();
		if (typeName.equals("actors"))
			return new ImageIcon(Statics.image("32/Actor").getScaledInstance(16, 16, Image.SCALE_SMOOTH));
		if (typeName.equals("objects"))
			return new ImageIcon(Statics.image("32/Object").getScaledInstance(16, 16, Image.SCALE_SMOOTH));
		if (typeName.equals("actions"))
			return new ImageIcon(Statics.image("32/Action").getScaledInstance(16, 16, Image.SCALE_SMOOTH));
		if (typeName.equals("conditions"))
			return new ImageIcon(Statics.image("32/Condition").getScaledInstance(16, 16, Image.SCALE_SMOOTH));
		if (typeName.equals("enums"))
			return new ImageIcon(Statics.image("32/Enum").getScaledInstance(16, 16, Image.SCALE_SMOOTH));
		if (typeName.equals("literals"))
			return new ImageIcon(Statics.image("32/Literal").getScaledInstance(16, 16, Image.SCALE_SMOOTH));
		if (typeName.equals("variables"))
			return new ImageIcon(Statics.image("32/Variable").getScaledInstance(16, 16, Image.SCALE_SMOOTH));
		if (typeName.equals("instances"))
			return new ImageIcon(Statics.image("32/Instance").getScaledInstance(16, 16, Image.SCALE_SMOOTH));
		if (typeName.equals("relations"))
			return new ImageIcon(Statics.image("32/Relation").getScaledInstance(16, 16, Image.SCALE_SMOOTH));
		if (typeName.equals("attributes"))
			return new ImageIcon(Statics.image("32/Attribute").getScaledInstance(16, 16, Image.SCALE_SMOOTH));

		// Unknown node names get no icon; the JLabel then shows only its text.
		return null;
	}


	private class ReplyListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			replyButton.setEnabled(false);
			reply = new JPanel();
			reply.setLayout(new BoxLayout(reply, BoxLayout.X_AXIS));
			reply.add(Box.createHorizontalStrut(30));
			reply.add(new Reply(CommentThread.this));
			// The reply row is placed at index 1, directly below the heading, like new posts.
			add(reply, 1);
			CommentThread.this.validate();
		}
	}
}
