package org.velnelix.exceptions;

/**
 * Exception is thrown during working with gui modules on user side.
 * This exception is used to display thrown exception on gui.
 * 
 */
@SuppressWarnings("serial")
public class UserGuiException extends RuntimeException {
	public UserGuiException(String message) {
		super(message);
	}
}
