/*
 * Lays out the control panel on the east and, in the center, a layered pane that stacks a
 * CmpOverlay over a scrolling, draggable graph panel. A Swing Timer refreshes both panels every
 * 100 ms while running. start and resume start it. stop and pause stop it and queue one more
 * refresh so the last state is shown. Model notifications are moved onto the event thread, where
 * they reset the scroll increments from the model's resolution and refresh at once when the event
 * is REFRESH_REQUIRED.
 */
package ch.lorraro.dewdney.gui;

import ch.lorraro.dewdney.Model;
import ch.lorraro.dewdney.gui.special.NavigatingScrollPane;
import ch.lorraro.dewdney.gui.special.ScalingLayeredPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class View extends JComponent {

	private PnlGraph pnlGraph;
	private PnlControl pnlControl;
	private JScrollPane scr;
	private Timer timer;
	private RefreshTask refreshTask = new RefreshTask();

	public View(final Model model) {
		setLayout(new BorderLayout());
		
		pnlControl = new PnlControl(model);
		pnlGraph = new PnlGraph(model);

		scr = new NavigatingScrollPane(pnlGraph);
		scr.setPreferredSize(new Dimension(800,600));
		// One scroll step is a fifth of the resolution, e.g. 100 gives 20 pixels; integer division
		// makes it 0 below 5.
		scr.getVerticalScrollBar().setUnitIncrement(model.getResolution() / 5);
		scr.getHorizontalScrollBar().setUnitIncrement(model.getResolution() / 5);

		// The layered pane gives both layers its full bounds, so the overlay covers the scroll
		// pane exactly.
		JLayeredPane pane = new ScalingLayeredPane();
		pane.add(scr, JLayeredPane.DEFAULT_LAYER);
		pane.add(new CmpOverlay(model), JLayeredPane.PALETTE_LAYER);
		pane.setPreferredSize(new Dimension(800, 600));

		add(pnlControl, BorderLayout.EAST);
		add(pane, BorderLayout.CENTER);
		
		// A Swing Timer fires on the event dispatch thread, so refreshes do not race with
		// painting.
		timer = new Timer(100, refreshTask);
		
		model.addObserver(new Observer() {
			@Override
			public void update(Observable o, final Object arg) {
				// Observable notifies on whichever thread called notifyObservers, so Swing work is
				// handed to the event thread here.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						scr.getVerticalScrollBar().setUnitIncrement(model.getResolution() / 5);
						scr.getHorizontalScrollBar().setUnitIncrement(model.getResolution() / 5);

						if (arg == Model.EVENTS.REFRESH_REQUIRED) {
							refreshTask.run();
						}
					}
				});
			}
		});
	}
	

	public void start() { timer.start(); }

	public void stop() {
		timer.stop();
		SwingUtilities.invokeLater(refreshTask);
	}
	
	public void pause() {
		timer.stop();
		SwingUtilities.invokeLater(refreshTask);
	}
	
	public void resume() { timer.start(); }
	
	
	/**
	 * One object serves both as the timer's listener and as the Runnable queued by stop, pause and
	 * model events.
	 */
	private class RefreshTask implements Runnable, ActionListener {

		@Override
        public void actionPerformed(ActionEvent e) {
			refresh();
        }

		@Override
        public void run() {
			refresh();
        }

		private void refresh() {
			pnlGraph.refresh();
			pnlControl.refresh();
		}
	}
}
