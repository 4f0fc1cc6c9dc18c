/*
 * Standalone program that computes, for each grid point (a, b), how many steps a hopalong-style
 * map started at the origin takes to leave a radius of 100. The counts are shown in a window
 * through PnlGraph with logarithmic coloring. start fills the array row by row, printing progress,
 * then builds a Model and a frame around a PnlGraph. The panel's own paintComponent is a separate
 * direct rendering of the same array.
 */
package ch.lorraro.dewdney.imageprod;

import ch.lorraro.dewdney.Model;
import ch.lorraro.dewdney.gui.ColorModeImpl;
import ch.lorraro.dewdney.gui.PnlGraph;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class HopalongAsMandelbrot extends JPanel {
	
	public static final int MAX_ITERATION = 1000 * 1000 * 100;
	/**
	 * Squared, so the escape radius is 100.
	 */
	public static final double MAX_DISTANCE_SQUARED = 10000;
	
	private int w = 1000;
	private int h = 1000;
	private int[][] array = new int[w][h];
	
	
	public void start() {
		int max = 0;
		long t0 = System.nanoTime();
		for (int i = 1; i < w; i++) {
			for (int j = 1; j < h; j++) {
				// Indices 1 to 999 map to -49.9 to 49.9 in steps of 0.1; index 500 gives 0. Row
				// and column 0 stay 0.
				double a = i * 0.1 - 50;
				double b = j * 0.1 - 50;
				array[i][j] = countIterations(a, b);
				if (max < array[i][j]) max = array[i][j];
			}
			System.out.println("i = " + i + ", elapsed time: " + (System.nanoTime() - t0) / 1e6f + " ms, max: " + max);
			System.out.println(Arrays.toString(array[i]));
			
		}
		
		
		Model model = new Model();
		model.setColorMode(ColorModeImpl.LOG);
		model.setW(w);
		model.setH(h);
		model.setArray(array);
		// The max sets the scale for the converter's percentile buckets.
		model.setMax(max);
		
		PnlGraph pnl = new PnlGraph(model);
		pnl.refresh();
		
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(pnl);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		
	}
	
	@Override
    public void paintComponent(Graphics g) {
		g.clearRect(0, 0, w, h);
		
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				if (array[i][j] == MAX_ITERATION) g.setColor(Color.BLACK);
				else {
					// Counts are scaled by 10000 and capped at 1 for the red channel: a count of
					// 5000 gives half red over full blue.
					float value = 1.0f * array[i][j] / (float)(MAX_DISTANCE_SQUARED);
					value = Math.min(1f, value);
					g.setColor(new Color(value, 0, 1f));
				}
				g.drawLine(i, j, i, j);
			}
		}
	}

	private int countIterations(double a, double b) {
		double c = 1, x = 0, y = 0;
		
		for (int i = 0; i < MAX_ITERATION; i++) {
			// With c fixed at 1: x' = y - sign(x) * sqrt|b x - c| and y' = a - x.
			double nx = y - Math.signum(x) * Math.sqrt(Math.abs(x * b - c));
			double ny = a - x;
			if (nx * nx + ny * ny > MAX_DISTANCE_SQUARED) return i;
			x = nx;
			y = ny;
		}
		// A point still inside after MAX_ITERATION steps gets 0, the same as one that escapes on
		// the first step.
		return 0;
	}
	
	public static void main(String[] args) {
		new HopalongAsMandelbrot().start();
	}

}
