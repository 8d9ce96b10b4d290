package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ProcedureListCallback;

/**
 * Get Procedures request.
 */
public interface GetProceduresRequest extends CommanderRequest<ProcedureListCallback> {
    
    /**
     * The project containing the procedures to retrieve.
     *
     * @param name project name
     * @return this
     */
    GetProceduresRequest setProjectName(String name);
}
