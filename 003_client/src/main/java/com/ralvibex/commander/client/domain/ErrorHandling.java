/*
 * Six error-handling choices returned by JobStep.getErrorHandling; constant names are
 * case-sensitive.
 */
package com.ralvibex.commander.client.domain;

public enum ErrorHandling {
    abortJob,
    abortJobNow,
    abortProcedure,
    abortProcedureNow,
    failProcedure,
    ignore
}
