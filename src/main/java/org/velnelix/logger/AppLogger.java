package org.velnelix.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Application logger. It writes through java.util.logging, so its records reach whatever handlers
 * AppLauncher has set up: the console by default, the rotating log file when started with it.
 */
public class AppLogger {
    private static final AppLogger instance = new AppLogger();

    private final Logger logger = Logger.getLogger("org.velnelix");

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return instance;
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void error(String msg, Throwable e) {
        logger.log(Level.SEVERE, msg, e);
    }
}
