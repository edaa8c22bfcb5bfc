/*
 * A right-click menu tied to one shape, whose items open the shape's node in the tree panel, open
 * its comment file or toggle its selection. Item labels are refreshed from the shape's current
 * state each time the menu is shown.
 */
package org.gardetro.web.ccddiagram.shape;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.gardetro.web.Statics;
import org.gardetro.web.WebInterface;
import org.gardetro.web.ccddiagram.CCDDiagram;
import org.gardetro.web.ccddiagram.DiagramPopupMenu;
import org.gardetro.web.filebrowser.FileBrowser;

public class ShapePopupMenu extends DiagramPopupMenu {
	private static final long serialVersionUID = 1l;

	private final WebInterface webInterface = WebInterface.getInstance();

	private final CCDDiagram diagram;
	private final Shape shape;

    public ShapePopupMenu(CCDDiagram diagram, Shape parentShape) {
    	super(diagram, false);

        this.diagram = diagram;
        shape = parentShape;

        // These items are created by the parent menu, so the super call must run before listeners
        // can be attached here.
        treeItem.addActionListener( new TreeItemListener() );
        commentItem.addActionListener( new CommentItemListener() );
        selectItem.addActionListener(new SelectItemListener());
	}

    private class TreeItemListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            webInterface.treePanel.openNode(shape.getNodeId());
        }
    }

    private class CommentItemListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The comment file is located by a URI built from the shape's node.
            webInterface.openFile(Statics.makeCommentURI(shape.getNode()), FileBrowser.FileType.COMMENT, shape.getNodeId(), shape.getNode());
        }
    }

    private class SelectItemListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Toggles selection on the shape this menu was built for; selection decides solidity
            // under LAZY and STRICT, so the diagram refilters after it, as on a click.
            shape.setSelected(!shape.isSelected());
            diagram.updateFilter();
        }
    }

    @Override
    public void show(Component comp, int x, int y) {
        // Selection can also change through left clicks on the shape, so the label is rebuilt on
        // every show rather than once in the constructor.
        selectItem.setText(shape.isSelected() ? Statics.loc("diaDeselect") : Statics.loc("diaSelect"));
        commentItem.setText(Statics.loc("diaComments") + " [" + webInterface.commentManager.getNumberOfComments(shape.getNodeId()) + "]");
    	super.show(comp, x, y);
    }
}
