/*
 * Print stream that passes each print(String) to the wrapped output and also to an error window,
 * which time-stamps the text and pops up.
 */
package org.gardetro.web.error;

import java.io.OutputStream;
import java.io.PrintStream;

public class ErrorStream extends PrintStream {	
	
	private final ErrorViewer viewer;

	public ErrorStream(OutputStream out) {
		super(out);
		viewer = new ErrorViewer();
	}
	
	public void setMessage(String title, String message, String button) {
		viewer.setMessage(title, message, button);
	}
	
	@Override public void print(String s) {
		super.print(s);
		viewer.appendLine(s);
	}

	@Override public void println(String s) {
		super.println(s);
	}

}
