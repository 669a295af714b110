/*
 * Loads the base message file and each non-English locale file from the classpath as UTF-8
 * properties and checks them against each other, then switches I18NMessages through every language
 * of DfConstants.languages and compares what get returns with the file's text. Both tests read the
 * files through texts, and count measures the %s placeholders. The locale set by setLocale is
 * shared static state that later get calls depend on, so the second test ends by setting "en"
 * again.
 */
package org.velnelix.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Test;
import org.velnelix.utils.DfConstants;
import org.velnelix.utils.Language;

/**
 * The message files: one per language of DfConstants, each translating every key of the base
 * file, in raw UTF-8 as I18NMessages.get decodes it.
 */
public class I18NMessagesTest {

    @Test
    public void everyLocaleFileHoldsEveryKeyOfTheBaseFile() throws Exception {
        Properties base = texts("/I18nMessages.txt");
        for (Language language : DfConstants.languages) {
            // English is skipped because its texts are in the base file itself, which has no
            // language suffix.
            if ("en".equals(language.getCode())) {
                continue;
            }
            Properties texts = texts("/I18nMessages-" + language.getCode() + ".txt");
            // Comparing the whole key sets catches keys missing from a locale file and keys it has
            // in excess.
            assertEquals(language + " keys", base.keySet(), texts.keySet());
            for (String key : base.stringPropertyNames()) {
                String text = texts.getProperty(key);
                assertFalse(language + " " + key + " is empty", text.trim().isEmpty());
                // A translation must keep the same number of %s placeholders; e.g. a base text
                // "Deleted %s of %s" counts 2, so a translation with one %s fails here.
                assertEquals(language + " " + key + " placeholders", count(base.getProperty(key), "%s"), count(text, "%s"));
                // InputStreamReader replaces malformed UTF-8 bytes with U+FFFD, so finding it
                // means the file was not saved as UTF-8.
                assertFalse(language + " " + key + " is not UTF-8", text.contains("\uFFFD"));
            }
        }
    }

    @Test
    public void getReturnsTheTextOfTheChosenLanguageAndBack() throws Exception {
        Properties base = texts("/I18nMessages.txt");
        for (Language language : DfConstants.languages) {
            String code = language.getCode();
            I18NMessages.setLocale(code);
            Properties texts = "en".equals(code) ? base : texts("/I18nMessages-" + code + ".txt");
            for (String key : base.stringPropertyNames()) {
                assertEquals(language + " " + key, texts.getProperty(key), I18NMessages.get(key));
            }
        }
        // Returning to English and checking every key again shows that the locale can switch back
        // to the base file.
        I18NMessages.setLocale("en");
        for (String key : base.stringPropertyNames()) {
            assertEquals(key, base.getProperty(key), I18NMessages.get(key));
        }
    }

    private static Properties texts(String resource) throws Exception {
        Properties texts = new Properties();
        InputStream stream = I18NMessagesTest.class.getResourceAsStream(resource);
        // Reading through a UTF-8 Reader matters because Properties.load on a raw InputStream
        // would decode the bytes as ISO-8859-1. A missing resource gives a null stream, which
        // fails here rather than passing as an empty file.
        try (Reader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            texts.load(in);
        }
        return texts;
    }

    private static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so a placeholder at the very end still counts:
        // "a %s b %s" splits into three pieces, giving 2, while without -1 the trailing piece is
        // dropped and the result would be 1.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
