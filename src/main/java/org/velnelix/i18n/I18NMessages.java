package org.velnelix.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;

import javax.swing.UIManager;

/**
 * Keeps all messages in one static Properties object shared by the whole app. Keys are the values
 * in I18nConst.
 */
public class I18NMessages {
    public static final String MESSAGES_BUNDLE_NAME = "I18nMessages";
	
	private static String localeCode;
	
	private static Properties props = new Properties();
	
	static {
		try {
			props.load( I18NMessages.class.getResourceAsStream("/I18nMessages.txt") );
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * localeCodeArg must not be null. For a non-"en" code the base file is loaded first and the
	 * locale file on top, so keys missing from the locale file keep their base text.
	 */
	public static void setLocale(String localeCodeArg) {
		localeCode = localeCodeArg;
		try {
			InputStream resourceAsStream = null;
			if (localeCodeArg.equals("en")) {
				resourceAsStream = I18NMessages.class.getResourceAsStream(String.format("/I18nMessages.txt", localeCodeArg));
			} else {
				InputStream baseStream = I18NMessages.class.getResourceAsStream("/I18nMessages.txt");
				props.load( baseStream );
				baseStream.close();
				resourceAsStream = I18NMessages.class.getResourceAsStream(String.format("/I18nMessages-%s.txt", localeCodeArg));
			}
			props.load( resourceAsStream );
			resourceAsStream.close();
		} catch (IOException e) {
			e.printStackTrace();			
		}
		Locale.setDefault(new Locale(localeCodeArg));		
		// Runs after the files are loaded and localeCode is set, so that get() returns the new
		// language for option pane buttons.
		UIManager.put("OptionPane.yesButtonText", get("YES"));
		UIManager.put("OptionPane.noButtonText", get("NO"));
		UIManager.put("OptionPane.cancelButtonText", get("CANCEL_LABEL"));
	}

	/**
	 * Get the string for a resource key
	 * @param msgDescriptor resource key
	 * @return the localized string
	 */
	public static String get(String msgDescriptor) {
		if (localeCode==null || localeCode.isEmpty() || "en".equals(localeCode))
			return props.getProperty(msgDescriptor);
		
		try {
			// Properties.load reads bytes as ISO-8859-1. Re-encoding and decoding as UTF-8
			// restores text from locale files saved as UTF-8. For example, a two-byte character
			// read as two chars becomes one char again.
			// an unknown key gives null, as it does in English
			String message = props.getProperty(msgDescriptor);
			return message == null ? null : new String(message.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return props.getProperty(msgDescriptor);
		}
	}
}
