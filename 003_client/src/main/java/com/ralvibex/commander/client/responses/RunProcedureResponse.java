/*
 * Carries a single value, the job id, as a String.
 */
package com.ralvibex.commander.client.responses;

public interface RunProcedureResponse {
    String getJobId();
}
