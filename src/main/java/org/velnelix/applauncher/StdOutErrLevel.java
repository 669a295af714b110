package org.velnelix.applauncher;

import java.util.logging.Level;

/**
 * Log levels for the lines that were printed to System.out and System.err.
 */
@SuppressWarnings("serial")
public class StdOutErrLevel extends Level {
    public static final Level STDOUT = new StdOutErrLevel("STDOUT", Level.INFO.intValue() + 53);
    public static final Level STDERR = new StdOutErrLevel("STDERR", Level.INFO.intValue() + 54);

    private StdOutErrLevel(String name, int value) {
        super(name, value);
    }
}
