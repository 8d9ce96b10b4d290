package com.ralvibex.domain;

/**
 * Where a state (or stage) goes relative to another: right before it or right after it.
 */
public enum TransitionDirection {
    BEFORE, AFTER
}
