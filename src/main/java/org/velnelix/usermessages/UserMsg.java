package org.velnelix.usermessages;

import java.awt.Component;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.velnelix.i18n.I18NMessages;

/**
 * Utility for showing application information
 * 
 */
public class UserMsg {

	/**
	 * Parent for every dialog; while unset, JOptionPane uses its default frame.
	 */
	private static Component registeredComponent;

	public static void setRegisteredComponent(Component registeredComponent) {
		UserMsg.registeredComponent = registeredComponent;
	}

	/**
	 * Display validation warning to user
	 * 
	 * @param msg
	 */
	public static void showValidationWarning(String msg) {
		// A null or blank message shows no dialog, so exceptions without a message stay silent.
		if (msg == null || msg.trim().isEmpty())
			return;
		JOptionPane.showMessageDialog(registeredComponent, msg, I18NMessages.get("VALIDATION_WARNING_TITLE"),
				JOptionPane.WARNING_MESSAGE);
	}

	public static void showValidationWarning(String msg, JTextField textFieldForFocus) {
		// A null field throws NullPointerException; the field is made focusable before the dialog
		// opens and gets the focus once it is closed.
		textFieldForFocus.setFocusable(true);
		showValidationWarning(msg);
		textFieldForFocus.requestFocusInWindow();
	}

	/**
	 * Display internal error message to user
	 * 
	 * @param msg
	 */
	public static void showInternalError(String msg) {
		// Unlike the warning, this shows even a null or empty message.
		JOptionPane.showMessageDialog(registeredComponent, msg, I18NMessages.get("COMMON_ERROR_TITLE"),
				JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarningWithHyperlink(JEditorPane editorPane) {
		JOptionPane.showMessageDialog(registeredComponent, editorPane, I18NMessages.get("VALIDATION_WARNING_TITLE"),
				JOptionPane.WARNING_MESSAGE);
	}
}
