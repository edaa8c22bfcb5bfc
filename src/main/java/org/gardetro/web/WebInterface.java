/*
 * Starts the CCD web interface window from command-line style arguments and builds one shared
 * WebInterface that owns the document, comment, file browser, properties, tool bar, tab and tree
 * components. The constructor registers the instance, sets the locale and look and feel, creates
 * the components and starts a Loader thread. Until that thread finishes, the panel shows only a
 * progress bar. The Loader loads index.xml and the comments, initializes the file browser and
 * tree, then builds nested split panes and swaps them into the panel on the event thread. Full
 * view later swaps the outer split pane for the selected tab's component and back.
 */
package org.gardetro.web;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.gardetro.web.ccdtree.TreePanel;
import org.gardetro.web.comment.CommentManager;
import org.gardetro.web.error.ErrorStream;
import org.gardetro.web.filebrowser.FileBrowser;
import org.gardetro.web.index.IndexFileGenerator;
import org.gardetro.web.propertiesviewer.PropertiesViewer;
import org.gardetro.web.tabpane.TabPane;

public final class WebInterface {

	/**
	 * With no arguments, this offers to run the index file generator instead of opening the
	 * interface.
	 */
	public static void main(String[] args) {
		if (args.length > 0)
			WebInterface.start(args);
		else {
			String message = "You have not started the CCD Web Interface with any\n"
					+ "arguments. Please see the implementation\n"
					+ "documentation (implement.pdf) for more information.\n\n"
					+ "You can now start the generator for the index.xml.\n"
					+ "Do you wish to do so?\n";
			final String[] options = { "Yes, start generator.", "No, close this." };
			int response = JOptionPane.showOptionDialog(null, message,
					"CCD Web Interface", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
					options, options[1]);
			// YES_OPTION is the first option; closing the dialog returns CLOSED_OPTION and does
			// nothing.
			if (response == JOptionPane.YES_OPTION)
				IndexFileGenerator.generateIndexFile();
		}
	}

