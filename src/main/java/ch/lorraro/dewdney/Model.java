/*
 * Holds the state shared by the generator, controller and views: the count grid and its bounds,
 * the map parameters and start point, resolution, colour settings, mouse position, run state and
 * timing. It extends java.util.Observable, and observers are called on the thread of whichever
 * setter notifies. Some setters notify, a few of them passing REFRESH_REQUIRED, while most values
 * the generator writes each chunk are stored without notifying. setStartX, setStartY and setValueA
 * notify only when the value changes.
 */
package ch.lorraro.dewdney;

import ch.lorraro.dewdney.gui.ColorMode;
import ch.lorraro.dewdney.gui.ColorModeImpl;

import java.util.Observable;

// TODO Observer is deprecated
public class Model extends Observable {
	// array
	private int w, h;
	/**
	 * Hit counts indexed [x][y]; w and h hold its size and must be kept in step with it.
	 */
	private int array[][];
	private long ready;
	private long max;
	/**
	 * maxPercentileValue is the count the histogram uses as the top of its colour bar.
	 */
	private int maxPercentile;
	private long maxPercentileValue;
	private int nonzero;
	
	// computation
	private double a, b, c;
	private double startX, startY;
	private double lastX, lastY;

	// view
	private int xMin, xMax;
	/**
	 * Grid bounds in cell units for both axes: cell i maps to map coordinate (i + xMin) /
	 * resolution, and xMin and yMin start at 0 and only decrease as the grid grows.
	 */
	private int yMin, yMax;
	private int resolution;

	// color
	private ColorMode colorMode;
	private float colorOffset;

	// event handling
	public static enum EVENTS {REFRESH_REQUIRED}

	// mouse cursor
	private int mouseX = -1, mouseY = -1;
	
	private State state = State.STOPPED;
	
	// statistics
	private long startTimestamp;
	/**
	 * startTimestamp is 0 while no run segment is open.
	 */
	private long additionalTime;

	public Model() {
		// 1x1 array
		w = h = 1;
		// A 1x1 grid, so readers never see an empty array.
		array = new int[w][h];
		
		a = 0.32; b = 1.0; c = 0.0;
		startX = 0.0; startY = 0.0;
		
		ready = 0L;
		resolution = 50;
		
		colorMode = ColorModeImpl.NORMAL;
		// Hue at which the colour scales start; 1/6 is yellow on the HSB hue circle.
		colorOffset = 1/6f;
		
		maxPercentile = 99; // TODO make it a field in configuration screen
	}

	/**
	 * Clears progress and shrinks the grid back to one cell at the origin. It leaves the
	 * parameters, start point, nonzero and timing untouched.
	 */
	public void erase() {
		lastX = 0.0; lastY = 0.0;

		ready = 0L;
		max = 0L;
		
		xMin = xMax = 0;
		yMin = yMax = 0;
		w = h = 1;
		array = new int[w][h];
	}
	
	/**
	 * setChanged is needed, otherwise Observable.notifyObservers calls no observer.
	 */
	private void fireNotification() {
		setChanged();
		notifyObservers();
	}

	private void fireNotification(Object arg) {
		setChanged();
		notifyObservers(arg);
	}

	public long getAdditionalTime() {
		return additionalTime;
	}

	public int[][] getArray() {
		return array;
	}

	public ColorMode getColorMode() {
		return colorMode;
	}

	public float getColorOffset() {
		return colorOffset;
	}


	public int getH() {
		return h;
	}

	public double getLastX() {
		return lastX;
	}

	public double getLastY() {
		return lastY;
	}

	public long getMax() {
		return max;
	}

	public int getMaxPercentile() {
		return maxPercentile;
	}

	public long getMaxPercentileValue() {
		return maxPercentileValue;
	}

	public int getMouseX() {
		return mouseX;
	}

	public int getMouseY() {
		return mouseY;
	}

	public int getNonzero() {
		return nonzero;
	}

	public long getReady() {
		return ready;
	}

	public int getResolution() {
		return resolution;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public double getStartX() {
		return startX;
	}

	public double getStartY() {
		return startY;
	}

	public State getState() {
		return state;
	}

	public double getValueA() {
		return a;
	}

	public double getValueB() {
		return b;
	}

	public double getValueC() {
		return c;
	}

	public int getW() {
		return w;
	}

	public int getxMax() {
		return xMax;
	}

	public int getxMin() {
		return xMin;
	}

	public int getyMax() {
		return yMax;
	}

	public int getyMin() {
		return yMin;
	}

	public void setAdditionalTime(long additionalTime) {
		this.additionalTime = additionalTime;
	}

	public void setArray(int[][] array) {
		this.array = array;
	}

	public void setColorMode(ColorMode mode) {
		this.colorMode = mode;
		fireNotification(EVENTS.REFRESH_REQUIRED);
	}

	public void setColorOffset(float colorOffset) {
		this.colorOffset = colorOffset;
		fireNotification();
	}

	public void setH(int h) {
		this.h = h;
	}

	public void setLastX(double lastX) {
		this.lastX = lastX;
	}

	public void setLastY(double lastY) {
		this.lastY = lastY;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public void setMaxPercentile(int maxPercentile) {
		this.maxPercentile = maxPercentile;
		fireNotification(EVENTS.REFRESH_REQUIRED);
	}
	
	public void setMaxPercentileValue(long maxPercentileValue) {
		this.maxPercentileValue = maxPercentileValue;
	}

	public void setMouseX(int mouseX) {
		this.mouseX = mouseX;
		fireNotification();
	}
	public void setMouseY(int mouseY) {
		this.mouseY = mouseY;
		fireNotification();
	}
	public void setNonzero(int nonzero) {
		this.nonzero = nonzero;
	}

	public void setReady(long ready) {
		this.ready = ready;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
		fireNotification();
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public void setStartX(double startX) {
		if (this.startX != startX) {
			this.startX = startX;
			fireNotification();
		}
	}

	public void setStartY(double startY) {
		if (this.startY != startY) {
			this.startY = startY;
			fireNotification();
		}
	}

	/**
	 * Notifies on every call, even when the state is unchanged.
	 */
	public void setState(State state) {
		if (state == null) {
			throw new NullPointerException();
		}
		this.state = state;

		fireNotification(EVENTS.REFRESH_REQUIRED);
	}

	public void setValueA(double a) {
		if (this.a != a) {
			this.a = a;
			fireNotification();
		}
	}

	public void setValueB(double b) {
		this.b = b;
	}

	public void setValueC(double c) {
		this.c = c;
	}

	public void setW(int w) {
		this.w = w;
		// The only grid-size setter that notifies, so observers run on the generator's thread when
		// the grid grows.
		fireNotification();
	}

	public void setxMax(int xMax) {
		this.xMax = xMax;
	}

	public void setxMin(int xMin) {
		this.xMin = xMin;
	}

	public void setyMax(int yMax) {
		this.yMax = yMax;
	}

	public void setyMin(int yMin) {
		this.yMin = yMin;
	}
}
