/*
 * Result kinds returned by the Job and JobStep outcome getters, with lowercase names and success
 * first.
 */
package com.ralvibex.commander.client.domain;

public enum JobOutcome {
    success,
    warning,
    error,
    skipped
}
