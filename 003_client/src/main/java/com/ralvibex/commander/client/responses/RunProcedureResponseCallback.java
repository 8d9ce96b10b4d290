/*
 * Sets BaseCallback's type argument to RunProcedureResponse, which holds the job id.
 */
package com.ralvibex.commander.client.responses;

public interface RunProcedureResponseCallback extends BaseCallback<RunProcedureResponse> {}
