/*
 * Batch program that renders an image for each a from 0.1 to 0.9 and writes it to
 * results/test_<a>.png. The Generator's static limits are set once. Then one model and one
 * generator are reused: for each a the model is erased, a is set, and setup and generate run. A
 * PnlGraph is then painted into an ARGB image of the model's size.
 */
package ch.lorraro.dewdney.imageprod;

import ch.lorraro.dewdney.Generator;
import ch.lorraro.dewdney.Model;
import ch.lorraro.dewdney.gui.PnlGraph;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class ImageProduction {
	
	public static void main(String[] args) throws Exception {
		int from = 1;
		int to = 9;
		
		System.out.println("Produce images from " + from + " to " + to);
		
		Generator.MAX_NONZERO = 341991;
		// some a never reach MAX_NONZERO, so their run ends at 3000 millions
		Generator.MAX_DOTS = 3000L * Generator.CHUNK;
		
		ArrayList<Double> as = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			// Dividing by 10d gives 0.1 through 0.9; %.1f then names files like test_0.1.png.
			as.add(i / 10d);
		}

		new File("results").mkdirs();
		Model model = new Model();
		Generator gen = new Generator(model);
		
		for (double a : as) {
			System.out.println("a = " + a);
			
			model.erase();
			model.setValueA(a);
			gen.setup();
			gen.generate();
			
			int w = model.getW();
			int h = model.getH();
			
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			
			PnlGraph p = new PnlGraph(model);
			// The panel is in no window, so its size is set by hand; paintComponent centers by it,
			// and with size w × h the image lands at 0, 0.
			p.setSize(w, h);
			p.refresh();
			p.paintComponent(img.createGraphics());
			
			System.out.println("write to file");
			ImageIO.write(img, "png", new File(String.format("results/test_%.1f.png", a)));
		}
	}

}
