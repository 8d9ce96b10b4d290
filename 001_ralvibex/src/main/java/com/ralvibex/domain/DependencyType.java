package com.ralvibex.domain;

/**
 * How a step waits on another: to start after it finishes or starts, or to finish after it finishes.
 */
public enum DependencyType {
    FINISH_TO_FINISH, FINISH_TO_START, START_TO_START
}
