package org.velnelix.exceptions;

/**
 * Thrown if user is required to enter a captcha
 */
public class NeedToEnterCaptchaException extends UserGuiException {
	public NeedToEnterCaptchaException(String message) {
		super(message);
	}
}
