/*
 * Finds languages by code in DfConstants.languages, defaulting to the "en" entry when settings
 * hold no code.
 */
package org.velnelix.utils;

import org.velnelix.usercontext.UserSettings;

/**
 * Utility for language operations
 * 
 */
public class LangUtils {
	
	public static Language getLang(String code) {
		for (Language lang : DfConstants.languages) {
			if (lang.getCode().equals(code)) {
				return lang;
			}
		}
		return null;
	}
	
	/**
	 * A stored code with no match returns null rather than falling back to English.
	 */
	public static Language getLangFromSettings() {
		if (UserSettings.getLanguageCode() != null && !UserSettings.getLanguageCode().isEmpty()) {
			return getLang(UserSettings.getLanguageCode());
		} 
		return getLang("en");		
	}
}
