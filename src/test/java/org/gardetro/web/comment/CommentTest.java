/*
 * Tests comment threads and their upload. A thread is opened for a model element through openFile;
 * posts are replied to, added, edited and cancelled. A start without a user disables commenting,
 * and sync writes or uploads the comments. File mode writes comments.xml into the model copy. All
 * and diff modes post to a server: either a separate Java process writing into a temporary
 * directory, or an in-process HttpServer that holds the request open. waitFor closes the upload
 * dialog and joins the uploader thread before the written file is read.
 */
package org.gardetro.web.comment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.gardetro.web.Statics;
import org.gardetro.web.TestModel;
import org.gardetro.web.WebInterface;
import org.gardetro.web.filebrowser.FileBrowser;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpServer;

class CommentTest {

	/** Opens the thread of the element as the tree and shape menus do. */
	private static CommentThread open(WebInterface wi, String id) throws Exception {
		// The comment URI is built from the element's node; the selected tab's scroll pane view is
		// the thread.
		Node node = wi.documentManager.search(id);
		SwingUtilities.invokeAndWait(() -> wi.openFile(Statics.makeCommentURI(node),
				FileBrowser.FileType.COMMENT, id, node));
		return (CommentThread) ((JScrollPane) wi.tabPane.getSelectedComponent()).getViewport().getView();
	}