	/**
	 * Matches each argument by a case-insensitive prefix and keeps the text after its first '=';
	 * for example "Lang = de" sets slot 4 to "de". The slots are path, user, url, comments and
	 * language, and a later match overwrites an earlier one. Unknown arguments only print a
	 * warning. Language defaults to an empty string and the other slots to null.
	 */
	public static void start(String[] args) {
		String[] a = new String[] { null, null, null, null, "" };
		for (String s : args) {
			// Spaces around the argument and its first '=' are removed before the prefix match, so
			// "path = x" gives "x" and "user=Ann Lee" keeps its space. Without '=' the whole
			// argument is kept, since indexOf returns -1.
			s = s.trim().replaceFirst(" *= *", "=");
			String t = s.toLowerCase();
			if (t.startsWith("path"))
				a[0] = s.substring(s.indexOf('=') + 1);
			else if (t.startsWith("user"))
				a[1] = s.substring(s.indexOf('=') + 1);
			else if (t.startsWith("url"))
				a[2] = s.substring(s.indexOf('=') + 1);
			else if (t.startsWith("com"))
				a[3] = s.substring(s.indexOf('=') + 1);
			else if (t.startsWith("lang"))
				a[4] = s.substring(s.indexOf('=') + 1);
			else
				System.err.println("Invalid argument: " + s);
		}
		final JFrame frm = new JFrame();
		frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frm.setIconImage(Statics.icon("gardetro").getImage());
		frm.setSize(992, 558);
		frm.setLocationRelativeTo(null);
		// The constructor has already set the panel to the progress view, so getPanel is read
		// after it returns; the frame is shown later on the event thread.
		WebInterface wi = new WebInterface(a[0], a[1], a[2], a[3], a[4], frm,
				false);
		frm.setContentPane(wi.getPanel());
		frm.setTitle(Statics.loc("load"));
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				frm.setVisible(true);
				System.out.println("FRM visible");
			}
		});
	}

	/**
	 * Set by each constructor call, so the most recently built WebInterface is the one returned;
	 * ToolBar reads it while being built.
	 */
	private static WebInterface instance;

	public static WebInterface getInstance() {
		return instance;
	}

	public final String path;// path to treeversion directory
	public final String user;// username of the user using this webinterface
	public final URL url;// url to access this directory via the web
	public final DocumentManager documentManager; // document manager of index-file and other xml files
	public final CommentManager commentManager; // manager of comments
	public final FileBrowser fileBrowser; // filebrowser to manage tree in file system
	public final PropertiesViewer propertiesViewer; // table viewer for file properties
	public final ToolBar toolBar; // tool bar for all buttons
	public final TabPane tabPane; // tab pane for documents and images
	public final TreePanel treePanel; // panel for tree view
	private JPanel panel; // main panel
	private JSplitPane outerSplit; // file tree and everything right of it
	private JSplitPane treeSplit; // tree and tab
	private JSplitPane verticalSplit; // tree and tab above properties

	private boolean fullView = false;
	/**
	 * These hold the tab index and the component moved out of the tab pane while full view is on.
	 */
	private int selected;
	private Component component;

	/**
	 * Does nothing when the mode is unchanged. Entering full view saves the tab components, then
	 * adds the selected tab's component straight to the panel, which in Swing removes it from the
	 * tab pane. Leaving full view puts it back at its old index before restoring the tab
	 * components and reselecting it. The tool bar stays at the top in both modes.
	 */
	public void setFullView(boolean fullView) {
		if (this .fullView != fullView) {
			panel.remove(outerSplit);
			this.fullView = fullView;
			toolBar.setFullView(fullView);
			if (fullView) {
				tabPane.saveTabComponents();
				selected = tabPane.getSelectedIndex();
				component = tabPane.getSelectedComponent();
				panel.add(component, BorderLayout.CENTER);
			} else {
				tabPane.add(component, selected);
				tabPane.restoreTabComponents();
				panel.add(outerSplit, BorderLayout.CENTER);
				tabPane.setSelectedIndex(selected);
			}
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					panel.validate();
					panel.repaint();
				}
			});
		}
	}

	public void toggleFullView() {
		setFullView(!fullView);
	}

	public WebInterface(
			String path, String user, String url, String comments,
			String lang, final JFrame frm, boolean isApplet) {
		ErrorStream errorStream = null; // streams errors to screen
		// Outside an applet, System.err is replaced by an ErrorStream that wraps the old stream;
		// its texts are set only after the locale is initialized.
		if (!isApplet) {
			errorStream = new ErrorStream(System.err);
			System.setErr(errorStream);
		}
		// This must come before the ToolBar is created, since the ToolBar constructor reads the
		// instance.
		instance = this;
		System.out.println("CCD WebInterface");
		System.out.println("PTH " + path);
		path = fixPath(path);
		System.out.println("USR " + user);
		System.out.println("COM " + comments);
		System.out.println("URL " + url);
		Statics.initLocale(lang, path);
		if (!isApplet)
			errorStream.setMessage(Statics.loc("errorTitle"),
					Statics.loc("errorMessage"), Statics.loc("errorButton"));
		// Set before any component is created so that they all use the cross-platform look; a
		// failure is only printed.
		try {
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		this .path = path;
		this .user = user;
		// A missing URL and a malformed URL both leave url null.
		this .url = (url != null) ? getURL(url) : null;
		documentManager = new DocumentManager();
		commentManager = new CommentManager(comments);
		fileBrowser = new FileBrowser();
		propertiesViewer = new PropertiesViewer();
		// isApplet is passed as showCounter, so only an applet bar starts with a "0" counter
		// label.
		toolBar = new ToolBar(isApplet);
		treePanel = new TreePanel();
		tabPane = new TabPane();
		tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		// Loading runs on its own thread so the frame can show the progress bar in the meantime.
		new Loader(frm).start();
	}

	private URL getURL(String string) {
		try {
			return new URL(string);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * Trims the path, drops a trailing "index.xml" (9 characters), ensures a trailing slash and
	 * escapes spaces, as URIs need. For example, " /data/my tree/index.xml" becomes
	 * "/data/my%20tree/". The original object is returned when nothing changed.
	 */
	private String fixPath(String path) {
		if (path == null)
			return null;
		String p = path.trim();
		if (p.toLowerCase().endsWith("index.xml"))
			p = p.substring(0, p.length() - 9);
		if (!p.endsWith("/"))
			p += "/";
		p = p.replace(" ", "%20");
		if (!p.equals(path)) {// inform about auto fix
			System.out.println("Fixed Path: " + p);
			return p;
		} else
			return path;
	}

	public Container getPanel() {
		return panel;
	}

	public TreePanel getTreePanel() {
		return treePanel;
	}

	/**
	 * The constructor replaces the panel with a progress view and runs inside the WebInterface
	 * constructor before start. run then does the slow loading off the event thread and passes
	 * every Swing change to invokeLater.
	 */
	private class Loader extends Thread {

		private final JFrame frame;
		private final JProgressBar bar;

		private Loader(JFrame frame) {
			this .frame = frame;
			// The maximum is 7, and each updateBar call adds one step.
			bar = new JProgressBar(0, 7);
			bar.setString(Statics.loc("load"));
			bar.setStringPainted(true);
			bar.setMaximumSize(new Dimension(500, 20));
			JPanel pan = new JPanel();
			pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
			pan.add(Box.createVerticalGlue());
			pan.add(bar);
			pan.add(Box.createVerticalGlue());
			panel = pan;
		}

		@Override
		public void run() {
			updateBar(path);
			Exception e =
					documentManager.loadDocument(path, "index.xml");
			// A load failure replaces the progress view with the red stack trace and stops, so
			// none of the later steps run and the split panes are not built.
			if (e != null) {
				final JTextArea area =
						new JTextArea(Statics.loc("loadError") +
								Statics.createStackTrace(e));
				area.setEditable(false);
				area.setForeground(Color.RED);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// frame can be null, so the title is changed only when a frame was given.
						if (frame != null)
							frame.setTitle("Fatal error.");
						panel.removeAll();
						panel.add(new JScrollPane(area));
						panel.validate();
						panel.repaint();
					}
				});
				return;
			}

			updateBar(Statics.loc("loadComment"));
			commentManager.loadComments();

			updateBar(Statics.loc("loadFile"));
			fileBrowser.initialize();

			updateBar(Statics.loc("loadTree"));
			treePanel.initialize();

			updateBar(Statics.loc("loadLayout"));
			ToolTipManager.sharedInstance().setInitialDelay(100);
			// The tree panel sits right of the tabs and verticalSplit puts the properties table
			// below both. A resize weight of 0.9 gives 90% of extra space to the upper or left
			// side, while outerSplit's 0.0 gives all extra space to the right side so the file
			// tree keeps its width.
			treeSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					tabPane, treePanel);
			treeSplit.setOneTouchExpandable(true);
			treeSplit.setResizeWeight(0.9);
			verticalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
					treeSplit, new JScrollPane(propertiesViewer));
			verticalSplit.setOneTouchExpandable(true);
			verticalSplit.setResizeWeight(0.9);
			verticalSplit.setDividerLocation(450);
			outerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					new JScrollPane(fileBrowser.getTree()), verticalSplit);
			outerSplit.setOneTouchExpandable(true);
			outerSplit.setResizeWeight(0.0);

			updateBar(Statics.loc("loadDone"));

			if (frame != null)
				frame.setTitle(Statics.loc("title") + fileBrowser.getTreeName());
			// The final layout goes in on the event thread after all loading steps have finished,
			// with the tool bar on top.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					panel.removeAll();
					panel.setLayout(new BorderLayout());
					panel.add(toolBar, BorderLayout.PAGE_START);
					panel.add(outerSplit, BorderLayout.CENTER);
					panel.validate();
					panel.repaint();
				}
			});
		}

		private void updateBar(final String s) {
			// The bar is shown, so it changes on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					bar.setValue(bar.getValue() + 1);
					bar.setString(s);
				}
			});
		}
	}

	/**
	 * Shows a wait cursor while the tab pane opens the file. The finally block restores the
	 * default cursor even when opening throws, and the tab pane's result is returned as is.
	 */
	public Object openFile(URI docURI, FileBrowser.FileType fileType, String fileTitle,
			Object... parameters) {
		System.out.println("OPN " + fileType + " " + docURI);
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			return tabPane.openFile(
					docURI, fileType, fileTitle, parameters);
		} finally {
			panel.setCursor(Cursor.getDefaultCursor());
		}
	}
}
