/*
 * Request typed to ProcedureStepCallback; project, procedure and step names are set through
 * setters that return this interface.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ProcedureStepCallback;

public interface GetStepRequest extends CommanderRequest<ProcedureStepCallback> {

    GetStepRequest setProcedureName(String procedureName);

    GetStepRequest setProjectName(String projectName);

    GetStepRequest setStepName(String stepName);

}
