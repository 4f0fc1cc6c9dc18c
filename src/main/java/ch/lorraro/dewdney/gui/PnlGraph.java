/*
 * Shows the model's count array as an image centered in the panel and reports the pointer position
 * to the model in image coordinates. refresh() asks an ImageConverter for a fresh image and keeps
 * it as the buffer, and paintComponent draws that buffer centered. The panel's minimum and
 * preferred sizes follow the buffer, so a refresh that changes the image size triggers a new
 * layout.
 */
package ch.lorraro.dewdney.gui;

import ch.lorraro.dewdney.Model;
import ch.lorraro.dewdney.gui.special.ImageConverter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PnlGraph extends JPanel {
	
	private ImageConverter imageConverter;
	
	private BufferedImage buffer;
	
	
	public PnlGraph(final Model model) {
		
		imageConverter = new ImageConverter(model);
		setBackground(Color.BLACK);
		setPreferredSize(new Dimension(model.getW(), model.getH()));
		
		MouseAdapter mouseAdapter = new MouseAdapter() {
			@Override
            public void mouseMoved(MouseEvent e) {
                // mouse position relative to the centered image
                model.setMouseX(e.getX() - (getWidth() - model.getW()) / 2);
                model.setMouseY(e.getY() - (getHeight() - model.getH()) / 2);
                repaint();
            }

			@Override
            public void mouseExited(MouseEvent e) {
                // Both coordinates become Integer.MIN_VALUE when the pointer leaves the panel.
                model.setMouseX(Integer.MIN_VALUE);
                model.setMouseY(Integer.MIN_VALUE);
                repaint();
            }
		};
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
	}
	
	@Override
    public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// The image is centered with the same offset the mouse handler subtracts: a panel 800 wide
		// with a 600-wide image draws at x = 100. Before the first refresh the buffer is null and
		// only the background is painted.
		if (buffer != null) g.drawImage(buffer, (getWidth() - buffer.getWidth()) / 2, (getHeight() - buffer.getHeight()) / 2, null);
    }
	
	
	public void refresh() {
		buffer = imageConverter.convertImage();
		// The sizes below come from the buffer, so when it no longer matches the panel, revalidate
		// lets the enclosing scroll pane pick up the new size.
		if (buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) revalidate();
    	repaint();
	}

	@Override
    public Dimension getMinimumSize() {
	    // Zero size until refresh has produced a buffer.
	    if (buffer == null) return new Dimension(0, 0);
	    else return new Dimension(buffer.getWidth(), buffer.getHeight());
    }
	
	@Override
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
	
}
