/*
 * Layered pane that gives every child its own bounds whenever it is shown or resized, so all
 * layers fill the same area.
 */
package ch.lorraro.dewdney.gui.special;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLayeredPane;

public class ScalingLayeredPane extends JLayeredPane {
	
	public ScalingLayeredPane() {
		addComponentListener(new ComponentAdapter() {
			
			private void resizeLayers() {
				for (Component c : ScalingLayeredPane.this.getComponents())
					c.setBounds(ScalingLayeredPane.this.getBounds());
				
				// Revalidate lets the resized children lay out again.
				ScalingLayeredPane.this.revalidate();
			}
			
			@Override
            public void componentShown(ComponentEvent e) {
				resizeLayers();
            }
			
			@Override
            public void componentResized(ComponentEvent e) {
				resizeLayers();
            }
		});
	}
}
