package org.velnelix.exceptions;

import org.velnelix.i18n.I18NMessages;

/**
 * 
 * When user typed an invalid captcha
 */
public class InvalidCaptchaException extends UserGuiException {
	public InvalidCaptchaException() {
		super(I18NMessages.get("INVALID_CAPTCHA"));
	}
}
