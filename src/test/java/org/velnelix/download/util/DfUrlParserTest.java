/*
 * Checks how DfUrlParser finds file links in free text, extracts their ids, and turns a download
 * URL into a file name. The user settings are loaded from a fresh temporary home before any test,
 * because the parser is used with settings in place.
 */
package org.velnelix.download.util;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.velnelix.usercontext.UserSettings;

public class DfUrlParserTest {
    @BeforeClass
    public static void settingsInAFreshHome() throws Exception {
        // user.home points to a new temporary folder before the settings load, so they are created
        // there instead of read from the real home.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        UserSettings.createOrLoadSetting();
    }

    @Test
    public void linksAreFoundWordByWordAndGiveTheirIds() {
        String text = "get http://velnelix.com/files/10003 and\nhttp://velnelix.com/files/abc?x=1, "
                + "http://velnelix.com/files/10003 again; not http://example.com/files/7 nor velnelix.com/files/8";
        // Text is split into words on whitespace, so the trailing comma stays part of the abc
        // link. The repeated 10003 link collapses in the set, and neither the other host nor the
        // link without a scheme matches.
        assertEquals(new HashSet<String>(Arrays.asList("http://velnelix.com/files/10003", "http://velnelix.com/files/abc?x=1,")),
                DfUrlParser.getMatchedUrls(text));
        // An id is the part after files/ up to the query, so abc?x=1, gives abc. Folder links give
        // no ids.
        assertEquals(new HashSet<String>(Arrays.asList("10003", "abc")), DfUrlParser.getFileIds(text));
        assertEquals(new HashSet<String>(), DfUrlParser.getFileIds("http://velnelix.com/folders/101"));
    }

    @Test
    public void fileNameIsTheDecodedLastSegmentWithForbiddenSymbolsReplaced() {
        assertEquals("todo list.txt", DfUrlParser.getFileNameFromUrl("http://h/dl/k/todo%20list.txt"));
        // A plus decodes to a space, and %C3%A9 decodes as UTF-8. A colon, an asterisk and a
        // backslash each become an underscore. Null, or a string with no slash, gives an empty
        // name.
        assertEquals("a b.txt", DfUrlParser.getFileNameFromUrl("http://h/dl/k/a+b.txt"));
        assertEquals("r\u00e9sum\u00e9.txt", DfUrlParser.getFileNameFromUrl("http://h/dl/k/r%C3%A9sum%C3%A9.txt"));
        assertEquals("a_b_c_.txt", DfUrlParser.getFileNameFromUrl("http://h/dl/k/a%3Ab%2Ac%5C.txt"));
        assertEquals("", DfUrlParser.getFileNameFromUrl(null));
        assertEquals("", DfUrlParser.getFileNameFromUrl("name.txt"));
    }
}
