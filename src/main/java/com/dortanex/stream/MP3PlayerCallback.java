/*
 * Receives MP3Player events: start with its duration, stop, end of stream and errors.
 */
package com.dortanex.stream;

public interface MP3PlayerCallback {
	public void playerStarted(long duration);
	public void playerStopped(int minutes);
	public void playerComplete();
	public void playerException(Throwable t);
}
