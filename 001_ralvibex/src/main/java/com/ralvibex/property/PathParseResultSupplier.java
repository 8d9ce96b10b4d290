/*
 * Hands out empty path results tied to the lazily wired string expander, so that evalJavaScript
 * can later fill them in.
 */
package com.ralvibex.property;

import com.ralvibex.dao.StringExpander;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the results that scripts complete.
 */
public class PathParseResultSupplier {
    @Lazywired
    private StringExpander m_stringExpander;

    @NotNull
    public PathParseResult create() {
        return new PathParseResult(m_stringExpander);
    }
}
