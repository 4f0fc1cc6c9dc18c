/*
 * Scroll pane whose view can be dragged with the mouse to pan. Listeners go on the view itself, so
 * press and drag positions are in view coordinates, which shift as the pane scrolls.
 */
package ch.lorraro.dewdney.gui.special;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;

public class NavigatingScrollPane extends JScrollPane {
	
	private MouseAdapter mouseAdapter = new MyMouseAdapter();
	
	public NavigatingScrollPane(Component view) {
		super(view);
		
		view.addMouseListener(mouseAdapter);
		view.addMouseMotionListener(mouseAdapter);
	}
	
	private class MyMouseAdapter extends MouseAdapter {
		
		private int pressX, pressY;
		
		@Override
        public void mousePressed(MouseEvent e) {
			pressX = e.getX();
			pressY = e.getY();
        }
		
		@Override
        public void mouseDragged(MouseEvent e) {
			int newX = e.getX();
			int newY = e.getY();
			int diffx = newX - pressX;
			int diffy = newY - pressY;
			// Dragging right by 10 pixels lowers the scroll value by 10, so the content follows
			// the pointer.
			NavigatingScrollPane.this.getHorizontalScrollBar().setValue(NavigatingScrollPane.this.getHorizontalScrollBar().getValue() - diffx);
			NavigatingScrollPane.this.getVerticalScrollBar().setValue(NavigatingScrollPane.this.getVerticalScrollBar().getValue() - diffy);
			// newX - diffx equals the old press point, so the anchor stays on the content point
			// first grabbed; later events already include the scroll.
			pressX = newX - diffx;
			pressY = newY - diffy;
        }
	}
}
