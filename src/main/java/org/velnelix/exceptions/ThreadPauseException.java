package org.velnelix.exceptions;

/**
 * Exception to interrupt the thread during execution of the task.
 */
@SuppressWarnings("serial")
public class ThreadPauseException extends RuntimeException {
	
	public ThreadPauseException() {
		super("pause during execution thread");
	}
	
	public ThreadPauseException(String fileName) {
		super(fileName);
	}
}
