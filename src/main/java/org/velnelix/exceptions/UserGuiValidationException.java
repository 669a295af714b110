package org.velnelix.exceptions;

/**
 * Thrown when user provided invalid data.
 * 
 */
@SuppressWarnings("serial")
public class UserGuiValidationException extends UserGuiException {
	public UserGuiValidationException(String message) {
		super(message);
	}
}
