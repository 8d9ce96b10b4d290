/*
 * Abort kinds reported by Job and JobStep through getAbortStatus.
 */
package com.ralvibex.commander.client.domain;

public enum AbortStatus {
    ABORT,
    FORCE_ABORT
}
