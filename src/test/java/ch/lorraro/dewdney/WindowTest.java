package ch.lorraro.dewdney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.lorraro.dewdney.gui.View;

import java.util.concurrent.Callable;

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
