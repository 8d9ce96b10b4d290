/*
 * Request typed to ProcedureStepListCallback, taking project and procedure names through setters
 * that return this interface.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ProcedureStepListCallback;

public interface GetStepsRequest extends CommanderRequest<ProcedureStepListCallback> {

    GetStepsRequest setProcedureName(String procedureName);

    GetStepsRequest setProjectName(String projectName);

}
