package ch.lorraro.dewdney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.lorraro.dewdney.gui.View;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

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
		new Controller(model, view);
	}

	@After
	public void tearDown() {
		model.setState(State.STOPPED);
		Generator.CHUNK = 1000 * 1000;
		Generator.MAX_DOTS = Long.MAX_VALUE;
	}

	@Test
	public void runGrowsGridUntilStopped() throws Exception {
		model.setState(State.RUNNING);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return model.getReady() >= 2 * Generator.CHUNK && model.getW() > 1 && model.getH() > 1;
			}
		});
		model.setState(State.STOPPED);
		long ready = awaitStill();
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
		final long ready = awaitStill();
		long max = model.getMax();
		int nonzero = model.getNonzero();
		long time = model.getAdditionalTime();
		assertTrue(time > 0);

		model.setState(State.RESUMING);
		assertEquals(State.RUNNING, model.getState());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return model.getReady() > ready;
			}
		});
		assertTrue(model.getMax() >= max);
		assertTrue(model.getNonzero() >= nonzero);
		assertEquals(time, model.getAdditionalTime());
		assertTrue(model.getStartTimestamp() != 0);
	}

	@Test
	public void startPointFieldsStartTheRun() throws Exception {
		List<JTextField> fields = find(view, JTextField.class);
		fields.get(4).setText("0.5");
		fields.get(5).setText("-0.25");
		assertEquals(0.5, model.getStartX(), 0);
		assertEquals(-0.25, model.getStartY(), 0);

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
		assertEquals(0.32 - 0.5, model.getLastY(), 1e-12);
	}

	/** The components of a type below the container, in the order they were added. */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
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
	static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	/** Waits until the computed points stop changing, and returns them. */
	private long awaitStill() throws Exception {
		final long[] last = {-1};
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				long before = last[0];
				Thread.sleep(200);
				last[0] = model.getReady();
				return before == last[0];
			}
		});
		return last[0];
	}
}
