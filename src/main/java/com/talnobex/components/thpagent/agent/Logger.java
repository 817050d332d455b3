/*
 * Wraps android.util.Log with a minimum LogLevel that is fixed at construction. Each logging
 * method emits only when its own level number is at least the configured one, and it returns
 * whether it logged. Every message is prefixed with the use case's method name and a colon. The
 * Throwable variants exist for debug, error, info and warn, use the same thresholds and pass the
 * throwable to Log.
 */
package com.talnobex.components.thpagent.agent;

import android.util.Log;

public class Logger {

    /**
     * The level is final, but the tag and use case can change after construction. Their changes
     * affect later messages only.
     */
    public final LogLevel level;
    public UseCases useCase;
    public String tag;

    public Logger(LogLevel level, String tag, UseCases useCase) {
        this.level = level;
        this.tag = tag;
        this.useCase = useCase;
    }

    /**
     * Formats the message first and then prepends the method name. For example, method name
     * "install" with "code %d" and 5 gives "install:code 5". A null useCase throws
     * NullPointerException, and a bad format string throws IllegalFormatException.
     */
    private String getMessage(String message, Object... args) {
        return new StringBuilder(useCase.getMethodName()).append(":").append(String.format(message, args)).toString();
    }

    public boolean debug(String message, Object... args) {
        // With the level set to WARNING (3), this compares 1 >= 3, which is false, so nothing is
        // logged and false is returned. Formatting happens only after the check passes, so
        // suppressed calls never build the string.
        if (LogLevel.DEBUG.getLevel() >= level.getLevel()) {
            Log.d(tag, getMessage(message, args));
            return true;
        }
        return false;
    }

    public boolean error(String message, Object... args) {
        // ERROR has the highest number, so error messages pass at every configured level.
        if (LogLevel.ERROR.getLevel() >= level.getLevel()) {
            Log.e(tag, getMessage(message, args));
            return true;
        }
        return false;
    }

    public LogLevel getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public UseCases getUseCase() {
        return useCase;
    }

    public boolean info(String message, Object... args) {
        if (LogLevel.INFO.getLevel() >= level.getLevel()) {
            Log.i(tag, getMessage(message, args));
            return true;
        }
        return false;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUseCase(UseCases useCase) {
        this.useCase = useCase;
    }

    /**
     * Passes only when the configured level is TRACE, since TRACE is the only level with number 0.
     */
    public boolean trace(String message, Object... args) {
        if (LogLevel.TRACE.getLevel() >= level.getLevel()) {
            Log.v(tag, getMessage(message, args));
            return true;
        }
        return false;
    }

    public boolean warn(String message, Object... args) {
        if (LogLevel.WARNING.getLevel() >= level.getLevel()) {
            Log.w(tag, getMessage(message, args));
            return true;
        }
        return false;
    }

    public boolean debug(Throwable throwable, String message, Object... args) {
        if (LogLevel.DEBUG.getLevel() >= level.getLevel()) {
            Log.d(tag, getMessage(message, args), throwable);
            return true;
        }
        return false;
    }

    public boolean error(Throwable throwable, String message, Object... args) {
        if (LogLevel.ERROR.getLevel() >= level.getLevel()) {
            Log.e(tag, getMessage(message, args), throwable);
            return true;
        }
        return false;
    }

    public boolean info(Throwable throwable, String message, Object... args) {
        if (LogLevel.INFO.getLevel() >= level.getLevel()) {
            Log.i(tag, getMessage(message, args), throwable);
            return true;
        }
        return false;
    }

    public boolean warn(Throwable throwable, String message, Object... args) {
        if (LogLevel.WARNING.getLevel() >= level.getLevel()) {
            Log.w(tag, getMessage(message, args), throwable);
            return true;
        }
        return false;
    }
}
