package org.gardetro.web;

import java.awt.Component;
import java.awt.Point;

import org.gardetro.web.comment.Post;

/**
 * The interfaces that the views, the diagram parts and the comment thread share.
 */
public final class Interfaces {

	private Interfaces() {
	}

	/**
	 * A view whose tools the tool bar shows while its tab is selected.
	 */
	public interface ToolComponent {
		Component[] getTools();
	}

	/**
	 * A diagram part that is drawn differently while the mouse is over it.
	 */
	public interface Hover {
		void setHover(boolean value);
	}

	/**
	 * A diagram part that a connector may end on: a shape or another connector.
	 */
	public interface Connectable {
		String getId();

		int getScaleCenterX();

		int getScaleCenterY();

		Point getScaleCenterPoint();

		int getScaleWidth();

		int getScaleHeight();

		int getCenterX();

		int getCenterY();

		Point getCenterPoint();

		int getOriginalWidth();

		int getOriginalHeight();

		boolean isSolid();

		void setConnected(boolean value);

		boolean isSelected();
	}

	/**
	 * Something a comment can answer: an element's thread or a post.
	 */
	public interface Replyable {
		String getId();

		void removeReply();

		void addPost(Post post);
	}
}
