package org.velnelix.exceptions;

/**
 * When user typed invalid login or password credentials
 */
@SuppressWarnings("serial")
public class UserAuthValidationException extends UserGuiException {
	public UserAuthValidationException(String message) {
		super(message);
	}
}
