/*
 * Maps two mail part layouts to MimeMessageHelper's int mode constants; getMode returns the
 * constant for that helper's constructor.
 */
package com.ralvibex.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * How a mail message is split into parts, as the {@link MimeMessageHelper} modes.
 */
public enum MultipartMode {
    none(MimeMessageHelper.MULTIPART_MODE_NO),
    mixedRelated(MimeMessageHelper.MULTIPART_MODE_MIXED_RELATED);

    private final int m_mode;

    MultipartMode(int mode) {
        m_mode = mode;
    }

    public int getMode() {
        return m_mode;
    }

    /**
     * A runtime marker for methods; nothing in this enum reads it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
