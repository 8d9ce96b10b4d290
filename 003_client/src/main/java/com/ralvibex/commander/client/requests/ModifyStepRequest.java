package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.ErrorHandling;
import com.ralvibex.commander.client.domain.ExclusiveMode;
import com.ralvibex.commander.client.domain.ReleaseMode;
import com.ralvibex.commander.client.domain.TimeLimitUnits;
import com.ralvibex.commander.client.responses.ProcedureStepCallback;

/**
 * Modifies the resource of a step, the shell to be used for the step, and other parameters.
 */
public interface ModifyStepRequest extends CommanderRequest<ProcedureStepCallback>, HasActualParameters<ModifyStepRequest> {

    /**
     * (Optional) If set to true, this step is always run.
     */
    public ModifyStepRequest setAlwaysRun(Boolean alwaysRun);

    /**
     * (Optional) If broadcast is set to true, then this step is broadcast to run
     * on all agents. The resourceName parameter becomes a resourcePoolName
     * parameter specifying the pool that contains the agents.
     */
    public ModifyStepRequest setBroadcast(Boolean broadcast);

    /**
     * (Optional) Call actualParameter more than once to update your
     * procedure when actual parameters are added or modified. Actual
     * parameters are inherited from the container of this object, if present.
     */
    public ModifyStepRequest setClearActualParameters(Boolean clearActualParameters);

    /**
     * (Optional) The command used to run a step in the specified shell.
     */
    public ModifyStepRequest setCommand(String command);

    /**
     * (Optional) This field is evaluated before a job step is scheduled to run.
     * If the return value is false, then the job step is skipped.
     */
    public ModifyStepRequest setCondition(String condition);

    /**
     * (Optional) When the resource on which the step is to be run requires a
     * credential for execution, this is the name of the credential. If no
     * credential name is specified, then the credential defaults to the
     * credential for the parent procedure, if the parent step's resource is
     * the same as the current step's resource. If no credential is found in
     * this manner, then no credential is used.
     */
    public ModifyStepRequest setCredentialName(String credentialName);

    /**
     * (Optional) Description of the step.
     */
    public ModifyStepRequest setDescription(String description);

    /**
     * (Optional) Error handling performed on the step.
     */
    public ModifyStepRequest setErrorHandling(ErrorHandling errorHandling);

    /**
     * (Optional) If set to true, then this step is automatically set to run
     * in different resources using the same resource pool as a serialized step.
     */
    public ModifyStepRequest setExclusive(Boolean exclusive);

    /**
     * (Optional) Defines the behavior when releaseExclusive is true and
     * exclusive is false and the step is running on a resource in the
     * specified resource pool(s).
     */
    public ModifyStepRequest setExclusiveMode(ExclusiveMode exclusiveMode);

    /**
     * (Optional) Name of the log file to use (default = same as step name, with
     * spaces in the step name replaced with underscore characters).
     */
    public ModifyStepRequest setLogFileName(String logFileName);

    /**
     * (Optional) The new name to assign to the step.
     */
    public ModifyStepRequest setNewName(String newName);

    /**
     * (Optional) Run the procedure in parallel with the steps that follow. The
     * next step waits for all parallel steps to finish before being initiated.
     */
    public ModifyStepRequest setParallel(Boolean parallel);

    /**
     * (Optional) Name of the step's postprocessor subprocedure.
     */
    public ModifyStepRequest setPostProcessor(String postProcessor);

    /**
     * (Optional) The step does not run unless this condition evaluates to true.
     */
    public ModifyStepRequest setPrecondition(String precondition);

    /**
     * (Optional) Override the procedure name from the path in stepName.
     */
    public ModifyStepRequest setProcedureName(String procedureName);

    /**
     * (Optional) Override the project name from the path in stepName.
     */
    public ModifyStepRequest setProjectName(String projectName);

    /**
     * (Optional) Release the specified resource pool or resource when finished
     * with the step. The default is false.
     */
    public ModifyStepRequest setReleaseExclusive(Boolean releaseExclusive);

    /**
     * (Optional) Specify when the step is to release a resource over the
     * course of a series of steps that are run to a release resource.
     */
    public ModifyStepRequest setReleaseMode(ReleaseMode releaseMode);

    /**
     * (Optional) Name of the resource or resource pool in which to run the step.
     * Depending on the step's settings, this parameter might be interpreted as
     * the name of an agent host or the name of a resource pool.
     */
    public ModifyStepRequest setResourceName(String resourceName);

    /**
     * (Optional) Shell to be used on the resource (can be sh, ksh, csh,
     * bsh, bash, perl, python, ruby).
     */
    public ModifyStepRequest setShell(String shell);

    /**
     * (Required) Name of the step to be modified.
     */
    public ModifyStepRequest setStepName(String stepName);

    /**
     * (Optional) The name of the procedure to run if the step is a
     * subprocedure call.
     */
    public ModifyStepRequest setSubprocedure(String subprocedure);

    /**
     * (Optional) The name of the project to run if the step is a subprocedure
     * call.
     */
    public ModifyStepRequest setSubproject(String subproject);

    /**
     * (Optional) Time limit, in the units specified by timeLimitUnits, for a
     * step to run.
     */
    public ModifyStepRequest setTimeLimit(String timeLimit);

    /**
     * (Optional) Units used to interpret the timeLimit parameter.
     */
    public ModifyStepRequest setTimeLimitUnits(TimeLimitUnits timeLimitUnits);

    /**
     * (Optional) This working directory overrides anything specified by the
     * procedure or resource.
     */
    public ModifyStepRequest setWorkingDirectory(String workingDirectory);

    /**
     * (Optional) A workspace to override any specified by the procedure's
     * resource.
     */
    public ModifyStepRequest setWorkspaceName(String workspaceName);
}
