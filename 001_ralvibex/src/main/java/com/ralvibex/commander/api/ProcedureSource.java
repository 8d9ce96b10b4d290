/*
 * Lists the three procedure sources: arguments, schedule and state.
 */
package com.ralvibex.commander.api;

public enum ProcedureSource {
    arguments, schedule, state
}
