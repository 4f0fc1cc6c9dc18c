/*
 * Checks that Generator, writing into a shared Model, fills the model's hit grid with exactly the
 * points of the orbit x' = y - sign(x)·sqrt(|x|), y' = 0.32 - x that starts at (0, 0). It also
 * checks that the grid's bounds, maximum and nonzero count agree, and that generation honours the
 * MAX_DOTS and MAX_NONZERO caps. The caps and CHUNK are static fields shared with other test
 * classes, so each test lowers them and tearDown puts the defaults back. setup() runs before every
 * generate().
 */
package ch.lorraro.dewdney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GeneratorTest {
	private Model model = new Model();
	private Generator generator = new Generator(model);

	@Before
	public void setUp() {
		// The caps test lets the nonzero count overshoot by less than one CHUNK, so a small chunk
		// keeps that margin tight.
		Generator.CHUNK = 10;
		generator.setup();
	}

	@After
	public void tearDown() {
		// These are statics, and WindowTest also sets CHUNK and MAX_DOTS, so leaving the lowered
		// values would change other tests.
		Generator.CHUNK = 1000 * 1000;
		Generator.MAX_DOTS = Long.MAX_VALUE;
		Generator.MAX_NONZERO = Long.MAX_VALUE;
	}

	@Test
	public void gridHoldsEveryPointInItsCell() {
		// a second run starts from an empty grid; the first one hits its corner cell [0][0]
		Generator.MAX_DOTS = 30;
		generator.generate();
		generator.setup();

		// No setup() runs between this call and generate(), so the grid starts from the empty one
		// left by the second setup().
		Generator.MAX_DOTS = 100000;
		generator.generate();
		assertEquals(100000, model.getReady());
		assertGridHoldsOrbit(100000);
	}

	@Test(timeout = 10000)
	public void pauseAndResumeRunOneWorker() throws Exception {
		Generator.MAX_DOTS = 100000;
		generator.start();
		generator.pause();
		generator.resume();
		while (model.getReady() < Generator.MAX_DOTS) {
			Thread.sleep(1);
		}
		generator.stop();

		int points = 0;
		for (int[] column : model.getArray()) {
			for (int count : column) {
				points += count;
			}
		}
		// Summing the cells gives how many points were drawn; a second worker or a restarted orbit
		// would leave counts that replaying one orbit from (0, 0) cannot match.
		assertGridHoldsOrbit(points);
	}

	/** Compares the grid with the first points of the same orbit (a = 0.32, b = 1, c = 0). */
	private void assertGridHoldsOrbit(int points) {
		// counted by cell at 50 pixels per unit
		Map<List<Long>, Integer> hits = new HashMap<>();
		double x = 0, y = 0;
		for (int n = 0; n < points; n++) {
			// x1 is kept apart because the new y needs the old x; starting from (0, 0), the first
			// point is (0, 0.32) and the second is (0.32, 0.32).
			double x1 = y - Math.signum(x) * Math.sqrt(Math.abs(x));
			y = 0.32 - x;
			x = x1;
			// Rounding at 50 per unit puts the first point in cell (0, 16) and the second in (16,
			// 16).
			List<Long> cell = Arrays.asList(Math.round(x * 50), Math.round(y * 50));
			hits.put(cell, hits.containsKey(cell) ? hits.get(cell) + 1 : 1);
		}

		int[][] array = model.getArray();
		assertTrue(model.getxMin() < 0 && model.getyMin() < 0 && model.getxMax() > 0 && model.getyMax() > 0);
		// Width spans both ends inclusively, so xMin = -3 and xMax = 4 give 8 columns.
		assertEquals(model.getxMax() - model.getxMin() + 1, model.getW());
		assertEquals(model.getyMax() - model.getyMin() + 1, model.getH());
		assertEquals(model.getW(), array.length);
		assertEquals(model.getH(), array[0].length);
		int max = 0, nonzero = 0;
		for (int i = 0; i < array.length; i++) {
			for (int j = 0; j < array[i].length; j++) {
				// Array index i holds the cell at i + xMin, so index 0 is the left edge of the
				// bounds.
				Integer expected = hits.get(Arrays.asList((long) i + model.getxMin(), (long) j + model.getyMin()));
				assertEquals(expected == null ? 0 : expected, array[i][j]);
				max = Math.max(max, array[i][j]);
				nonzero += array[i][j] > 0 ? 1 : 0;
			}
		}
		// Every orbit cell must be hit, so the number of distinct cells equals the nonzero cells,
		// and the model's own counters must agree.
		assertEquals(hits.size(), nonzero);
		assertEquals(model.getNonzero(), nonzero);
		assertEquals(model.getMax(), max);
	}

	@Test
	public void generateStopsAtCaps() {
		Generator.MAX_NONZERO = 50;
		generator.generate();
		// The cap can be passed by up to one chunk, which is consistent with the count being
		// checked only between chunks.
		assertTrue(model.getNonzero() >= 50 && model.getNonzero() < 50 + Generator.CHUNK);

		Generator.MAX_NONZERO = Long.MAX_VALUE;
		// The dot cap is relative to where the last run stopped, and the assert needs it to be met
		// exactly, not by whole chunks.
		Generator.MAX_DOTS = model.getReady() + 30;
		generator.generate();
		assertEquals(Generator.MAX_DOTS, model.getReady());
	}
}
