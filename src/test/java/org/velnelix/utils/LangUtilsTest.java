package org.velnelix.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.velnelix.usercontext.UserSettings;

public class LangUtilsTest {

    @Test
    public void languagesAreFoundByTheirExactCode() {
        for (Language language : DfConstants.languages) {
            assertSame(language, LangUtils.getLang(language.getCode()));
        }
        assertNull(LangUtils.getLang("ru"));
        assertNull(LangUtils.getLang("EN"));
        assertNull(LangUtils.getLang(null));
    }

    @Test
    public void settingsWithoutLanguageMeanEnglish() {
        // nothing loaded: no language stored
        assertSame(LangUtils.getLang("en"), LangUtils.getLangFromSettings());
        UserSettings.setLanguage("PL");
        assertSame(LangUtils.getLang("PL"), LangUtils.getLangFromSettings());
    }
}
