/*
 * Wraps an SLF4J logger so that every call carries a marker, by default a shared TROUBLESHOOTING
 * marker, and returns early when the level is disabled for this instance's marker. Each of the
 * five levels has the same overload set. Plain messages, format strings and throwables go through
 * the LoggerWrapper superclass under the instance marker. Object and Object[] arguments are first
 * turned into text by one shared LogJsonSerializer and handed straight to the wrapped logger.
 * Overloads taking an explicit marker attach that marker to the event but still gate on the
 * instance marker.
 */
package gr.belbefen.tools.logging;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.slf4j.ext.LoggerWrapper;

public class LoggerService extends LoggerWrapper {

    /**
     * One serializer shared by every instance and every level; it produces the logged text for the
     * Object and Object[] overloads.
     */
    private static final LogJsonSerializer serializer = new LogJsonSerializer();
    /**
     * Marker given to instances built with the one-argument constructor, so all of them share the
     * same named marker.
     */
    private static final Marker defaultMarker = MarkerFactory.getMarker("TROUBLESHOOTING");

    /**
     * Fixed per instance at construction. It is attached to every call without an explicit marker
     * and drives every level check, including the checks in the explicit-marker overloads.
     */
    private final Marker marker;

    /**
     * fqcn goes to LoggerWrapper, which passes it to location-aware loggers to locate the calling
     * frame. The marker is stored without any null check.
     */
    public LoggerService(Logger logger, String fqcn, Marker marker) {
        super(logger, fqcn);
        this.marker = marker;
    }

    public LoggerService(Logger logger) {
        // Uses this class's name as fqcn together with the shared TROUBLESHOOTING marker.
        this(logger, LoggerService.class.getName(), defaultMarker);
    }

    public LoggerService(Logger logger, Marker marker) {
        // Same fqcn as the one-argument form, but with a caller-chosen marker.
        this(logger, LoggerService.class.getName(), marker);
    }

    // trace
    public boolean isTraceEnabled() {
        // Asks, through LoggerWrapper, whether TRACE is enabled for this instance's marker. Every
        // trace overload below calls this first, so a disabled level costs one check and no
        // formatting or serialization.
        return this.isTraceEnabled(this.marker);
    }

    public void trace(String msg) {
        if (!this.isTraceEnabled()) return;
        super.trace(this.marker, msg);
    }

    public void trace(String format, Object arg) {
        if (!this.isTraceEnabled()) return;
        super.trace(this.marker, format, arg);
    }

    public void trace(String format, Object arg1, Object arg2) {
        if (!this.isTraceEnabled()) return;
        super.trace(this.marker, format, arg1, arg2);
    }

    /**
     * Reached for three or more format arguments. One or two arguments resolve to the fixed-arity
     * overloads above.
     */
    public void trace(String format, Object ... args) {
        if (!this.isTraceEnabled()) return;
        super.trace(this.marker, format, args);
    }

    /**
     * Any argument whose static type is not String lands here, including a String held in an
     * Object variable or a lone Throwable. The serializer's text is sent to the wrapped logger
     * directly rather than through a LoggerWrapper method.
     */
    public void trace(Object loggable) {
        if (!this.isTraceEnabled()) return;
        super.logger.trace(this.marker, serializer.toJsonSafe(loggable));
    }

    /**
     * A lone Object[] with no format string resolves here, not to the varargs overload, so the
     * whole array goes to the serializer in one call.
     */
    public void trace(Object[] loggable) {
        if (!this.isTraceEnabled()) return;
        super.logger.trace(this.marker, serializer.toJsonSafe(loggable));
    }

    /**
     * A Throwable second argument picks this overload over trace(String, Object), so it is logged
     * as an exception rather than used as a format argument.
     */
    public void trace(String msg, Throwable t) {
        if (!this.isTraceEnabled()) return;
        super.trace(this.marker, msg, t);
    }

