package org.gardetro.web.texteditor;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.gardetro.web.annotation.Annotation;
import org.gardetro.web.annotation.TxtAnnotation;
import org.gardetro.web.filebrowser.FileBrowser;
import org.gardetro.web.html.BasicViewer;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextEditor extends BasicViewer {
	private static final long serialVersionUID = 1L;

	private final WebInterface webInterface;
	private final Map<Annotation.Type, Boolean> map;
	private List<TxtAnnotation> annotations = new ArrayList<>();
	
	
	public TextEditor(final URI uri, final Map<Annotation.Type,Boolean> map) {
		super(uri, "text/plain", true);
		webInterface = WebInterface.getInstance();
		this.map = map;
		setFont( new Font("Courier New", Font.PLAIN, 14) );

		// Keeps the path after "documents/", which is 10 characters long. For example,
		// "/x/documents/a.txt" gives "a.txt".
		String file = uri.getPath().substring( uri.getPath().indexOf("documents/") + 10);
		for(final URI u : webInterface.fileBrowser.getFilesOfType(FileBrowser.FileType.TREE)) {
			getAnnotationsFor(file, webInterface.documentManager.openDocument(u).getChildNodes());
		}
		
		// Highlights are added in list order, and the click handler pairs them with enabled
		// annotations by that order. Sorting must therefore happen before highlight().
		Collections.sort(annotations);
		highlight();
		
		addMouseListener( new TextEditorMouseListener() );
	}
	
	private void getAnnotationsFor(final String file, final NodeList nodeList ) {
		for(int i=0; i<nodeList.getLength(); i++) {
			final Node node = nodeList.item(i);
			// Searches the whole tree for Txt annotations whose uri names this file, ignoring
			// case. Annotations that are equal are kept only once, and those that no highlight
			// can mark are left out, since the click handler and the gutter pair each kept
			// annotation with a highlight.
			if(	node.getNodeName().equalsIgnoreCase("annotations") &&
					Statics.valueOf(node,"xmi:type").contains("Txt") &&
					file.equalsIgnoreCase(Statics.valueOf(node,"uri")) ) { 
				TxtAnnotation a = new TxtAnnotation(node);
				if(!annotations.contains(a) && a.start >= 0 && a.end >= a.start)
					annotations.add(a);
			}
			
			if(node.hasChildNodes()) getAnnotationsFor(file, node.getChildNodes());
		}
	}
	
	void highlight() {
        final Highlighter hl = getHighlighter();
        hl.removeAllHighlights();
        for(final TxtAnnotation a : annotations)
        	if(map.get(a.type))
		        try {
					hl.addHighlight(a.start, a.end, new DefaultHighlighter.DefaultHighlightPainter( a.getColor() ));
				} catch (BadLocationException e) {
					// Not reached: the annotations kept all have offsets a highlight can take.
					e.printStackTrace();
				}
	}
	
	public TxtAnnotation getAnnotation(int i) {
		return annotations.get(i);
	}
	
	private class TextEditorMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent event) {
			int pos = getCaretPosition();
			Highlighter.Highlight[] hls = getHighlighter().getHighlights();
			//Highlights exist only for enabled annotation types
			int skip = 0;
			for(int i=0; i<annotations.size(); i++) {
				TxtAnnotation a = annotations.get(i);
				if(map.get(a.type)) {
					Highlighter.Highlight hl = hls[skip++];
					// Both ends are inclusive, and the first matching annotation wins.
					if( pos >= hl.getStartOffset() && pos <= hl.getEndOffset() ) {
						webInterface.setFullView(false);
						webInterface.getTreePanel().openNode(a.id);
						break;
					}
				}
			}
		}
	}
}
