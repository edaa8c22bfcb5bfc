/*
 * Checks the command window's "strict" command. With no diagram open, the status label shows the
 * cmdNoDiagram text. With the library diagram open, only the shapes of the named nodes end up
 * solid.
 */
package org.gardetro.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.gardetro.web.Statics;
import org.gardetro.web.TestModel;
import org.gardetro.web.WebInterface;
import org.gardetro.web.ccddiagram.DiagramScrollPane;
import org.gardetro.web.ccddiagram.shape.Shape;
import org.gardetro.web.filebrowser.FileBrowser;
import org.junit.jupiter.api.Test;

class CommandWindowTest {

	@Test
	void commandSelectsTheShapesAndFiltersTheDiagram() throws Exception {
		WebInterface wi = TestModel.start("alice", "file");
		CommandTest[] window = new CommandTest[1];
		// The window is built and driven on the event thread; the one-element array carries it out
		// of the lambdas.
		SwingUtilities.invokeAndWait(() -> window[0] = new CommandTest());
		SwingUtilities.invokeAndWait(() -> window[0].issue("strict _a1"));
		assertEquals(Statics.loc("cmdNoDiagram"), window[0].status.getText());

		DiagramScrollPane pane = (DiagramScrollPane) wi.openFile(FileBrowser.makeValidURI(wi.path
				+ "library.ccd_diagram"), FileBrowser.FileType.DIAGRAM, "library.ccd_diagram");
		// Leading and repeated spaces between the ids must not produce empty or wrong node ids.
		SwingUtilities.invokeAndWait(() -> window[0].issue(" strict _a1   _o2"));
		Map<String, Boolean> solid = new HashMap<>();
		for (Component c : pane.getDiagram().getComponents())
			if (c instanceof Shape)
				solid.put(((Shape) c).getNodeId(), ((Shape) c).isSolid());
		// Keys are node ids, not shape ids: _a1 and _o2 were named, while _o1 and _a2 were left
		// out.
		assertEquals(Map.of("_a1", true, "_o2", true, "_o1", false, "_a2", false), solid);
		window[0].dispose();
	}
}