    /**
     * The level check uses the instance marker, not the marker argument; the argument only labels
     * the event.
     */
    @Override
    public void trace(Marker marker, String msg) {
        if (!this.isTraceEnabled()) return;
        super.trace(marker, msg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        if (!this.isTraceEnabled()) return;
        super.trace(marker, format, arg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        if (!this.isTraceEnabled()) return;
        super.trace(marker, format, arg1, arg2);
    }

    @Override
    public void trace(Marker marker, String format, Object... args) {
        if (!this.isTraceEnabled()) return;
        super.trace(marker, format, args);
    }

    public void trace(Marker marker, Object loggable) {
        if (!this.isTraceEnabled()) return;
        // Same serialization route as trace(Object), but under the given marker.
        super.logger.trace(marker, serializer.toJsonSafe(loggable));
    }

    public void trace(Marker marker, Object[] loggable) {
        if (!this.isTraceEnabled()) return;
        super.logger.trace(marker, serializer.toJsonSafe(loggable));
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        if (!this.isTraceEnabled()) return;
        super.trace(marker, msg, t);
    }

    // debug
    public boolean isDebugEnabled() {
        // The debug overloads repeat the trace pattern exactly: check DEBUG against the instance
        // marker, then delegate or serialize.
        return this.isDebugEnabled(this.marker);
    }

    public void debug(String msg) {
        if (!this.isDebugEnabled()) return;
        super.debug(this.marker, msg);
    }

    public void debug(String format, Object arg) {
        if (!this.isDebugEnabled()) return;
        super.debug(this.marker, format, arg);
    }

    public void debug(String format, Object arg1, Object arg2) {
        if (!this.isDebugEnabled()) return;
        super.debug(this.marker, format, arg1, arg2);
    }

    public void debug(String format, Object ... args) {
        if (!this.isDebugEnabled()) return;
        super.debug(this.marker, format, args);
    }

    public void debug(Object loggable) {
        if (!this.isDebugEnabled()) return;
        // Serialization happens only after the DEBUG check passes, so disabled debug logging never
        // calls the serializer.
        super.logger.debug(this.marker, serializer.toJsonSafe(loggable));
    }

    public void debug(Object[] loggable) {
        if (!this.isDebugEnabled()) return;
        super.logger.debug(this.marker, serializer.toJsonSafe(loggable));
    }

    /**
     * As with trace, a Throwable argument is chosen over the Object form and is passed on as the
     * event's exception.
     */
    public void debug(String msg, Throwable t) {
        if (!this.isDebugEnabled()) return;
        super.debug(this.marker, msg, t);
    }

    @Override
    public void debug(Marker marker, String msg) {
        if (!this.isDebugEnabled()) return;
        super.debug(marker, msg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        if (!this.isDebugEnabled()) return;
        super.debug(marker, format, arg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        if (!this.isDebugEnabled()) return;
        super.debug(marker, format, arg1, arg2);
    }

    @Override
    public void debug(Marker marker, String format, Object... args) {
        if (!this.isDebugEnabled()) return;
        super.debug(marker, format, args);
    }

    public void debug(Marker marker, Object loggable) {
        if (!this.isDebugEnabled()) return;
        super.logger.debug(marker, serializer.toJsonSafe(loggable));
    }

    public void debug(Marker marker, Object[] loggable) {
        if (!this.isDebugEnabled()) return;
        super.logger.debug(marker, serializer.toJsonSafe(loggable));
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        if (!this.isDebugEnabled()) return;
        super.debug(marker, msg, t);
    }

    // info
    public boolean isInfoEnabled() {
        // Gates every info overload on INFO for the instance marker.
        return this.isInfoEnabled(this.marker);
    }

    public void info(String msg) {
        if (!this.isInfoEnabled()) return;
        super.info(this.marker, msg);
    }

    public void info(String format, Object arg) {
        if (!this.isInfoEnabled()) return;
        super.info(this.marker, format, arg);
    }

    public void info(String format, Object arg1, Object arg2) {
        if (!this.isInfoEnabled()) return;
        super.info(this.marker, format, arg1, arg2);
    }

    public void info(String format, Object ... args) {
        if (!this.isInfoEnabled()) return;
        super.info(this.marker, format, args);
    }

    public void info(Object loggable) {
        if (!this.isInfoEnabled()) return;
        // Here loggable is serialized once and logged as a plain message with no format arguments.
        super.logger.info(this.marker, serializer.toJsonSafe(loggable));
    }

    public void info(Object[] loggable) {
        if (!this.isInfoEnabled()) return;
        super.logger.info(this.marker, serializer.toJsonSafe(loggable));
    }

    public void info(String msg, Throwable t) {
        if (!this.isInfoEnabled()) return;
        super.info(this.marker, msg, t);
    }

    /**
     * Example: an instance built with LoggerService(logger) calling info(otherMarker, "x") first
     * checks logger.isInfoEnabled(TROUBLESHOOTING). If that is true, "x" is logged with
     * otherMarker, whatever the backend would decide for otherMarker alone.
     */
    @Override
    public void info(Marker marker, String msg) {
        if (!this.isInfoEnabled()) return;
        super.info(marker, msg);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        if (!this.isInfoEnabled()) return;
        super.info(marker, format, arg);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        if (!this.isInfoEnabled()) return;
        super.info(marker, format, arg1, arg2);
    }

    @Override
    public void info(Marker marker, String format, Object... args) {
        if (!this.isInfoEnabled()) return;
        super.info(marker, format, args);
    }

    /**
     * An explicit marker plus an object goes to the JSON route. An explicit marker plus a String
     * still resolves to info(Marker, String), because String is the more specific type.
     */
    public void info(Marker marker, Object loggable) {
        if (!this.isInfoEnabled()) return;
        super.logger.info(marker, serializer.toJsonSafe(loggable));
    }

    public void info(Marker marker, Object[] loggable) {
        if (!this.isInfoEnabled()) return;
        super.logger.info(marker, serializer.toJsonSafe(loggable));
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        if (!this.isInfoEnabled()) return;
        super.info(marker, msg, t);
    }

    // warn
    public boolean isWarnEnabled() {
        // Gates every warn overload on WARN for the instance marker.
        return this.isWarnEnabled(this.marker);
    }

    public void warn(String msg) {
        if (!this.isWarnEnabled()) return;
        super.warn(this.marker, msg);
    }

    public void warn(String format, Object arg) {
        if (!this.isWarnEnabled()) return;
        super.warn(this.marker, format, arg);
    }

    public void warn(String format, Object arg1, Object arg2) {
        if (!this.isWarnEnabled()) return;
        super.warn(this.marker, format, arg1, arg2);
    }

    public void warn(String format, Object ... args) {
        if (!this.isWarnEnabled()) return;
        super.warn(this.marker, format, args);
    }

    public void warn(Object loggable) {
        if (!this.isWarnEnabled()) return;
        // Null or unusual input is left to serializer.toJsonSafe; this method adds no handling of
        // its own.
        super.logger.warn(this.marker, serializer.toJsonSafe(loggable));
    }

    public void warn(Object[] loggable) {
        if (!this.isWarnEnabled()) return;
        super.logger.warn(this.marker, serializer.toJsonSafe(loggable));
    }

    public void warn(String msg, Throwable t) {
        if (!this.isWarnEnabled()) return;
        super.warn(this.marker, msg, t);
    }

    @Override
    public void warn(Marker marker, String msg) {
        // Like the other explicit-marker overrides, this gates on the instance marker and then
        // defers to LoggerWrapper with the caller's marker.
        if (!this.isWarnEnabled()) return;
        super.warn(marker, msg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        if (!this.isWarnEnabled()) return;
        super.warn(marker, format, arg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        if (!this.isWarnEnabled()) return;
        super.warn(marker, format, arg1, arg2);
    }

    @Override
    public void warn(Marker marker, String format, Object... args) {
        if (!this.isWarnEnabled()) return;
        super.warn(marker, format, args);
    }

    public void warn(Marker marker, Object loggable) {
        if (!this.isWarnEnabled()) return;
        super.logger.warn(marker, serializer.toJsonSafe(loggable));
    }

    /**
     * The array is passed whole to the serializer under the given marker.
     */
    public void warn(Marker marker, Object[] loggable) {
        if (!this.isWarnEnabled()) return;
        super.logger.warn(marker, serializer.toJsonSafe(loggable));
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        if (!this.isWarnEnabled()) return;
        super.warn(marker, msg, t);
    }

    // error
    public boolean isErrorEnabled() {
        // Gates every error overload on ERROR for the instance marker. If the backend filters by
        // marker, even error events are dropped when this marker is disabled.
        return this.isErrorEnabled(this.marker);
    }

    public void error(String msg) {
        if (!this.isErrorEnabled()) return;
        super.error(this.marker, msg);
    }

    public void error(String format, Object arg) {
        if (!this.isErrorEnabled()) return;
        super.error(this.marker, format, arg);
    }

    public void error(String format, Object arg1, Object arg2) {
        if (!this.isErrorEnabled()) return;
        super.error(this.marker, format, arg1, arg2);
    }

    public void error(String format, Object ... args) {
        if (!this.isErrorEnabled()) return;
        super.error(this.marker, format, args);
    }

    public void error(Object loggable) {
        if (!this.isErrorEnabled()) return;
        // Sent through the wrapped logger's marker-plus-message form, so the serialized text is
        // not treated as a format pattern by this class.
        super.logger.error(this.marker, serializer.toJsonSafe(loggable));
    }

    public void error(Object[] loggable) {
        if (!this.isErrorEnabled()) return;
        super.logger.error(this.marker, serializer.toJsonSafe(loggable));
    }

    public void error(String msg, Throwable t) {
        if (!this.isErrorEnabled()) return;
        super.error(this.marker, msg, t);
    }

    /**
     * The caller's marker goes on the event; enablement still comes from the instance marker.
     */
    @Override
    public void error(Marker marker, String msg) {
        if (!this.isErrorEnabled()) return;
        super.error(marker, msg);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        if (!this.isErrorEnabled()) return;
        super.error(marker, format, arg);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        if (!this.isErrorEnabled()) return;
        super.error(marker, format, arg1, arg2);
    }

    @Override
    public void error(Marker marker, String format, Object... args) {
        if (!this.isErrorEnabled()) return;
        super.error(marker, format, args);
    }

    public void error(Marker marker, Object loggable) {
        if (!this.isErrorEnabled()) return;
        super.logger.error(marker, serializer.toJsonSafe(loggable));
    }

    /**
     * Array variant of the explicit-marker JSON route for ERROR.
     */
    public void error(Marker marker, Object[] loggable) {
        if (!this.isErrorEnabled()) return;
        super.logger.error(marker, serializer.toJsonSafe(loggable));
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        // Returns without logging the throwable when ERROR is disabled for the instance marker.
        if (!this.isErrorEnabled()) return;
        super.error(marker, msg, t);
    }
}
