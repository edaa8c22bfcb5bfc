/*
 * Keeps the loaded comments in memory, reads them from comments.xml under the interface path, and
 * sends them out according to an upload mode picked from a setting. Without a user name the mode
 * is DISABLED. In CHANGES_ONLY mode, addComment and commentChanged collect new and edited comments
 * in changes, which the Uploader thread drains. EVERYTHING sends the whole list, and TO_FILE
 * writes it back to comments.xml. synchronize merges a fresh read of the file with the comments
 * held, and synchronizeAndUpload runs it before starting the Uploader.
 */
package org.gardetro.web.comment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.gardetro.web.DocumentManager;
import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps track of all Comment elements currently loaded in the WebInterface.
 */
public class CommentManager {
	public static enum Upload {
		EVERYTHING,
		CHANGES_ONLY,
		TO_FILE,
		DISABLED;

		/**
		 * The setting is lowercased and trimmed, then matched by prefix in this order, e.g. " All
		 * comments" gives EVERYTHING, "diff" gives CHANGES_ONLY and "files" gives TO_FILE, while
		 * null or any other text gives DISABLED.
		 */
		public static Upload match(String s) {
			if (s != null) {
				s = s.toLowerCase().trim();
				if (s.startsWith("everything") || s.startsWith("all"))
					return Upload.EVERYTHING;
				if (s.startsWith("changes") || s.startsWith("dif"))
					return Upload.CHANGES_ONLY;
				if (s.startsWith("tofile") || s.startsWith("file"))
					return Upload.TO_FILE;
			}

			return Upload.DISABLED;
		}
	}


	/** All comments loaded. Replaced by synchronize. */
	private List<Comment> comments = new ArrayList<Comment>();
	/** Only the changes applied to comments. */
	private final List<Comment> changes;


	private final WebInterface webInterface;
	private final DocumentManager documentManager;
	private final String path;
	/**
	 * Set while an Uploader runs, so that a second one refuses to start; it is volatile because it
	 * is cleared outside the lock.
	 */
	private volatile boolean isUploading = false;

	public final Upload upload;

	public CommentManager(String commentSetting) {
		webInterface = WebInterface.getInstance();
		documentManager = webInterface.documentManager;
		path = webInterface.path;

		final String user = webInterface.user;
		// uploading needs a user name
		upload = (user == null || user.isEmpty()) ? Upload.DISABLED :
			Upload.match(commentSetting);

		// changes exists only in CHANGES_ONLY mode, and both commentChanged and the Uploader check
		// the mode before they touch it.
		changes = upload == Upload.CHANGES_ONLY ? new ArrayList<Comment>() : null;
	}


	public List<Comment> getComments(String parentId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments)
			if (c.getParentId().equals(parentId))
				list.add(c);

