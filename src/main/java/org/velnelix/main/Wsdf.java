/*
 * Application entry point: it creates or loads user settings first. Then it fetches user
 * preferences through UserProxyService with a fixed non-gold login and stores them in UserContext.
 * Only after that does it show AppFrame on the Swing event thread, where AppFrame's init can read
 * them.
 */
package org.velnelix.main;

import javax.swing.SwingUtilities;

import org.velnelix.entities.UserPreferences;
import org.velnelix.services.userpreferences.UserProxyService;
import org.velnelix.usercontext.UserContext;
import org.velnelix.usercontext.UserSettings;

public class Wsdf {
	
	public static void main(String[] args) {
		UserSettings.createOrLoadSetting();
		UserContext.getInstance().setUserPreferences(UserServiceHelper.getMockedPrefs());
		// The frame is created on the event thread, after settings and preferences are in place.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				AppFrame.display();
			}
		});
	}
	
	/**
	 * Helper that fetches preferences or a token for the fixed non-gold account through
	 * UserProxyService.
	 */
	public static class UserServiceHelper {
		public static final String NOT_GOLD_USER_LOGIN = "sample_user";
		public static final String NOT_GOLD_USER_PASSORD = "PASSWORD_PLACEHOLDER";
		private UserProxyService userProxyService;

		public UserServiceHelper() {
			userProxyService = new UserProxyService();
		}

		public String getTokenNotGold() {
			UserPreferences userPreferences = userProxyService.getUserPreferences(NOT_GOLD_USER_LOGIN, NOT_GOLD_USER_PASSORD);
			return userPreferences.getToken();
		}

		/**
		 * Static variant that builds its own UserProxyService, so main can call it without an
		 * instance.
		 */
		public static UserPreferences getMockedPrefs() {
			UserProxyService service = new UserProxyService();
			return service.getUserPreferences(NOT_GOLD_USER_LOGIN, NOT_GOLD_USER_PASSORD);
		}
	}
}
