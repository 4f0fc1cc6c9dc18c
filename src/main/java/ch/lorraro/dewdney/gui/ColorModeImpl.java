/*
 * Colour scales that turn a cell count into a fully saturated, fully bright hue. Each mode maps
 * value against max through its own curve to a fraction that is near 0 for low counts and near 1
 * at max. The hue is then offset + (1 - offset) times that fraction.
 */
package ch.lorraro.dewdney.gui;

import java.awt.Color;

public enum ColorModeImpl implements ColorMode {
	LOG_TWICE("Logarithmize Twice") {
		public Color computeColor(long value, long max, float offset) {
			return new Color(Color.HSBtoRGB(
					offset + ((1f - offset) * (float) (Math.log(Math.log(value) + 1) / Math.log(Math.log(max + 1) + 1))), 1f, 1f));
		}
	},

	LOG("Logarithmize") {
		public Color computeColor(long value, long max, float offset) {
			return new Color(Color.HSBtoRGB(
					offset + ((1f - offset) * (float) (Math.log(value) / Math.log(max + 1))), 1f, 1f));
		}
	},

	SQAURE_ROOT("Square Root") {
		public Color computeColor(long value, long max, float offset) {
			return new Color(Color.HSBtoRGB(
					offset + ((1f - offset) * (float) (Math.sqrt(value) / Math.sqrt(max))), 1f, 1f));
		}
	},

	NORMAL("Normal") {
		public Color computeColor(long value, long max, float offset) {
			// For example, offset 1/6, value 50 and max 100 give hue 1/6 + 5/6 * 0.5 = 7/12.
			return new Color(Color.HSBtoRGB(
					offset + ((1f - offset) * (float) (((double)value) / max)), 1f, 1f));
		}
	},

	/**
	 * Higher powers keep most counts near the offset hue, so only counts close to max reach far
	 * hues.
	 */
	SQUARED("Squared") {
		public Color computeColor(long value, long max, float offset) {
			return new Color(Color.HSBtoRGB(
					offset + ((1f - offset) * (float) (Math.pow(value, 2) / Math.pow(max, 2))), 1f, 1f));
		}
	},

	CUBED("Cubed") {
		public Color computeColor(long value, long max, float offset) {
			return new Color(Color.HSBtoRGB(
					offset + ((1f - offset) * (float) (Math.pow(value, 3) / Math.pow(max, 3))), 1f, 1f));
		}
	},

	POWER_5("Power 5") {
		public Color computeColor(long value, long max, float offset) {
			return new Color(Color.HSBtoRGB(
					offset + ((1f - offset) * (float) (Math.pow(value, 5) / Math.pow(max, 5))), 1f, 1f));
		}
	};

	private String name;
	
	private ColorModeImpl(String name) {
		this.name = name;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public String toString() {
		return getName();
	}
}
