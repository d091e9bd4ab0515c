package com.brinoro.diameter.logging;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A minimal console-based implementation of {@link DiameterLogger}.
 *
 * <p>It writes each entry, with time, thread name, log level and the stack trace of an
 * optional exception, to {@link System#out}. Use {@link #setLogLevel(LogLevel)} to set
 * the minimum severity to output (default is {@link LogLevel#Info}).
 */
public class SimpleLogger implements DiameterLogger {
    
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Supported log levels.
     */
    public enum LogLevel {
        /**
         * Declaration order sets severity, because level checks compare ordinals (Debug < Info <
         * Error); reordering these constants changes which messages are printed.
         */
        Debug,
        Info,
        Error
    }

    private LogLevel logLevel = LogLevel.Info;
    
    /**
     * Sets the minimum severity to output.
     *
     * @param logLevel log level
     */
    public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public boolean isDebugEnabled() {
		return logLevel == LogLevel.Debug;
	}

	@Override
	public boolean isInfoEnabled() {
		// Both Debug and Info settings enable info output; only Error disables it.
		return logLevel.ordinal() <= LogLevel.Info.ordinal();
	}

	@Override
	public void debug(String msg) {
		log(LogLevel.Debug, msg);
	}
	
	@Override
	public void debug(String msg, Object... params) {
		formatAndLog(LogLevel.Debug, msg, params);
	}

	@Override
	public void info(String msg) {
		log(LogLevel.Info, msg);
	}

	@Override
	public void info(String msg, Object... params) {
		formatAndLog(LogLevel.Info, msg, params);
	}

	@Override
	public void error(String msg) {
		log(LogLevel.Error, msg);
	}

	@Override
	public void error(String msg, Object... params) {
		formatAndLog(LogLevel.Error, msg, params);
	}

    @Override
    public void error(String msg, Throwable th, Object... params) {
        // The message is formatted before the level check, which is harmless because Error is the
        // highest level and passes the check at every setting.
        log(LogLevel.Error, MessageFormat.format(msg, params), th);
    }

    @Override
    public void error(String msg, Throwable th) {
        log(LogLevel.Error, msg, th);
    }

    private void formatAndLog(LogLevel level, String msg, Object... params) {
        // The level is checked before formatting, so a suppressed debug call never pays for
        // MessageFormat.
        if (logLevel.ordinal() <= level.ordinal()) {
            log(level, MessageFormat.format(msg, params));
        }
    }

    private void log(LogLevel level, String msg) {
		log(level, msg, null);
	}
    
    private void log(LogLevel level, String msg, Throwable th) {
    	if (logLevel.ordinal() <= level.ordinal()) {
            // Output line shape: time, [thread], LEVEL, two spaces, "- ", message; for example
            // "... [main] INFO  - started".
            StringBuilder buf = new StringBuilder();
            buf.append(DATE_FORMAT.format(LocalDateTime.now()));
    		buf.append(" [");
    		buf.append(Thread.currentThread().getName());
    		buf.append("] ");
    		buf.append(level.name().toUpperCase());
    		buf.append(" ");
    		buf.append(" - ");
    		buf.append(msg);
    		buf.append('\n');
    		System.out.print(buf.toString());
            if (th != null) {
                th.printStackTrace(System.out);
            }
            System.out.flush();
    	}
	}
}
