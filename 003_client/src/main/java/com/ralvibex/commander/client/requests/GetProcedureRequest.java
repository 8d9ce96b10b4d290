package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ProcedureCallback;

/**
 * Get Procedure request.
 */
public interface GetProcedureRequest extends CommanderRequest<ProcedureCallback> {
    
    /**
     * The name of the procedure to retrieve.
     *
     * @param name procedure name
     * @return this
     */
    GetProcedureRequest setProcedureName(String name);
    
    /**
     * The project containing the procedure to retrieve.
     *
     * @param name project name
     * @return this
     */
    GetProcedureRequest setProjectName(String name);
}