	private static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first search in component order that also searches matching containers, so a
		// nested reply follows its parent: posts.get(1) lies inside posts.get(0).
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	private static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(b::doClick);
	}

	@Test
	void threadShowsNestedRepliesAndTakesCommentsRepliesAndEdits() throws Exception {
		WebInterface wi = TestModel.start("alice", "file");
		CommentThread thread = open(wi, "_a1");
		List<Post> posts = find(thread, Post.class);
		assertEquals("Who?", posts.get(0).head.getText());
		assertTrue(SwingUtilities.isDescendingFrom(posts.get(1), posts.get(0)));

		// A reply to bob's post, dropped with Cancel.
		click(posts.get(0).button);
		// The reply form opened by bob's post button is the first Reply inside that post.
		Reply reply = find(posts.get(0), Reply.class).get(0);
		click(reply.cancelButton);
		assertTrue(find(thread, Reply.class).isEmpty());

		// A new comment on the element.
		JButton comment = find(thread, JButton.class).get(0);
		// The thread's first button in search order is the one that starts a new comment.
		click(comment);
		Reply form = find(thread, Reply.class).get(0);
		form.head.setText("Opening hours");
		form.body.setText("Who opens on Sunday?");
		click(form.button);
		// _a1 now has 2 comments, and the thread shows 3 posts, counting the nested reply.
		assertEquals(2, wi.commentManager.getComments("_a1").size());
		assertEquals(3, find(thread, Post.class).size());

		// Alice edits her own reply; a cancelled edit goes back to the saved text.
		Post own = posts.get(1);
		// The post's button toggles editing: the first click starts it, the second saves, here
		// under alice.2.2.
		click(own.button);
		own.head.setText("Staff member");
		click(own.button);
		assertEquals("Staff member", wi.commentManager.getComment("alice.2.2").getHead());
		click(own.button);
		own.head.setText("scribble");
		// Cancel puts the saved head back in the field.
		click(own.cancelButton);
		assertEquals("Staff member", own.head.getText());

		// Sync in file mode writes the model directory's comments.xml.
		click((AbstractButton) thread.getTools()[0]);
		// Sync in file mode writes into the model copy's own directory.
		File file = new File(URI.create(wi.path + "comments.xml"));
		String xml = waitFor(file, "Opening hours");
		assertTrue(xml.contains("Staff member"));
	}

	@Test
	void withoutUserCommentingIsOff() throws Exception {
		WebInterface wi = TestModel.start(null, "file");
		CommentThread thread = open(wi, "_a1");
		assertFalse(find(thread, JButton.class).get(0).isEnabled());
		assertFalse(find(thread, Post.class).get(0).button.isEnabled());
		assertFalse(thread.getTools()[0].isEnabled());
	}

	@Test
	void syncUploadsEverythingOrJustTheChangesToTheServer() throws Exception {
		// Separate directories keep the all and diff uploads apart.
		File all = Files.createTempDirectory("server").toFile();
		File diff = Files.createTempDirectory("server").toFile();
		Process server = startServer(all);
		try {
			WebInterface wi = TestModel.start(TestModel.copy(), "alice", "all", url(server));
			click((AbstractButton) open(wi, "_a1").getTools()[0]);
			// "all" uploads every comment, including bob's.
			String xml = waitFor(new File(all, "comments.xml"), "alice.3.3");
			assertTrue(xml.contains("bob.1.1"));
		} finally {
			server.destroy();
		}
		server = startServer(diff);
		try {
			WebInterface wi = TestModel.start(TestModel.copy(), "alice", "diff", url(server));
			// In "diff" mode only the changed alice.3.3 goes up, so bob.1.1 is absent.
			wi.commentManager.getComment("alice.3.3").setHead("Paper and e-books");
			click((AbstractButton) open(wi, "_o1").getTools()[0]);
			String xml = waitFor(new File(diff, "comments.xml"), "Paper and e-books");
			assertFalse(xml.contains("bob.1.1"));
		} finally {
			server.destroy();
		}
	}

	@Test
	void anEditDuringTheUploadGoesWithTheNextOne() throws Exception {
		File body = File.createTempFile("upload", ".xml");
		CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);
		// Port 0 picks a free loopback port; backlog 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", x -> {
			// The handler stores the body, signals its arrival, then blocks up to 10 s until
			// released. This lets the test change the comment while the first upload is still in
			// flight.
			Files.write(body.toPath(), x.getRequestBody().readAllBytes());
			arrived.countDown();
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// A length of -1 sends no response body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
		try {
			WebInterface wi = TestModel.start(TestModel.copy(), "alice", "diff",
					"url=http://127.0.0.1:" + server.getAddress().getPort() + "/");
			Comment own = wi.commentManager.getComment("alice.3.3");
			AbstractButton sync = (AbstractButton) open(wi, "_o1").getTools()[0];
			SwingUtilities.invokeAndWait(() -> own.setHead("Before"));
			click(sync);
			assertTrue(arrived.await(10, TimeUnit.SECONDS));
			SwingUtilities.invokeAndWait(() -> own.setHead("During"));
			release.countDown();
			// The first upload carries "Before"; "During" only reaches the server with the second
			// sync.
			waitFor(body, "Before");
			click(sync);
			waitFor(body, "During");
		} finally {
			server.stop(0);
		}
	}

	@Test
	void synchronizeKeepsOwnEditsOverTheLoadedCopies() throws Exception {
		WebInterface wi = TestModel.start("alice", "file");
		// The own edit is made in memory. The file on disk then gets different text for "Who?" in
		// bob.1.1 and for "Books". synchronize must take bob's change but keep "Mine".
		wi.commentManager.getComment("alice.3.3").setHead("Mine");
		File file = new File(URI.create(wi.path + "comments.xml"));
		Files.writeString(file.toPath(), Files.readString(file.toPath())
				.replace("Who?", "Who exactly?").replace("Books", "Theirs"));
		wi.commentManager.synchronize();
		assertEquals("Mine", wi.commentManager.getComment("alice.3.3").getHead());
		assertEquals("Who exactly?", wi.commentManager.getComment("bob.1.1").getHead());
	}

	/** Starts the comment server stand-in on a free port; its url argument is the process's. */
	private static Process startServer(File dir) throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a free port number for the child process.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		String java = System.getProperty("java.home") + "/bin/java";
		// The JDK's java launcher runs the single source file, with the port and directory as its
		// arguments; stderr is merged into stdout.
		Process p = new ProcessBuilder(java, "stubs/CommentServer.java", "" + port, dir.getPath())
				.redirectErrorStream(true).start();
		// Blocks until the process writes its first line of output.
		new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		return p;
	}

	private static String url(Process server) {
		// Argument 0 is the source file, so argument 1 is the port.
		return "url=http://127.0.0.1:" + server.info().arguments().get()[1] + "/";
	}

	/** Waits for the upload thread's message, closes it, lets the thread end and reads file. */
	private static String waitFor(File file, String text) throws Exception {
		// Polls up to 100 × 100 ms = 10 s for a showing dialog titled "Upload".
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && "Upload".equals(((JDialog) w).getTitle())) {
					SwingUtilities.invokeAndWait(w::dispose);
					// Every thread whose class is named Uploader is joined for up to 5 s, so the
					// file is complete before it is read.
					for (Thread t : Thread.getAllStackTraces().keySet())
						if (t.getClass().getSimpleName().equals("Uploader"))
							t.join(5000);
					String xml = Files.readString(file.toPath());
					assertTrue(xml.contains(text), xml);
					return xml;
				}
			Thread.sleep(100);
		}
		// No upload dialog within 10 s fails the test.
		throw new AssertionError("No upload");
	}
}
