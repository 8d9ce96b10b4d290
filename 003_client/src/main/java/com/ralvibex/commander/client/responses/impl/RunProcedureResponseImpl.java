/*
 * Exposes the job id from a run-procedure reply by reading the "jobId" intrinsic of the wrapped
 * CommanderObject on each call. Nothing is parsed or cached up front.
 */
package com.ralvibex.commander.client.responses.impl;

import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.RunProcedureResponse;

public class RunProcedureResponseImpl implements RunProcedureResponse {
	public RunProcedureResponseImpl(final CommanderObject commanderObject) {
		m_commanderObject = commanderObject;
	}

	@Override
	public String getJobId() {
		return m_commanderObject.getIntrinsic("jobId");
	}

	private final CommanderObject m_commanderObject;
}
