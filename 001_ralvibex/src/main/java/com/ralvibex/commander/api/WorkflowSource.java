/*
 * Lists three workflow sources, and because the constants are lowercase, name() gives back the
 * same lowercase text.
 */
package com.ralvibex.commander.api;

public enum WorkflowSource {
    arguments, schedule, state
}
