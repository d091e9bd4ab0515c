package com.brinoro.diameter.logging;

/**
 * Internal logging abstraction used by the library.
 *
 * <p>Classes that want to emit log messages accept a {@code DiameterLogger} instance so
 * that any concrete logger implementation can be plugged in.
 *
 * @see SimpleLogger
 */
public interface DiameterLogger {

    /**
     * Whether debug-level logs are enabled. The default output via
     * {@link #debug(String)}/{@link #debug(String, Object...)} should be a no-op when
     * this is {@code false}.
     */
    boolean isDebugEnabled();

    /**
     * Whether info-level logs are enabled. The default output via {@link #info(String)}
     * or {@link #info(String, Object...)} should be a no-op when this is {@code false}.
     */
    boolean isInfoEnabled();

    /**
     * @param msg debug-level message
     */
    void debug(String msg);

    /**
     * @param msg debug message. It can include a {@link java.text.MessageFormat} pattern
     * @param params parameter for message pattern
     */
    void debug(String msg, Object... params);

    /**
     * @param msg info-level message
     */
    void info(String msg);

    /**
     * @param msg info message. It can include a {@link java.text.MessageFormat} pattern
     * @param params parameter for message pattern
     */
    void info(String msg, Object... params);

    /**
     * @param msg error-level message
     */
    void error(String msg);

    /**
     * @param msg error-level message. It can include a {@link java.text.MessageFormat} pattern
     * @param params parameter for message pattern
     */
    void error(String msg, Object... params);

    /**
     * @param msg error message. It can include a {@link java.text.MessageFormat} pattern
     * @param params parameter for message pattern
     * @param th {@link Throwable} which to be logged
     */
    void error(String msg, Throwable th, Object... params);

    /**
     * @param msg error message
     * @param th {@link Throwable} which to be logged
     */
    void error(String msg, Throwable th);
}
