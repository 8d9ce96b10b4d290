/*
 * Request typed to ProcedureCallback; procedure and project names, new name, description, job name
 * template and default credential, resource and workspace names are set by setters returning this
 * interface.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ProcedureCallback;

public interface ModifyProcedureRequest extends CommanderRequest<ProcedureCallback> {

    ModifyProcedureRequest setCredentialName(String credentialName);

    ModifyProcedureRequest setDescription(String description);

    ModifyProcedureRequest setJobNameTemplate(String jobNameTemplate);

    ModifyProcedureRequest setNewName(String newName);

    ModifyProcedureRequest setProcedureName(String procedureName);

    ModifyProcedureRequest setProjectName(String projectName);

    ModifyProcedureRequest setResourceName(String resourceName);

    ModifyProcedureRequest setWorkspaceName(String workspaceName);

}
