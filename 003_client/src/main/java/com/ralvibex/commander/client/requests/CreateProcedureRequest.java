/*
 * Declares a request that creates a procedure in a project, answered through ProcedureCallback. It
 * also carries credential, resource and workspace names, a description and a job name template;
 * setters chain.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ProcedureCallback;

public interface CreateProcedureRequest extends CommanderRequest<ProcedureCallback> {
	CreateProcedureRequest setCredentialName(String credentialName);
	CreateProcedureRequest setDescription(String description);
	CreateProcedureRequest setJobNameTemplate(String jobNameTemplate);
	CreateProcedureRequest setProcedureName(String procedureName);
	CreateProcedureRequest setProjectName(String projectName);
	CreateProcedureRequest setResourceName(String resourceName);
	CreateProcedureRequest setWorkspaceName(String workspaceName);
}
