/*
 * Holds one comment attached to a parent id, which may be a node or another comment, and writes it
 * out as a "comment" element. The setters only change editable comments, and they report each
 * change to the comment manager, which records it for uploading.
 */
package org.gardetro.web.comment;

import org.gardetro.web.WebInterface;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * POJO to represent a comment entry.
 */
public class Comment {
	private String parentId;
	private String head;
	private String body;
	private final boolean editable;

	public final String id;
	public final String author;

	public Comment(String parentId, String id, String author, String head, String body, boolean editable) {
		this.parentId = parentId;
		this.id = id;
		this.author = author;
		this.head = head;
		this.body = body;
		this.editable = editable;
	}

	public Comment(String parentId, String author, String head, String body) {
		this.parentId = parentId;
		// A new id joins the author, the creation time in milliseconds and the head's hash with
		// dots, e.g. author "u1" gives "u1.<millis>.<hash>".
		this.id = author + "." + System.currentTimeMillis() + "." + head.hashCode();
		this.author = author;
		this.head = head;
		this.body = body;
		this.editable = true;
	}

	@Override
	public String toString() {
		return head;
	}

	@Override
	public boolean equals(Object o) {
		// Equality goes by id alone, so a list's contains and remove treat an edited comment with
		// the same id as the same comment.
		return (o instanceof Comment) ?
			id.equals(((Comment)o).id) : false;
	}

	public String getParentId() {
		return parentId;
	}

	public String getHead() {
		return head;
	}

	public String getBody() {
		return body;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setHead(String s) {
		if (editable) {
			head = s;
			WebInterface.getInstance().commentManager.commentChanged(this);
		}
	}

	public void setBody(String s) {
		if (editable) {
			body = s;
			WebInterface.getInstance().commentManager.commentChanged(this);
		}
	}

	public Element toDocumentElement(Document doc) {
		Element elem = doc.createElement("comment");

		elem.setAttribute("id", id);
		elem.setAttribute("parent", parentId);
		elem.setAttribute("author", author);
		elem.setAttribute("head", head);
		elem.setAttribute("body", body);

		return elem;
	}
}
