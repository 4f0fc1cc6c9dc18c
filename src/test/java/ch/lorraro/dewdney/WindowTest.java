/*
 * Builds the real window headless, joining model, view and controller the way Main does, and
 * drives its fields, buttons, combo, slider and mouse events. It checks the effects on the Model
 * and on painted pixels or drawn strings. Components are found by type in the order they were
 * added, so indexes such as fields.get(4) depend on the order in which the view adds them. Runs
 * start and stop only through model.setState, and the await helper polls the model from the test
 * thread. tearDown stops any worker and restores the Generator statics for the other tests.
 */
package ch.lorraro.dewdney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.lorraro.dewdney.gui.CmpHistogram;
import ch.lorraro.dewdney.gui.CmpOverlay;
import ch.lorraro.dewdney.gui.ColorModeImpl;
import ch.lorraro.dewdney.gui.PnlGraph;
import ch.lorraro.dewdney.gui.View;
import ch.lorraro.dewdney.gui.special.ImageSaver;
import ch.lorraro.dewdney.gui.special.NavigatingScrollPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.DebugGraphics;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The window's jobs, headless, with model, view and controller joined as Main joins them.
 */
public class WindowTest {
	private Model model;
	private View view;

	@Before
	public void setUp() {
		model = new Model();
		view = new View(model);
		// The controller is not kept; it only has to exist for view changes to reach the model and
		// for state changes to drive generation.
		new Controller(model, view);
	}

	@After
	public void tearDown() {
		// Stopping here ends any worker a test started, so it cannot keep writing into a later
		// test's model.
		model.setState(State.STOPPED);
		Generator.CHUNK = 1000 * 1000;
		Generator.MAX_DOTS = Long.MAX_VALUE;
	}

	@Test
	public void windowHoldsGraphAndPanels() {
		assertEquals(1, find(view, PnlGraph.class).size());
		List<String> titles = new ArrayList<>();
		// find walks in add order, so the titles come out in the order the panels appear.
		for (JPanel p : find(view, JPanel.class)) {
			if (p.getBorder() instanceof TitledBorder) {
				titles.add(((TitledBorder) p.getBorder()).getTitle());
			}
		}
		assertEquals("[Formula, Parameters, Coordinate System, Progress, Color Model, Color Histogram]", titles.toString());
		// button throws an AssertionError when no button has that text, so these calls assert that
		// the buttons exist.
		button("Start");
		button("Pause");
		button("Save");
	}

	@Test
	public void parameterFieldsAndRandFeedModel() {
		List<JTextField> fields = find(view, JTextField.class);
		// Fields 0 to 3 are a, b, c and pixels per unit; the model updates on setText alone, with
		// no Enter or focus change.
		fields.get(0).setText("0.7");
		fields.get(1).setText("-1.5");
		fields.get(2).setText("0.25");
		fields.get(3).setText("40");
		assertEquals(0.7, model.getValueA(), 0);
		assertEquals(-1.5, model.getValueB(), 0);
		assertEquals(0.25, model.getValueC(), 0);
		assertEquals(40, model.getResolution());
		// a number that is only begun keeps the last value
		fields.get(0).setText("-");
		fields.get(3).setText("-");
		assertEquals(0.7, model.getValueA(), 0);
		assertEquals(40, model.getResolution());
		// Unlike the half-typed "-", an empty field counts as zero.
		fields.get(1).setText("");
		assertEquals(0, model.getValueB(), 0);

		button("Rand").doClick();
		double[] values = {model.getValueA(), model.getValueB(), model.getValueC()};
		// Each random parameter is within ±1.9 and has one decimal place: v·10 must be a whole
		// number to within 1e-4.
		for (int i = 0; i < 3; i++) {
			double v = Double.parseDouble(fields.get(i).getText());
			assertEquals(v, values[i], 0);
			assertTrue(Math.abs(v) <= 1.9);
			assertEquals(Math.round(v * 10), v * 10, 1e-4);
		}
		// Rand also puts pixels per unit back to 10.
		assertEquals("10", fields.get(3).getText());
		assertEquals(10, model.getResolution());
	}

