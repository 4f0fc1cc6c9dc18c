/*
 * Paints the map coordinates under the mouse and the count of that grid cell, and repaints on
 * every model notification.
 */
package ch.lorraro.dewdney.gui;

import ch.lorraro.dewdney.Model;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;

public class CmpOverlay extends JComponent {
	private Model model;

	public CmpOverlay(Model model) {
		this.model = model;
		model.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				repaint();
			}
		});
	}

	@Override
	public void paintComponent(Graphics g) {
		int mouseX = model.getMouseX();
		int mouseY = model.getMouseY();

		int w = model.getW();
		int h = model.getH();
		int[][] array = model.getArray();
		
		if (mouseX != Integer.MIN_VALUE && mouseY != Integer.MIN_VALUE) {
			// For example, xMin -50, mouseX 75 and resolution 50 give x = 25 / 50 = 0.5.
			double coordX = ((model.getxMin() + mouseX) * 1f) / model.getResolution();
			// Screen y grows downward while grid y grows upward, so mouseY 0 is row h - 1.
			double coordY = ((model.getyMin() + h - mouseY - 1) * 1f) / model.getResolution();

			g.setColor(Color.WHITE);
			g.drawString("x = " + Math.round(coordX * 1000.0) / 1000.0f, 10, 16);
			g.drawString("y = " + Math.round(coordY * 1000.0) / 1000.0f, 70, 16);

			// Outside the grid there are no hits, so 0 is shown.
			if (array != null && mouseX >= 0 && mouseX < w && mouseY >= 0 && mouseY < h) {
				g.drawString("value = " + model.getArray()[mouseX][h - mouseY - 1], 130, 16);
			}
			else {
				g.drawString("value = 0", 130, 16);
			}
		}
	}
}
