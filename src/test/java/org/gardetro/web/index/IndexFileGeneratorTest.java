/*
 * Builds a temporary folder with a copy of the test model's library.ccd and two text files at
 * different depths under docs, writes its index twice, then starts the web interface on that
 * folder. It checks the file browser's tree and its lists of files by type against that folder.
 */
package org.gardetro.web.index;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.gardetro.web.Statics;
import org.gardetro.web.TestModel;
import org.gardetro.web.WebInterface;
import org.gardetro.web.filebrowser.FileBrowser;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

class IndexFileGeneratorTest {

	@Test
	void indexListsFoldersAndFilesForTheFileBrowser() throws Exception {
		File model = new File(URI.create(TestModel.copy()));
		Path dir = Files.createTempDirectory("generated");
		Files.copy(new File(model, "library.ccd").toPath(), dir.resolve("library.ccd"));
		Files.createDirectories(dir.resolve("docs/deeper"));
		Files.writeString(dir.resolve("docs/spec.txt"), "Spec");
		Files.writeString(dir.resolve("docs/deeper/notes.txt"), "Notes");
		IndexFileGenerator.writeIndexFile(dir.toFile());
		// A second run leaves the index it wrote out of the list.
		IndexFileGenerator.writeIndexFile(dir.toFile());

		// start gets the folder's own URI, so wi.path is that folder and the tree takes the
		// folder's last path element as its name.
		WebInterface wi = TestModel.start(dir.toUri().toString(), "alice", "file");
		Node root = (Node) wi.fileBrowser.getTree().getModel().getRoot();
		assertEquals(dir.getFileName().toString(), wi.fileBrowser.getTreeName());
		assertEquals(2, root.getChildNodes().getLength());
		assertEquals("docs", Statics.valueOf(root.getFirstChild(), "name"));
		// Text files are expected in path order, so docs/deeper/notes.txt, found two levels down,
		// comes before docs/spec.txt.
		assertEquals(List.of(URI.create(wi.path + "docs/deeper/notes.txt"), URI.create(wi.path + "docs/spec.txt")),
				wi.fileBrowser.getFilesOfType(FileBrowser.FileType.TXT));
		assertEquals(List.of(URI.create(wi.path + "library.ccd")),
				wi.fileBrowser.getFilesOfType(FileBrowser.FileType.TREE));
	}
}
