package org.velnelix.utils;

/**
 * A language the program can be shown in: its name, as the combo boxes show it, and the code of
 * its message file.
 */
public class Language {
    private final String name;
    private final String code;

    private Language(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public static Language lang(String name, String code) {
        return new Language(name, code);
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
