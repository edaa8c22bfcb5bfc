/*
 * Draws a narrow gutter beside the text editor with one icon for each visible highlight, placed at
 * the lines the highlight spans. recalculate re-wraps the editor text at word boundaries for a
 * given width, turns each highlight's offsets into a y position and returns the height the wrapped
 * text needs. paint then pairs those positions with the editor's annotations, skipping the types
 * switched off in the shared map. recalculate has to run again after the text, the width or the
 * enabled types change.
 */
package org.gardetro.web.texteditor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.gardetro.web.annotation.Annotation;
import org.gardetro.web.annotation.TxtAnnotation;

public class SidePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final Map<Annotation.Type, Boolean> map;
	private final TextEditor textEditor;
	private int[] symbols = new int[0];

	
	public SidePanel(final TextEditor textEditor, final Map<Annotation.Type, Boolean> map) {
		this.textEditor = textEditor;
		this.map = map;
		
		// The gutter is fixed at 20 pixels wide and may take any height.
		setMaximumSize(new Dimension(20, Integer.MAX_VALUE));
		setMinimumSize(new Dimension(20, 1));
	}
	
	public int recalculate(final int width) {
		final List<Integer> newlines = new ArrayList<>();
		//Format text (assuming 8 pixels per character)
		final List<Character> chars = format( textEditor.getText().toCharArray(), (width/8), newlines);
		
		//No wrapped lines: use the end of the text as the only break position
		if( newlines.isEmpty() ) newlines.add( chars.size() );
		
		//Find text line for each highlight
		final Highlighter.Highlight[] hls = textEditor.getHighlighter().getHighlights();
		final int[] y = new int[hls.length]; 
		for(int i=0; i<hls.length; i++) {
			final Highlighter.Highlight hl = hls[i];
			y[i] = (int)(16 + 17 * getLinePosition(chars, hl.getStartOffset(), hl.getEndOffset(), newlines));
		}
		
		// The array is swapped on the event thread, where paint reads it.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				//Save symbol positions
				symbols = y;
			}
		});
		
		int l=1;
		// Real and inserted breaks are counted alike, so the height follows the wrapped text at 18
		// pixels per line.
		for(int i=0; i<chars.size(); i++) if(chars.get(i) == '\n') l++;
		return l*18;
	}
	
	private double getLinePosition(final List<Character> chars, int start, int end, List<Integer> newlines) {
		int startBreaks = 0;
		int endBreaks = 0;
		int newlinePos = 0;
		for(int i=0; i<start; i++) {
			// Each inserted break shifts the later offsets in the wrapped list by one, so start
			// moves forward to match; the break positions are ascending, so one index walks them.
			if(newlinePos<newlines.size() && i==newlines.get(newlinePos)) { 
				start++;
				newlinePos++;
			}
			if(chars.get(i)=='\n') startBreaks++;				
		}
		endBreaks=startBreaks;
		for(int i=start; i<end; i++) {
			if(newlinePos<newlines.size() && i==newlines.get(newlinePos)) { 
				end++;
				newlinePos++;
			}
			if(chars.get(i)=='\n') endBreaks++;	
		}
		// The result is the middle of the lines holding start and end, in line units.
		return (startBreaks+endBreaks)/2.0;
	}
	
	private List<Character> format(final char[] array, final int max, final List<Integer> newlines) {
		final List<Character> chars = new ArrayList<Character>( array.length + (array.length/10) );
		int cur = 0;
		int word = 0;
		boolean space = false;
		char c;
		
		for(int i=0; i<array.length; i++) {
			c = array[i];
			if(c == '\n') {
				chars.add('\n');
				cur=0;
				word=0;
			} else if( cur >= max ) {
				// The break goes before the word in progress so that word moves whole to the next
				// line; with max 4, "ab cde" becomes "ab \ncde" and break position 3 is recorded.
				int pos = chars.size() - word;
				chars.add(pos, '\n' );
				newlines.add(pos);
				chars.add(c);
				cur = word;
				word = 0;
			} else {						
				chars.add(c);
				cur++;
				if( space && c!=' ' ){
					word = 1;
					space = false;
				} else if(c==' ') { 
					space = true;
					word++;
				} else {
					word++;
				} 
			}
		}
		
		return chars;
	}

	@Override
	public void paint(Graphics g) {
		g.clearRect(0, 0, getWidth(), getHeight());
		
		// Symbols exist only for the highlighted kinds, so the kinds switched off are skipped, as
		// in the editor's click handler. Until recalculate catches up with a switch, the symbols
		// may outnumber the highlights.
		int n = Math.min(symbols.length, textEditor.getHighlighter().getHighlights().length);
		int skip = 0;
		for(int i=0; i<n; i++) {
			TxtAnnotation a = textEditor.getAnnotation(skip++);
			while(!map.get(a.type)) a = textEditor.getAnnotation(skip++);
			g.drawImage( a.getIcon(), 0, symbols[i]-15, null);
		}
	}
}
