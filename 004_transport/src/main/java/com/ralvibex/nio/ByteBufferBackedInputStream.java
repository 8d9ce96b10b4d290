/*
 * Exposes the remaining bytes of a ByteBuffer as an InputStream. Each read consumes from the
 * buffer itself, so the caller's buffer position advances and the bytes read are no longer
 * remaining in it.
 */
package com.ralvibex.nio;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the remaining bytes of a buffer, advancing its position.
 */
public class ByteBufferBackedInputStream extends InputStream {
    @NotNull private final ByteBuffer m_buffer;

    public ByteBufferBackedInputStream(@NotNull ByteBuffer buffer) {
        m_buffer = buffer;
    }

    @Override
    public int read() {
        // Masking maps a negative byte such as 0xff to 255, so only the end of the buffer yields
        // -1.
        return m_buffer.hasRemaining() ? m_buffer.get() & 0xff : -1;
    }

    @Override
    public int read(@NotNull byte[] bytes, int offset, int length) {
        if (length == 0) {
            return 0;
        }
        if (!m_buffer.hasRemaining()) {
            return -1;
        }
        // Copies no more than remains: asking for 100 bytes with 30 left copies 30 and returns 30.
        final int count = Math.min(length, m_buffer.remaining());
        m_buffer.get(bytes, offset, count);
        return count;
    }

    @Override
    public int available() {
        return m_buffer.remaining();
    }
}
