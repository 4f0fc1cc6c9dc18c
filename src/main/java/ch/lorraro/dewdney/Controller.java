/*
 * Turns model state changes into actions: on each notification it compares the model's state with
 * its own running flag and starts, resumes, stops or pauses the generator thread and the view. It
 * also times runs: startTimestamp marks the current run segment and additionalTime sums the
 * finished ones, in milliseconds.
 */
package ch.lorraro.dewdney;

import ch.lorraro.dewdney.gui.View;

import java.util.Observable;
import java.util.Observer;

public class Controller implements Observer {
	private Model model;
	private View view;
	
	private boolean running = false;
	private Generator generator;
	
	public Controller(Model model, View view) {
		this.model = model;
		this.view = view;
		
		model.addObserver(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		if (model.getState() == State.RUNNING && !running) {
			start();
		}
		else 
		if (model.getState() == State.RESUMING && !running) {
			resume();
		}
		else 
		if (model.getState() == State.STOPPED && running) {
			stop();
		}
		else
		if (model.getState() == State.PAUSED && running) {
			pause();
		}
	}

	private void start() {
		running = true;

		model.setStartTimestamp(System.currentTimeMillis());
		model.setAdditionalTime(0L);
		
		generator = new Generator(model);
		generator.start();
		
		view.start();
	}
	
	private void stop() {
		running = false;
		
		long now = System.currentTimeMillis();
		long startTs = model.getStartTimestamp();
		
		// After a pause the timestamp is already 0, so stopping from paused does not add the same
		// time twice.
		if (startTs != 0) {
			model.setAdditionalTime(model.getAdditionalTime() + now - startTs);
		}
		
		model.setStartTimestamp(0L);

		generator.stop();
		
		view.stop();
	}
	
	private void pause() {
		running = false;
		
		long now = System.currentTimeMillis();

		model.setAdditionalTime(model.getAdditionalTime() + now - model.getStartTimestamp());
		model.setStartTimestamp(0L);
		
		generator.pause();
		
		view.pause();
	}

	private void resume() {
		// Set before changing the state to RUNNING, so the notification that setState fires
		// matches no branch in update.
		running = true;
		
		model.setState(State.RUNNING);
		model.setStartTimestamp(System.currentTimeMillis());
		
		generator.resume();
		
		view.resume();
	}
}
