package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.JobPriority;
import com.ralvibex.commander.client.responses.RunProcedureResponseCallback;

/**
 * Runs a procedure in the given project.
 */
public interface RunProcedureRequest extends CommanderRequest<RunProcedureResponseCallback>, HasActualParameters<RunProcedureRequest> {

    /**
     * (Optional) A credential parameter, given by parameter name, user name and password,
     * to be used for the job.
     */
    public RunProcedureRequest addCredentialParameter(String parameterName, String userName, String password);

    /**
     * (Optional) A credential to be used for the job.
     */
    public RunProcedureRequest setCredentialName(String credentialName);

    /**
     * (Optional) This is the preset destination project override.
     */
    public RunProcedureRequest setDestinationProject(String destinationProject);

    /**
     * (Optional) Specifies the priority of the procedure job for running at the global level.
     */
    public RunProcedureRequest setJobPriority(JobPriority jobPriority);

    /**
     * (Optional) The password to use to log in directly to the client applet when the
     * credential store is unavailable.
     */
    public RunProcedureRequest setPassword(String password);

    /**
     * (Required) Name of the procedure to be run.
     */
    public RunProcedureRequest setProcedureName(String procedureName);

    /**
     * (Required) Name of the project that contains the procedure. The ID of the project that
     * contains the procedure can also be used as an alternative to the project name.
     */
    public RunProcedureRequest setProjectName(String projectName);

    /**
     * (Optional) The name of the schedule on whose behalf the job is started.
     */
    public RunProcedureRequest setScheduleName(String scheduleName);

    /**
     * (Optional) The user name to use to log in directly to the client applet when the
     * credential store is unavailable.
     */
    public RunProcedureRequest setUserName(String userName);
}
