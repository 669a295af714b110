/*
 * UserGuiException subtype whose only constructor passes an empty message.
 */
package org.velnelix.exceptions;

import javax.swing.JEditorPane;

public class RequiredCaptchaException extends UserGuiException {
	private JEditorPane jEditorPane;

	public RequiredCaptchaException() {
		// TODO add localization
		super("");
	}
}
