/*
 * Holds the application version sent to the update check and the table of selectable languages,
 * each a display name paired with a code.
 */
package org.velnelix.utils;

/**
 * 
 * Collection of application constants
 * 
 */
public class DfConstants {

	public static String appVersion = "2122";

	/**
	 * LangUtils finds entries here by exact, case-sensitive code match, so the code strings must
	 * match stored settings exactly.
	 */
	public static Language[] languages = { Language.lang("Chinese", "ZH"), Language.lang("Czech", "CZ"),
			Language.lang("Danish", "DA"), Language.lang("Dutch", "NL"), Language.lang("English", "en"),
			Language.lang("French", "FR"), Language.lang("German", "DE"), Language.lang("Greek", "EL"),
			Language.lang("Japanese", "JA"),  
			Language.lang("Polish", "PL"),
			Language.lang("Portuguese", "PT"), Language.lang("Russian", "RU"), Language.lang("Spanish", "ES"),
			Language.lang("Swedish", "SV"), Language.lang("Turkish", "TR") };
}
