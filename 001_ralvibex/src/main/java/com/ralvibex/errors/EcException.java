/*
 * Carries an ErrorCode and an optional location next to the usual message and cause of a runtime
 * exception. Instances come only through code(...), which returns a Builder. The builder's
 * location, message and cause calls are optional and can be chained, and build() hands their
 * values to the private constructor.
 */
package com.ralvibex.errors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The error an operation reports: a code, the argument or place it concerns, and a message.
 * Built with {@link #code(ErrorCode)}.
 */
public class EcException extends RuntimeException {
    /**
     * Never null; toString reads its code.
     */
    @NotNull private final ErrorCode m_errorCode;
    @Nullable private final String m_location;

    private EcException(@NotNull ErrorCode errorCode, @Nullable String location, @Nullable String message,
                        @Nullable Throwable cause) {
        super(message, cause);
        m_errorCode = errorCode;
        m_location = location;
    }

    @NotNull
    public static Builder code(@NotNull ErrorCode errorCode) {
        return new Builder(errorCode);
    }

    @NotNull
    public ErrorCode getErrorCode() {
        return m_errorCode;
    }

    @Nullable
    public String getLocation() {
        return m_location;
    }

    /**
     * The message alone, without code or location.
     */
    @Nullable
    public String getSimpleMessage() {
        return super.getMessage();
    }

    @Override
    public String toString() {
        // Gives "[" + the code + "]: " + the message; when the message is null, the text null
        // appears after the colon.
        return "[" + m_errorCode.getCode() + "]: " + getMessage();
    }

    public static class Builder {
        @NotNull private final ErrorCode m_errorCode;
        @Nullable private String m_location;
        @Nullable private String m_message;
        @Nullable private Throwable m_cause;

        /**
         * Package-private, so callers outside this package start from EcException.code.
         */
        Builder(@NotNull ErrorCode errorCode) {
            m_errorCode = errorCode;
        }

        @NotNull
        public Builder location(@Nullable String location) {
            m_location = location;
            return this;
        }

        /**
         * @param format a String.format pattern, used as it is when no arguments follow
         */
        @NotNull
        public Builder message(@Nullable String format, Object... args) {
            // message("Bad %s", "x") gives "Bad x". message("100%") with no arguments keeps "100%"
            // as it is, and so avoids the exception String.format raises on a lone %. A null
            // format stays null.
            m_message = format == null || args.length == 0 ? format : String.format(format, args);
            return this;
        }

        @NotNull
        public Builder cause(@Nullable Throwable cause) {
            m_cause = cause;
            return this;
        }

        @NotNull
        public EcException build() {
            // Every call makes a new exception from the builder's current values, so one builder
            // can produce several.
            return new EcException(m_errorCode, m_location, m_message, m_cause);
        }
    }
}
