package org.velnelix.applauncher;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stream put in place of System.out or System.err. Every complete line written to it becomes one
 * record of the given logger at the given level; a line without its end waits for the rest.
 */
public class LoggingOutputStream extends ByteArrayOutputStream {
    private final Logger logger;
    private final Level level;

    public LoggingOutputStream(Logger logger, Level level) {
        this.logger = logger;
        this.level = level;
    }

    @Override
    public synchronized void flush() {
        String text = toString();
        int start = 0;
        for (int lineEnd = text.indexOf('\n'); lineEnd >= 0; lineEnd = text.indexOf('\n', start)) {
            logger.log(level, text.substring(start, lineEnd).replaceAll("\r$", ""));
            start = lineEnd + 1;
        }
        byte[] rest = text.substring(start).getBytes();
        reset();
        write(rest, 0, rest.length);
    }
}
