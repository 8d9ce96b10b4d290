package com.ralvibex.domain;

/**
 * Whether a step is being aborted; a forced abort also stops the steps that always run.
 */
public enum AbortStatus {
    ABORT, FORCE_ABORT
}
