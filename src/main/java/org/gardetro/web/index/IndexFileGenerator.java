/*
 * Writes an XML index of a directory tree. generateIndexFile asks for a directory, and
 * writeIndexFile builds an "index" root carrying that directory's name. addFiles then walks the
 * tree, adding "folder" and "file" elements in sorted order, and the result is written to
 * index.xml with CommentManager's transformer.
 */
package org.gardetro.web.index;

import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.gardetro.web.Statics;
import org.gardetro.web.comment.CommentManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the index.xml of a model directory, which the file browser shows.
 */
public final class IndexFileGenerator {

	private IndexFileGenerator() {
	}

	/**
	 * Lets the user pick a model directory and writes its index; Cancel writes nothing.
	 */
	public static void generateIndexFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(Statics.loc("idxChoose"));
		// If the user cancels or closes the dialog, the method returns here and no file is
		// written.
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			File index = writeIndexFile(chooser.getSelectedFile());
			JOptionPane.showMessageDialog(null, Statics.loc("idxWritten") + index.getPath());
		} catch (Exception e) {
			// Any failure while building or writing the index is shown as a full stack trace in an
			// error dialog.
			JOptionPane.showMessageDialog(null, Statics.createStackTrace(e), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Lists the folders and files under dir, its own index.xml left out, in dir/index.xml.
	 */
	public static File writeIndexFile(File dir) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("index");
		root.setAttribute("name", dir.getName());
		doc.appendChild(root);
		// This is made before the walk so that addFiles can leave out this index.xml; index.xml
		// files in subfolders have other paths and are still listed.
		File index = new File(dir, "index.xml");
		addFiles(doc, root, dir, "", index);
		CommentManager.makeTransformer().transform(new DOMSource(doc), new StreamResult(index));
		return index;
	}

	private static void addFiles(Document doc, Element parent, File dir, String prefix, File index) {
		File[] files = dir.listFiles();
		// File sorts by pathname, so the index comes out in the same order each time.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				Element folder = doc.createElement("folder");
				folder.setAttribute("name", f.getName());
				parent.appendChild(folder);
				// The prefix grows by each folder's name and a slash, so b.xml in folder a gets
				// the path "a/b.xml".
				addFiles(doc, folder, f, prefix + f.getName() + "/", index);
			} else if (!f.equals(index)) {
				Element file = doc.createElement("file");
				file.setAttribute("name", f.getName());
				file.setAttribute("path", prefix + f.getName());
				parent.appendChild(file);
			}
		}
	}
}
