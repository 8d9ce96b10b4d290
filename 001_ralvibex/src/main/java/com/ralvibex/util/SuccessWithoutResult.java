package com.ralvibex.util;

/**
 * A success with nothing to render.
 */
public class SuccessWithoutResult<R> extends SuccessWithResult<R> {
    public SuccessWithoutResult() {
        super(null);
    }
}