	@Test
	public void runGrowsGridUntilStopped() throws Exception {
		// Setting RUNNING on the model alone is enough to start generation; no button is pressed.
		model.setState(State.RUNNING);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The run must pass two chunks and grow the grid beyond one cell in each
				// direction.
				return model.getReady() >= 2 * Generator.CHUNK && model.getW() > 1 && model.getH() > 1;
			}
		});
		model.setState(State.STOPPED);
		// stopping waits for the worker, so the count is final here
		long ready = model.getReady();
		// If a worker were still running, 300 ms would be long enough for it to add points.
		Thread.sleep(300);
		assertEquals(ready, model.getReady());
	}

	@Test
	public void resumeCarriesOnFromPause() throws Exception {
		model.setState(State.RUNNING);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return model.getReady() >= 3 * Generator.CHUNK;
			}
		});
		model.setState(State.PAUSED);
		final long ready = model.getReady();
		long max = model.getMax();
		int nonzero = model.getNonzero();
		// Elapsed time is kept across the pause, so it is already above zero here.
		long time = model.getAdditionalTime();
		assertTrue(time > 0);

		model.setState(State.RESUMING);
		// RESUMING does not last; the model reads RUNNING as soon as the call returns.
		assertEquals(State.RUNNING, model.getState());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return model.getReady() > ready;
			}
		});
		// Resuming keeps the grid rather than clearing it, so the maximum and nonzero count can
		// only grow.
		assertTrue(model.getMax() >= max);
		assertTrue(model.getNonzero() >= nonzero);
		// The saved time is not added to again by resuming; the new stretch is timed from the
		// start timestamp.
		assertEquals(time, model.getAdditionalTime());
		assertTrue(model.getStartTimestamp() != 0);
	}

	@Test
	public void startPointFieldsStartTheRun() throws Exception {
		List<JTextField> fields = find(view, JTextField.class);
		// Fields 4 and 5 are the start point, after the four parameter fields.
		fields.get(4).setText("0.5");
		fields.get(5).setText("-0.25");
		assertEquals(0.5, model.getStartX(), 0);
		assertEquals(-0.25, model.getStartY(), 0);

		// With one dot in a chunk of one, the last point is the first iterate from the start
		// point.
		Generator.CHUNK = 1;
		Generator.MAX_DOTS = 1;
		button("Start").doClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return model.getReady() == 1;
			}
		});
		// x1 = y0 - sign(x0) * sqrt(|b * x0 - c|), y1 = a - x0 with a = 0.32, b = 1, c = 0
		assertEquals(-0.25 - Math.sqrt(0.5), model.getLastX(), 1e-12);
		// 0.32 - 0.5 = -0.18, and x is -0.25 - 0.7071… ≈ -0.9571.
		assertEquals(0.32 - 0.5, model.getLastY(), 1e-12);
	}

	@Test
	public void colorComboRedrawsPicture() throws Exception {
		fillGrid();
		JComboBox<?> combo = find(view, JComboBox.class).get(0);
		// The combo index maps straight onto ColorModeImpl.values().
		combo.setSelectedIndex(5);
		assertSame(ColorModeImpl.values()[5], model.getColorMode());
		// Waits for work the selection queued on the event thread before painting directly.
		flush();
		PnlGraph graph = find(view, PnlGraph.class).get(0);
		// 100 × 2 gives one pixel per cell, so pixel (10, 1) is cell (10, 0) with 11 hits; grid
		// row 0 is drawn at the bottom.
		graph.setSize(100, 2);
		BufferedImage image = new BufferedImage(100, 2, BufferedImage.TYPE_INT_RGB);
		graph.paintComponent(image.getGraphics());
		Color color = ColorModeImpl.values()[5].computeColor(11, model.getMaxPercentileValue(), model.getColorOffset());
		assertEquals(color.getRGB(), image.getRGB(10, 1));

		// A wheel rotation of -1 steps the selection back by one, from mode 5 to mode 4.
		combo.dispatchEvent(new MouseWheelEvent(combo, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
		assertSame(ColorModeImpl.values()[4], model.getColorMode());
	}

	@Test
	public void percentileSliderSetsColorScale() throws Exception {
		fillGrid();
		// The first slider is the colour percentile, and the model and the label both follow it.
		find(view, JSlider.class).get(0).setValue(50);
		assertEquals(50, model.getMaxPercentile());
		assertTrue(labels().contains("Color Percentile (50%):"));
		flush();
		// half of the values 1 .. 100 lie below 51
		assertEquals(51, model.getMaxPercentileValue());

		CmpHistogram histogram = find(view, CmpHistogram.class).get(0);
		histogram.setSize(101, 40);
		BufferedImage image = new BufferedImage(101, 40, BufferedImage.TYPE_INT_RGB);
		histogram.paintComponent(image.getGraphics());
		// the color bar reaches its top color at column 52
		assertEquals(Color.RED.getRGB(), image.getRGB(60, 39));
		assertFalse(Color.RED.getRGB() == image.getRGB(40, 39));
	}

	@Test
	public void overlayReadsCellUnderPointer() {
		fillGrid();
		// Pixel column 10 is cell -50 + 10 = -40, which reads -0.8 at the default 50 pixels per
		// unit.
		model.setxMin(-50);
		PnlGraph graph = find(view, PnlGraph.class).get(0);
		graph.setSize(100, 2);
		CmpOverlay overlay = find(view, CmpOverlay.class).get(0);

		graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_MOVED, 0, 0, 10, 1, 0, false));
		assertEquals("[x = -0.8, y = 0.0, value = 11]", strings(overlay).toString());
		// Pixel row 5 is below the 2-row grid, so no cell is read and the value shows as 0.
		graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_MOVED, 0, 0, 10, 5, 0, false));
		assertEquals("value = 0", strings(overlay).get(2));
		// When the pointer leaves, the overlay draws nothing.
		graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_EXITED, 0, 0, 10, 5, 0, false));
		assertTrue(strings(overlay).isEmpty());
	}

	@Test
	public void draggingScrollsWithPointer() {
		model.setArray(new int[500][500]);
		model.setH(500);
		model.setMax(1);
		model.setW(500);
		PnlGraph graph = find(view, PnlGraph.class).get(0);
		// refresh makes the graph take the 500 × 500 grid size, so there is something to scroll.
		graph.refresh();
		NavigatingScrollPane scr = find(view, NavigatingScrollPane.class).get(0);
		// Headless, no frame lays out the pane, so the size and layout are set by hand before
		// scrolling.
		scr.setSize(200, 200);
		scr.doLayout();
		scr.getViewport().doLayout();

		// Dragging from (100, 100) to (60, 70) moves the pointer 40 left and 30 up, and the view
		// scrolls by that much in the opposite direction, so the picture follows the pointer.
		graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false, MouseEvent.BUTTON1));
		graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_DRAGGED, 0, 0, 60, 70, 1, false, MouseEvent.BUTTON1));
		assertEquals(40, scr.getHorizontalScrollBar().getValue());
		assertEquals(30, scr.getVerticalScrollBar().getValue());
	}

	@Test
	public void saveWritesGridAsPng() throws Exception {
		fillGrid();
		// The saved PNG has one pixel per cell, so pixel (10, 1) is the cell with 11 hits and must
		// not be black.
		File file = File.createTempFile("hopalong", ".png");
		file.deleteOnExit();
		new ImageSaver().save(model, file);
		BufferedImage image = ImageIO.read(file);
		assertEquals(100, image.getWidth());
		assertEquals(2, image.getHeight());
		assertFalse(Color.BLACK.getRGB() == image.getRGB(10, 1));
	}

	@Test
	public void coordinateLabelsWarnAboveTenMillionPixels() {
		// At 100 pixels per unit, xMin = -300 reads as -3.0.
		model.setxMin(-300);
		model.setH(3000);
		model.setResolution(100);
		model.setW(4000);
		List<String> labels = labels();
		assertTrue(labels.contains("-3.0"));
		// 4000 × 3000 = 12,000,000 pixels, which is above ten million, so the warning label
		// appears.
		assertTrue(labels.contains("pixels = 12000000"));
		// labels() and find list the labels in the same order, so the text index finds the
		// matching JLabel.
		JLabel warning = find(view, JLabel.class).get(labels.indexOf("Reduce \"Pixels per unit\""));
		assertEquals(Color.RED, warning.getForeground());

		// 3333 × 3000 = 9,999,000 is below ten million, so the warning goes away.
		model.setW(3333);
		assertFalse(labels().contains("Reduce \"Pixels per unit\""));
	}

	/** A 100 x 2 grid: cell (i, 0) holds i + 1 hits, row 1 is empty. */
	private void fillGrid() {
		int[][] array = new int[100][2];
		for (int i = 0; i < 100; i++) {
			array[i][0] = i + 1;
		}
		model.setArray(array);
		model.setH(2);
		model.setMax(100);
		model.setW(100);
	}

	/** Waits until the event thread has run what was queued. */
	private void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	private List<String> labels() {
		List<String> texts = new ArrayList<>();
		for (JLabel l : find(view, JLabel.class)) {
			texts.add(l.getText());
		}
		return texts;
	}

	/** The strings the overlay draws. */
	private List<String> strings(CmpOverlay overlay) {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The log stream is static, so every DebugGraphics in the process writes to this buffer
		// until it is set again.
		DebugGraphics.setLogStream(new PrintStream(log));
		DebugGraphics g = new DebugGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
		// LOG_OPTION writes one line per drawing call, including each drawString with its text in
		// quotes.
		g.setDebugOptions(DebugGraphics.LOG_OPTION);
		overlay.paintComponent(g);
		List<String> strings = new ArrayList<>();
		for (String line : log.toString().split("\n")) {
			if (line.contains("Drawing string: \"")) {
				// Keeps just the text between the quotes of "Drawing string: "…" at".
				strings.add(line.replaceAll(".*Drawing string: \"(.*)\" at.*", "$1"));
			}
		}
		return strings;
	}

	/** The components of a type below the container, in the order they were added. */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			// Searches depth first, so a match comes before the matches among its own children.
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	private AbstractButton button(String text) {
		for (AbstractButton b : find(view, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError(text);
	}

	/** Polls until the condition holds, failing after 20 s. */
	private static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}
}
