/*
 * Wraps a java.util.logging Logger so that each record carries this wrapper's name as source class
 * and no source method. Warnings take an optional throwable, and two fixed FINE messages report an
 * unsupported core-thread timeout and a thread rename blocked by security.
 */
package app.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class PoolLogger {
    public final Logger logger;
    public final String name;

    public PoolLogger(Logger logger, String name) {
        this.logger = logger;
        this.name = name;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    /**
     * Callers can check this first and skip building warning text when WARNING records would be
     * dropped.
     */
    public final boolean isWarningEnabled() {
        return this.logger.isLoggable(Level.WARNING);
    }

    public final void logWarning(String msg, Throwable throwable) {
        this.logger.logp(Level.WARNING, this.name, null, msg, throwable);
    }

    public final void logCoreTimeoutUnsupported() {
        this.logger.logp(Level.FINE, this.name, null, "ThreadPoolExecutor.allowCoreThreadTimeOut() is not supported in this platform.");
    }

    public final void logRenameFailure(SecurityException e) {
        this.logger.logp(Level.FINE, this.name, null, "Failed to rename a thread due to security restriction.", e);
    }
}
