package ch.lorraro.dewdney.gui;

import java.awt.Color;

/**
 * Maps a cell value to a color, given the maximum value and a hue offset for the low end of the
 * scale.
 */
public interface ColorMode {
	String getName();
	
	// TODO value should be float so sqaure root and exponentiation make sense
	Color computeColor(long value, long max, float offset);
}
