/*
 * Keeps one tab per opened URI, with two lists, uris and objects, indexed like the tabs. openFile
 * reuses the tab of a known URI or builds a viewer through makeViewer. For a new URI it appends a
 * tab with a ButtonTabComponent header and records both list entries. Selecting or removing a tab
 * passes the selected tab's object to the web interface's tool bar, so the tools match the visible
 * viewer.
 */
package org.gardetro.web.tabpane;

import java.awt.Component;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.gardetro.web.ccddiagram.DiagramScrollPane;
import org.gardetro.web.ccdtree.CCDTree;
import org.gardetro.web.comment.CommentThread;
import org.gardetro.web.filebrowser.FileBrowser;
import org.gardetro.web.html.BasicViewer;
import org.gardetro.web.pdf.IceWrapper;
import org.gardetro.web.texteditor.TextPanel;
import org.w3c.dom.Node;

// tabs showing the files that are opened
public class TabPane extends JTabbedPane
{
	private static final long serialVersionUID = -2145377836033779624L;
	private WebInterface webInterface;
	/**
	 * Entries are added and removed together with their tabs, so index i in uris, objects and the
	 * tabs always refers to the same file.
	 */
	private List<URI> uris = new ArrayList<URI>();
	private List<Object> objects = new ArrayList<Object>();
	private Component[] savedTabComponents;

	public TabPane()
	{
		webInterface = WebInterface.getInstance();
	}

	// respond to file-open event "open new/existing tab or view"
	public Object openFile(URI uri, FileBrowser.FileType type, String fileName, Object... args)
	{
		// Opening any file leaves full view.
		webInterface.setFullView(false);

		// if not opened yet
		int tabIndex = uris.indexOf(uri);

		if (tabIndex < 0) {
			// create appropriate viewer & tab name for file type
			Tab tab = makeViewer(uri, type, fileName, args);

			addTab(tab.name, tab.component);
			setTabComponentAt(getTabCount() - 1, new ButtonTabComponent(this, tab.name, uri));

			// Before the add, the list size equals the index of the tab just appended, since the
			// lists stay aligned with the tabs.
			tabIndex = uris.size();
			uris.add(uri);
			objects.add(tab.object);
			webInterface.toolBar.setIsFileOpen(true);
		}

		// For a URI that is already open, this selects its tab and returns the object stored when
		// it was first opened; type, fileName and args are not used then.
		setSelectedIndex(tabIndex);

		return objects.get(tabIndex);
	}

	/**
	 * For COMMENT, args[0] must be a Node, and the tab title is a localised prefix plus the thread
	 * title rather than fileName. Where a viewer is wrapped in a JScrollPane or another component,
	 * the Tab keeps the viewer as its object and the wrapper as its component.
	 */
	private Tab makeViewer(URI uri, FileBrowser.FileType type, String fileName, Object... args)
	{
		switch (type) {
			case ACTIONS:
				return new Tab(fileName, new DiagramScrollPane(uri, false));
			case COMMENT:
				CommentThread thread = new CommentThread(fileName, (Node)args[0]);

				return new Tab(Statics.loc("comOn") + thread.getTitle(), thread, new JScrollPane(
					thread));
			case DIAGRAM:
				return new Tab(fileName, new DiagramScrollPane(uri, true));
			case INSTANCES:
				return new Tab(fileName, new DiagramScrollPane(uri, true));
			case TREE:
				CCDTree tree = new CCDTree(uri);

				return new Tab(fileName, tree, new JScrollPane(tree));
			case PDF:
				IceWrapper ice = new IceWrapper(uri);

				return new Tab(fileName, ice, ice.component);
			case TXT:
				return new Tab(fileName, new TextPanel(uri));
			case HTML:
				BasicViewer html = new BasicViewer(uri, "text/html", false);

				return new Tab(fileName, html, new JScrollPane(html));
			default: // unimplemented or not applicable
				return new Tab(fileName, new JLabel(Statics.loc("unimplemented")));
		}
	}

	/**
	 * Captures the tab header components by index. restoreTabComponents needs this to run first,
	 * and puts each one back at the same index.
	 */
	public void saveTabComponents()
	{
		savedTabComponents = new Component[getTabCount()];

		for (int i = 0; i < savedTabComponents.length; i++) {
			savedTabComponents[i] = getTabComponentAt(i);
		}
	}

	public void restoreTabComponents()
	{
		for (int i = 0; i < savedTabComponents.length; i++) {
			setTabComponentAt(i, savedTabComponents[i]);
		}
	}

	public int getIndexOfUri(URI uri)
	{
		return uris.indexOf(uri);
	}

	@Override
	public void setSelectedIndex(int i)
	{
		super.setSelectedIndex(i);

		// In openFile, addTab runs before objects.add, so the index may not have an object yet;
		// the tool update is skipped then.
		if (i < objects.size()) {
			webInterface.toolBar.setTools(objects.get(i));
		}
	}

	@Override
	public void remove(int i)
	{
		System.out.println("CLS " + uris.get(i));
		super.remove(i);
		uris.remove(i);
		objects.remove(i);

		// Closing the last tab marks no file open. Otherwise the tools follow whichever tab is now
		// selected.
		if (getTabCount() < 1) {
			webInterface.toolBar.setIsFileOpen(false);
		} else {
			webInterface.toolBar.setTools(objects.get(getSelectedIndex()));
		}
	}

	public void close(URI uri)
	{
		// URIs that are not open are ignored.
		if (uris.contains(uri)) {
			remove(uris.indexOf(uri));
		}
	}

	public void toggleFullView()
	{
		webInterface.toggleFullView();
	}

	// homogeneous viewer tab data type
	private final class Tab
	{
		private final String name;
		private final Object object;
		private final Component component;

		private Tab(String n, Object o, Component c)
		{
			name = n;
			object = o;
			component = c;
		}

		private Tab(String n, Component c)
		{
			name = n;
			object = c;
			component = c;
		}
	}
}
