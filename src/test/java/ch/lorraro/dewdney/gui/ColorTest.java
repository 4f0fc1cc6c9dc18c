/*
 * Checks that ImageConverter turns the model's hit grid into an image with empty cells black and
 * hit cells coloured by the chosen mode. It also checks that every ColorModeImpl turns the top
 * value red while giving a different middle colour.
 */
package ch.lorraro.dewdney.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import ch.lorraro.dewdney.Model;
import ch.lorraro.dewdney.gui.special.ImageConverter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ColorTest {

	@Test
	public void converterColorsHitCellsOnly() {
		Model model = new Model();
		ImageConverter converter = new ImageConverter(model);
		// Before any grid is set, the converter returns its shared EMPTY image rather than a new
		// one.
		assertSame(ImageConverter.EMPTY, converter.convertImage());

		// array[1][0] = 5 is column 1, grid row 0; the other three cells are empty.
		model.setArray(new int[][] {{0, 0}, {5, 0}});
		model.setH(2);
		model.setW(2);
		model.setMax(5);
		// At 100 percent the colour scale is read from all the values.
		model.setMaxPercentile(100);
		BufferedImage image = converter.convertImage();
		// grid row 0 is the image's bottom row
		assertEquals(Color.BLACK.getRGB(), image.getRGB(0, 1));
		assertEquals(Color.BLACK.getRGB(), image.getRGB(1, 0));
		Color color = ColorModeImpl.NORMAL.computeColor(5, model.getMaxPercentileValue(), model.getColorOffset());
		assertEquals(color.getRGB(), image.getRGB(1, 1));

		// a percentile in the lowest bucket still gives a scale above 0
		model.setArray(new int[][] {{1, 1}, {1, 200}});
		model.setMax(200);
		model.setMaxPercentile(50);
		converter.convertImage();
		assertEquals(2, model.getMaxPercentileValue());
	}

	@Test
	public void modesShareTopAndSpreadMiddle() {
		Set<Integer> middles = new HashSet<>();
		for (ColorModeImpl mode : ColorModeImpl.values()) {
			// At offset 1/6, every mode maps the full scale to pure red.
			assertEquals(mode.getName(), Color.RED, mode.computeColor(1000000, 1000000, 1 / 6f));
			middles.add(mode.computeColor(500000, 1000000, 1 / 6f).getRGB());
		}
		// Seven distinct middle colours mean the modes differ below the top of the scale.
		assertEquals(7, middles.size());
	}
}
