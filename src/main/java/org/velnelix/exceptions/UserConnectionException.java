package org.velnelix.exceptions;

/**
 * 
 * When some problems with server connections happened 
 */
@SuppressWarnings("serial")
public class UserConnectionException extends UserGuiException {
	public UserConnectionException(String message) {
		super(message);
	}
}
