package ch.lorraro.dewdney;

import ch.lorraro.dewdney.gui.View;

import javax.swing.JFrame;

/**
 * Start class: joins model, view and controller and shows the view in a frame.
 */
public class Main {

	public static void main(String[] args) {
		Model model = new Model();
		View view = new View(model);
		new Controller(model, view);

		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(view);
		frame.pack();
		frame.setVisible(true);
	}
}
