package com.ralvibex.util;

/**
 * Where something goes relative to another: before it or after it.
 */
public enum Relative {
    before,
    after
}
