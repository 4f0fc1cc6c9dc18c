/*
 * Paints a colour bar along the bottom and a histogram of cell counts above it. Each pixel column
 * of the bar gets the colour for its position, capped at the column that matches
 * maxPercentileValue relative to max. The histogram puts every nonzero cell into one bin per pixel
 * column by count/max and scales the bars so the fullest bin reaches the top.
 */
package ch.lorraro.dewdney.gui;

import ch.lorraro.dewdney.Model;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class CmpHistogram extends JComponent {
	public static final int COLORBAR_HEIGHT = 20;
	private Model model;

	public CmpHistogram(Model model) {
		this.model = model;
	}

	@Override
	public void paintComponent(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		
		g.clearRect(0, 0, w, h);

		ColorMode colorMode = model.getColorMode(); // TODO can be converted to field
		float colorOffset = model.getColorOffset();
		
		long maxPercentileValue = model.getMaxPercentileValue();
		long max = model.getMax();
		
		// For example, width 200, maxPercentileValue 49 and max 99 give mpv 100, so columns 100 to
		// 199 share the top colour.
		int mpv = (int) (((maxPercentileValue + 1) * w) / (max + 1)); // +1 prevents division by zero
		for(int i = 0; i < w; i ++) {
			Color c = colorMode.computeColor(i < mpv ? i : mpv, mpv, colorOffset);
			g.setColor(c);
			g.drawLine(i, h - COLORBAR_HEIGHT, i, h);
		}

		g.setColor(Color.BLACK);
		g.drawString("max", w - 23, h - 6);
		
		paintHistogram(g);
	}
	
	private void paintHistogram(Graphics g) {
		long max = model.getMax();
		
		if (max == 0) {
			return;
		}
		
		int w = getWidth();
		int h = getHeight();
		
		int gridW = model.getW();
		int gridH = model.getH();
		int[][] array = model.getArray();
		
		int hist[] = new int[w];
		
		for(int i = 0; i < gridW; i ++) {
			for(int j = 0; j < gridH; j ++) {
				long val = array[i][j];
				// Counts at max would index w, so they go into the last bin.
				if (val >= max) {
					hist[w - 1] ++;
				}
				else
				if (val > 0) {
					// TODO take into account color offset
					hist[(int) (val * w / max)] ++;
				}
			}
		}
		
		// Starting at 1 keeps the divisor below nonzero.
		int mode = 1;
		for(int i = 0; i < w; i ++) {
			if (mode < hist[i]) {
				mode = hist[i];
			}
		}
		
		g.setColor(Color.BLACK);
		for(int i = 0; i < w; i ++) {
			g.drawLine(i, h - COLORBAR_HEIGHT - (hist[i] * (h - COLORBAR_HEIGHT) / mode), i, h - COLORBAR_HEIGHT);
		}
	}

	public void refresh() {
		repaint(0, 0, getWidth(), getHeight());
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(0, 40);
	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(-1, 80);
	}
}