		return list;
	}

	public boolean hasComments(String parentId) {
		for (Comment c : comments)
			if (c.getParentId().equals(parentId))
				return true;

		return false;
	}

	public int getNumberOfComments(String parentId) {
		int sum = 0;
		for (Comment c : comments) {	// count children
			if (c.getParentId().equals(parentId)) {
				sum++;
				// A reply is a comment whose parent is another comment's id, so the count covers
				// the whole subtree: a node with two comments, one of which has a single reply,
				// gives 3.
				sum += getNumberOfComments(c.id);	// count replies recursively
			}
		}

		return sum;
	}

	public synchronized void addComment(Comment comment) {
		comments.add(comment);
		commentChanged(comment);
	}

	public synchronized void commentChanged(Comment comment) {
		// Because equality goes by id, a comment keeps one entry in changes however often it is
		// edited.
		if (upload == Upload.CHANGES_ONLY && !changes.contains(comment))
			changes.add(comment);
	}

	public Comment getComment(String id) {
		for (Comment c : comments)
			if (c.id.equals(id))
				return c;

		return null;
	}

	public static Transformer makeTransformer() throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

		return transformer;
	}

	public void writeComments() throws TransformerException {
		Document doc = makeCommentDocument(comments);
		// Overwrites comments.xml with the full list, at the same path the comments are read from.
		makeTransformer().transform(new DOMSource(doc), new StreamResult(new File(URI.create(path + "comments.xml"))));
	}

	public void uploadComments(List<Comment> comments) throws TransformerException, IOException {
		// The request goes to the interface's URL; because output is enabled, HttpURLConnection
		// sends it as a POST.
		HttpURLConnection conn = (HttpURLConnection) webInterface.url.openConnection();
		try {
			conn.setDoOutput(true);
			// The XML is streamed as the request body.
			conn.connect();
			try (OutputStream out = conn.getOutputStream()) {
				makeTransformer()
					.transform(
						new DOMSource(makeCommentDocument(comments)),
						new StreamResult(out));
			}
			// Reading the response sends the request; an error status throws here.
			conn.getInputStream().close();
		} finally {
			conn.disconnect();
		}
	}

	public void loadComments() {
		comments = getComments();
	}

	private List<Comment> getComments() {
		URI uri = URI.create(path + "comments.xml");
		// The document is removed from the document manager before it is opened, so each call goes
		// back to the file.
		documentManager.removeDocument(uri);

		Document doc = documentManager.openDocument(uri);
		if (doc != null) {
			NodeList nodes = doc.getFirstChild().getChildNodes();
			List<Comment> list = new ArrayList<Comment>(nodes.getLength() + 5);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String parent = Statics.valueOf(node, "parent");
				String id = Statics.valueOf(node, "id");
				String author = Statics.valueOf(node, "author");
				String head = Statics.valueOf(node, "head");
				String body = Statics.valueOf(node, "body");
				// A comment is editable only when its author is the current user; when there is no
				// document, the method returns an empty list.
				Comment comment = new Comment(parent, id, author, head, body, author.equals(webInterface.user));
				list.add(comment);
			}

			return list;
		}

		return new ArrayList<Comment>();
	}

	public void synchronize() {
		List<Comment> newList = getComments();
		// Held comments that are missing from the file are kept, and a held editable comment
		// replaces the loaded copy and moves to the end, while other users' comments take the
		// file's version. E.g. file {a, b} with held {own b, c} gives {a, own b, c}.
		for (Comment c : comments) {
			int pos = getPositionOfComment(c.id, newList);
			if (pos < 0)
				newList.add(c);
			else if (c.isEditable()) {	// own comment overrides the loaded one
				newList.remove(pos);
				newList.add(c);
			}
		}

		comments = newList;
	}

	public boolean isUploadEnabled() {
		return upload != Upload.DISABLED;
	}

	public void synchronizeAndUpload() {
		synchronize();
		// The upload runs on its own thread, so this returns right after the merge.
		new Uploader().start();
	}

	private static int getPositionOfComment(String id, List<Comment> list) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).id.equals(id))
				return i;

		return -1;
	}

	private static Document makeCommentDocument(List<Comment> comments) {
		Document d;
		try {
			d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		}

		Element e = d.createElement("root");
		for (Comment c : comments)
			e.appendChild(c.toDocumentElement(d));

		d.appendChild(e);
		return d;
	}


	/**
	 * A separate thread that uploads the comments or writes them to file,
	 * depending on the upload setting.
	 */
	private class Uploader extends Thread {
		@Override
		public void run() {
			// The check and the set happen together under the lock, so of two uploaders started
			// together only one goes on; the other ends by throwing before the try.
			synchronized (CommentManager.this) {
				if (isUploading)
					throw new IllegalThreadStateException("Sync is already running.");
				isUploading = true;
			}

			try {
				// The upload sends a copy, taken under the lock that adding and changing comments
				// hold, so that they may go on meanwhile.
				List<Comment> sent;
				switch (upload) {
				case EVERYTHING:
					synchronized (CommentManager.this) {
						sent = new ArrayList<Comment>(comments);
					}
					uploadComments(sent);
					break;
				case CHANGES_ONLY:
					// The changes sent are taken out first, so that edits made during the upload
					// are recorded again for the next run. After an exception they are put back.
					synchronized (CommentManager.this) {
						sent = new ArrayList<Comment>(changes);
						changes.clear();
					}
					try {
						uploadComments(sent);
					} catch (Exception e) {
						for (Comment c : sent)
							commentChanged(c);
						throw e;
					}
					break;
				case TO_FILE:
					writeComments();
					break;
				case DISABLED:
					throw new IllegalArgumentException("Sync is disabled.");
				default:
					isUploading = true;
					synchronize();
					uploadComments(comments);
				}
			} catch (Exception e) {
				// A failure is only printed; isUploading is cleared so that a later sync can run.
				e.printStackTrace();
				isUploading = false;
				return;
			}

			JOptionPane.showMessageDialog(
				webInterface.getPanel(),
				"Successfully uploaded comments.",
				"Upload",
				JOptionPane.INFORMATION_MESSAGE);

			isUploading = false;
		}
	}
}
