/*
 * Run states the controller reacts to; it turns RESUMING into RUNNING.
 */
package ch.lorraro.dewdney;

public enum State {
	STOPPED,
	RUNNING,
	PAUSED,
	RESUMING
}
