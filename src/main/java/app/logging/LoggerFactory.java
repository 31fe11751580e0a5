/*
 * Builds named PoolLogger wrappers around java.util.logging loggers and holds two default objects
 * created once at class load.
 */
package app.logging;

import java.util.logging.Logger;

import defaults.PrimaryDefault;
import defaults.SecondaryDefault;

public final class LoggerFactory {
    // Shared instances created when the factory class is loaded
    public static final PrimaryDefault primaryDefault = new PrimaryDefault();
    public static final SecondaryDefault secondaryDefault = new SecondaryDefault();

    /**
     * Each call returns a new wrapper; the given name also becomes the source class on its
     * records.
     */
    public static PoolLogger createLogger(String str) {
        Logger logger = Logger.getLogger(str);
        return new PoolLogger(logger, str);
    }
}
