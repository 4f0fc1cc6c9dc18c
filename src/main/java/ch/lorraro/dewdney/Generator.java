/*
 * Iterates a two-dimensional map on a background thread and counts how often each point lands in a
 * cell of an integer grid shared through the model, after the point is scaled by the resolution
 * and rounded. setup copies the parameters from the model and takes a fresh grid. generate then
 * runs in chunks and publishes counts, maximum and last point to the model after each chunk. stop
 * and pause clear the running flag and wait for the worker. resume starts a new worker that
 * continues from the saved point without clearing the grid.
 */
package ch.lorraro.dewdney;

public class Generator {
	public static long MAX_DOTS = Long.MAX_VALUE;
	public static long MAX_NONZERO = Long.MAX_VALUE;
	/**
	 * Iterations per chunk; ready advances by a whole chunk even when the inner loop ends early.
	 */
	public static int CHUNK = 1000 * 1000;

	private Model model;

	private int array[][];
	private double a, b, c;
	
	private int resolution;
	private int xMin, yMin;
	
	private double lastX, lastY;

	/**
	 * Volatile so the worker sees the flag when another thread clears it.
	 */
	private volatile boolean running;
	private Thread thread;

	public Generator(Model model) {
		this.model = model;
	}

	public void start() {
		setup();
		
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					generate();
				}
				catch (Exception e) {
					e.printStackTrace();
					
					System.err.println("Array lenght: " + array.length);
					if(array.length > 0) {
						System.err.println("Array[0] length: " + array[0].length);
					}
				}
			}
		});
		thread.start();
	}

	public void setup() {
		running = true;
		
		lastX = model.getStartX();
		lastY = model.getStartY();
		
		a = model.getValueA();
		b = model.getValueB();
		c = model.getValueC();
		resolution = model.getResolution();

		model.erase(); // resets initial values, so it must go here
		array = model.getArray();
		model.setNonzero(0);
		xMin = model.getxMin();
		yMin = model.getyMin();
	}

	public void stop() {
		running = false;
		join();
	}

	public void pause() {
		running = false;
		join();
	}

	// Waits for the worker to end, so that no two of them run at once. The worker itself may get
	// here through a model notification, and must not wait for itself.
	private void join() {
		try {
			if (thread != Thread.currentThread()) thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void resume() {
		running = true;
		
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				generate();
			}
		});
		thread.start();
	}

	public void generate() {
		long ready = model.getReady();
		long max = model.getMax();
		long dots = 0;
		int nonzero = model.getNonzero();
		
		while(running && ready < MAX_DOTS && nonzero < MAX_NONZERO) {
			for(int j = 0; j < CHUNK && running; j ++) {
				double x = lastY - Math.signum(lastX) * Math.sqrt(Math.abs(b * lastX - c)); // x1 = y0 - sign(x0) * SQRT(ABS(b * x0 - c))
				double y = a - lastX; // y1 = a - x0

				lastX = x;
				lastY = y;
				
				// For example, resolution 50, xMin -10 and lastX 0.32 give xx = round(10 + 16.0) =
				// 26.
				int xx = (int) Math.round(-xMin + lastX * resolution);
				int yy = (int) Math.round(-yMin + lastY * resolution);

				ensure(xx, yy);
			
				// When ensure has grown the grid for a negative index, the old cells sit shifted
				// by -xx, so index 0 is exactly this point's cell.
				if (xx < 0) {
					xx = 0; // happens when last dots are outside view
				}

				if (yy < 0) {
					yy = 0; // happens when last dots are outside view
				}
				if (array[xx][yy] == 0) {
					nonzero ++;
				}

				array[xx][yy] ++;
				if (array[xx][yy] > max) {
					max = array[xx][yy];
					model.setMax(max);
				}
			}
			ready += CHUNK;
			
			model.setNonzero(nonzero);
			model.setReady(ready);

			model.setLastX(lastX);
			model.setLastY(lastY);
	
			if (ready % (1000*1000*1000) == 0) {
				System.out.println("Ready crossed: " + ready / (1000*1000) + " millions, nonzero: " + nonzero);
			}
			
			Thread.yield();
		}

		if (ready == MAX_DOTS) {
			System.out.println("Max reached, nonzero: " + nonzero);
		}

		if (nonzero == MAX_NONZERO) {
			System.out.println("Max nonzero reached, dots: " + dots/(1000*1000) + " millions");
		}
	}

	/**
	 * Grows the grid so the index fits: w 5 and xx -2 give width 7 with the old columns moved to
	 * 2..6 and xMin lowered by 2, while xx 8 gives width 9 with no shift.
	 */
	private void ensure(int xx, int yy) {
		int w = model.getW();
		int h = model.getH();

		int newW = w;
		int newH = h;

		if (xx < 0) {
			newW = w - xx;
		}
		if (xx >= w) {
			newW = xx + 1; // +1 for 0-based coordinates
		}

		if (yy < 0) {
			newH = h - yy;
		}
		if (yy >= h) {
			newH = yy + 1;
		}

		if (newW != w || newH != h) {
			int temp[][] = new int[newW][newH];

			int xOffset = xx < 0 ? -xx : 0;
			int yOffset = yy < 0 ? -yy : 0;

			for(int i = 0; i < w; i ++) {
				System.arraycopy(array[i], 0, temp[xOffset + i], yOffset, h);
			}
			
			if (xx < 0) {
				xMin += xx;
				model.setxMin(xMin);
			}
			if (xx >= w) {
				model.setxMax(xx + xMin);
			}
			
			if (yy < 0) {
				yMin += yy;
				model.setyMin(yMin);
			}
			if (yy >= h) {
				model.setyMax(yy + yMin);
			}

			// The model must hold the same array, since other readers get the grid through it.
			array = temp;
			model.setArray(array);
			
			w = newW;
			h = newH;
			
			model.setW(newW);
			model.setH(newH);
		}

	}
}
