/*
 * Runs a subclass's action logic and turns the user-facing exceptions it throws into dialogs
 * through UserMsg: validation, auth and GUI errors become warnings, while connection errors are
 * logged and shown as internal errors.
 */
package org.velnelix.usermessages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.velnelix.exceptions.UserAuthValidationException;
import org.velnelix.exceptions.UserConnectionException;
import org.velnelix.exceptions.UserGuiException;
import org.velnelix.exceptions.UserGuiValidationException;
import org.velnelix.logger.AppLogger;

/**
 * Each action listener which covers running logic by messages displaying
 * 
 */
public abstract class ShowMsgActionListener implements ActionListener {

	private AppLogger logger;

	/**
	 * Holds the real action; any exception not caught in actionPerformed propagates to the caller.
	 */
	protected abstract void actionPerformedSurroundedForMsg(ActionEvent e);
	
	/**
	 * Fetches the logger only on first use and caches it in the field.
	 */
	protected AppLogger getLogger() {
		if (logger == null)
			logger = AppLogger.getInstance();
		return logger;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			actionPerformedSurroundedForMsg(e);

		} catch (UserGuiValidationException vex) {
			// A blank or null message shows no dialog, since showValidationWarning returns early.
			UserMsg.showValidationWarning(vex.getMessage());
		} catch (UserConnectionException cex) {
			getLogger().error("Error during getting credentials from server", cex);
			UserMsg.showInternalError(cex.getMessage());
		} catch (UserAuthValidationException vex) {
			UserMsg.showValidationWarning(vex.getMessage());
		} catch(UserGuiException x) {
			UserMsg.showValidationWarning(x.getMessage());
		}
	}
}
