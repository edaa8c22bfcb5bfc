/*
 * Places an annotation on a PDF page. The id and type come from the parent element, while the page
 * and corner coordinates are read from this element.
 */
package org.gardetro.web.annotation;

import java.awt.Rectangle;

import org.gardetro.web.Statics;
import org.w3c.dom.Node;

public class PdfAnnotation extends Annotation {

    public final int page;
    public final Rectangle rectangle;

    public PdfAnnotation(Node node) {
        super(node.getParentNode());
        // Page attributes count from one, so "3" becomes index 2.
        this.page = Integer.parseInt(Statics.valueOf(node, "page")) - 1;
        // The area spans the corners x1, y1 and x2, y2, in either order.
        this.rectangle = new Rectangle(
                Integer.parseInt(Statics.valueOf(node, "x1")),
                Integer.parseInt(Statics.valueOf(node, "y1")), 0, 0);
        // For example, corners 50,80 and 10,20 give x=10, y=20, width 40, height 60.
        this.rectangle.add(
                Integer.parseInt(Statics.valueOf(node, "x2")),
                Integer.parseInt(Statics.valueOf(node, "y2")));
    }
}
