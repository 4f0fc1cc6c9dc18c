/*
 * Renders the model's two-dimensional count array into an RGB image. Each nonzero cell is colored
 * by the model's ColorMode against a cap taken at a percentile of the nonzero values, and the cap
 * is written back to the model. The image is reused while the size stays the same, so a returned
 * image is overwritten by the next call.
 */
package ch.lorraro.dewdney.gui.special;

import ch.lorraro.dewdney.Model;
import ch.lorraro.dewdney.gui.ColorMode;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class ImageConverter {
	
	/**
	 * Shared 1x1 image returned when there is nothing to draw.
	 */
	public static final BufferedImage EMPTY = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	
	private Model model;
	
	private BufferedImage buffer;
	
	
	public ImageConverter(Model model) {
	    this.model = model;
    }


	public BufferedImage convertImage() {
		int w = model.getW();
		int h = model.getH();
		if (w == 0 || h == 0) return EMPTY;
		
		int[][] array = model.getArray();
		long max = model.getMax();
		
		if (max == 0) return EMPTY;
		
		// determine the value below which the given percentile of nonzero points lies
		int percent = model.getMaxPercentile();
		long maxToUse = 0;
		{
			int nb = 100;
			int[] buckets = new int[nb];
			long nonzero = 0;
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					int value = array[i][j];
					if (value > 0) {
						// Bucket by fraction of max: with max 1000 a value of 250 lands in bucket
						// 25, and the max itself gives 100, which is clamped to 99.
						int b = (int)(value * 100L / max);
						nonzero++;
						if (b >= nb) b = nb-1;
						buckets[b]++;
					}
				}
			}
			int covered = 0;
			for (int covidx = 0; covidx < nb; covidx++) {
				covered += buckets[covidx];
				// With percent 90 and 1000 nonzero cells the loop stops at the first bucket where
				// the running count reaches 900; if that is bucket 49 with max 1000, the cap is
				// 500.
				if (covered >= nonzero * percent / 100) {
					// the bucket's upper edge, which is at least each value in it
					maxToUse = max * (covidx + 1) / nb;
					break;
				}
			}
			model.setMaxPercentileValue(maxToUse);
		} 
		
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		
		ColorMode colorMode = model.getColorMode();
		
		float colorOffset = model.getColorOffset();
		
		Graphics g = buffer.getGraphics();
		g.clearRect(0, 0, w, h);
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				if (array[i][j] > 0) {
					g.setColor(colorMode.computeColor(array[i][j], maxToUse, colorOffset));
					// Rows are flipped so j = 0 is the bottom line of the image.
					g.drawLine(i, h - j - 1, i, h - j - 1);
				}
			}
		}
		g.dispose();
		return buffer;
	}

}
