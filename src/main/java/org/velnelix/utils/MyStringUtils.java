package org.velnelix.utils;

/**
 * String constants and helpers.
 */
public class MyStringUtils {
    /**
     * Characters a file name may not hold. The backslash stands twice so that the string can also
     * be put inside a regex character class.
     */
    public static final String FILE_NOT_ALLOWED_SYMBOLS = "\\\\/:*?\"<>|";
}
