package com.ralvibex.util;

/**
 * Something that runs, or is woken up, when triggered.
 */
public interface Triggerable {
    void trigger();
}
