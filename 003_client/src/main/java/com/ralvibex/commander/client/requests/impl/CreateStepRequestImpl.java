package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ErrorHandling;
import com.ralvibex.commander.client.domain.ExclusiveMode;
import com.ralvibex.commander.client.domain.ProcedureStep;
import com.ralvibex.commander.client.domain.ReleaseMode;
import com.ralvibex.commander.client.domain.TimeLimitUnits;
import com.ralvibex.commander.client.domain.impl.ProcedureStepImpl;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.CreateStepRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ProcedureStepCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Impl class for createStep command.</p>
 */
class CreateStepRequestImpl extends
        AbstractCommanderRequest<ProcedureStep, ProcedureStepCallback> 
                implements CreateStepRequest {

    /**
     * Package-private. The string handed up is the command name for this request.
     */
    CreateStepRequestImpl() {
        super("createStep");
    }

    /**
     * Adds an actual parameter.
     * @return The request.
     */
    @Override
    public CreateStepRequest addActualParameter(String actualParameterName,
                    String value) {
        // One fragment per call keeps name and value together. For example, ("target", "x86")
        // becomes a fragment with actualParameterName=target and value=x86.
        CommanderRequestFragment frag = new CommanderRequestFragment();
        frag.setParameter("actualParameterName", actualParameterName);
        frag.setParameter("value", value);
        // addParameter appends, so calling this repeatedly attaches several actual parameters to
        // the step.
        addParameter("actualParameter", frag);
        return this;
    }
    
    /**
     * Handles the response received from the server.
     * <p>WARNING: this is an internal calls, please do not call it
     * unless you know what you are doing.</p> 
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The step child is fetched twice and is wrapped in ProcedureStepImpl only when present.
        if (response.getChild("step") != null) {
            m_callback.handleResponse(new ProcedureStepImpl(response.getChild("step")));
        }
        else {
            // A response without a step element reaches the callback as null.
            m_callback.handleResponse(null);
        }
    }

    /**
     * If true, the step is to run unconditionally.
     * @param alwaysRun
     * @return The request.
     */
    @Override
    public CreateStepRequest setAlwaysRun(Boolean alwaysRun) {
        // Boxed Boolean, so null passes through unchanged, not as false.
        setParameter("alwaysRun", alwaysRun);
        return this;
    }

    /**
     * If true, broadcast execution of the step.
     * @param broadcast
     * @return The request.
     */
    @Override
    public CreateStepRequest setBroadcast(Boolean broadcast) {
        setParameter("broadcast", broadcast);
        return this;
    }

    /**
     * Required if a command step. The command to execute.
     * @param command
     * @return The request.
     */
    @Override
    public CreateStepRequest setCommand(String command) {
        // The command text is sent verbatim. Nothing here checks that it is set for a command
        // step.
        setParameter("command", command);
        return this;
    }

    /**
     * A conditional expression for the step.
     * @param condition
     * @return The request.
     */
    @Override
    public CreateStepRequest setCondition(String condition) {
        setParameter("condition", condition);
        return this;
    }

    /**
     * Credential name.
     * @param credentialName
     * @return The request.
     */
    @Override
    public CreateStepRequest setCredentialName(String credentialName) {
        setParameter("credentialName", credentialName);
        return this;
    }

    /**
     * An optional description for the step.
     * @param description
     * @return The request.
     */
    @Override
    public CreateStepRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    /**
     * Indicates the action to take when the step fails.
     * @param errorHandling
     * @return The request.
     */
    @Override
    public CreateStepRequest setErrorHandling(ErrorHandling errorHandling) {
        // name() of the constant is sent, so renaming an ErrorHandling constant changes the value
        // in the request. Passing null throws NullPointerException.
        setParameter("errorHandling", errorHandling.name());
        return this;
    }

    /**
     * If true, the step requests an exclusive lock while it runs; the 
     * lock is released when the step completes unless the caller 
     * additionally sets 'releaseExclusive' to false.
     * @param exclusive
     * @return The request.
     */
    @Override
    public CreateStepRequest setExclusive(Boolean exclusive) {
        // exclusive, exclusiveMode, releaseExclusive and releaseMode are all sent as separate
        // parameters. This class does not check that they agree.
        setParameter("exclusive", exclusive);
        return this;
    }

    /**
     * If exclusive is true then this parameter determines which 
     * exclusive lock is requested while the step runs.
     * @param exclusiveMode
     * @return The request.
     */
    @Override
    public CreateStepRequest setExclusiveMode(ExclusiveMode exclusiveMode) {
        // A null mode throws NullPointerException here, unlike the Boolean exclusive flag, which
        // lets null through.
        setParameter("exclusiveMode", exclusiveMode.name());
        return this;
    }

    /**
     * A name for the logfile for the step.
     * @param logFileName
     * @return The request.
     */
    @Override
    public CreateStepRequest setLogFileName(String logFileName) {
        setParameter("logFileName", logFileName);
        return this;
    }

    /**
     * If present, renames the step.
     * @param newName
     * @return The request.
     */
    @Override
    public CreateStepRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    /**
     * If true, the step runs in parallel.
     * @param parallel
     * @return The request.
     */
    @Override
    public CreateStepRequest setParallel(Boolean parallel) {
        setParameter("parallel", parallel);
        return this;
    }

    /**
     * The postprocessor for the step.
     * @param postProcessor
     * @return The request.
     */
    @Override
    public CreateStepRequest setPostProcessor(String postProcessor) {
        setParameter("postProcessor", postProcessor);
        return this;
    }

    /**
     * An expression used to determine actual applicability of the 
     * step.
     * @param precondition
     * @return The request.
     */
    @Override
    public CreateStepRequest setPrecondition(String precondition) {
        setParameter("precondition", precondition);
        return this;
    }

    /**
     * Name of the procedure containing the step.
     * @param procedureName
     * @return The request.
     */
    @Override
    public CreateStepRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return this;
    }

    /**
     * Name of the project.
     * @param projectName
     * @return The request.
     */
    @Override
    public CreateStepRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    /**
     * If false, then any exclusive lock associated with this procedure
     * step is held after the step completes; if it is true, then the 
     * exclusive lock will be released when the step completes.
     * @param releaseExclusive
     * @return The request.
     */
    @Override
    public CreateStepRequest setReleaseExclusive(Boolean releaseExclusive) {
        // Boxed Boolean, so null is forwarded as is. This flag is independent of releaseMode in
        // this class.
        setParameter("releaseExclusive", releaseExclusive);
        return this;
    }

    /**
     * Specifies which exclusive locks are released when the step
     * completes.
     * @param releaseMode
     * @return The request.
     */
    @Override
    public CreateStepRequest setReleaseMode(ReleaseMode releaseMode) {
        // The constant's name() is sent, and null throws NullPointerException.
        setParameter("releaseMode", releaseMode.name());
        return this;
    }

    /**
     * An optional resource where this step is to run.
     * @param resourceName
     * @return The request.
     */
    @Override
    public CreateStepRequest setResourceName(String resourceName) {
        setParameter("resourceName", resourceName);
        return this;
    }

    /**
     * A string specifying a path and arguments for a non-default shell
     * to run a command step.
     * @param shell
     * @return The request.
     */
    @Override
    public CreateStepRequest setShell(String shell) {
        setParameter("shell", shell);
        return this;
    }

    /**
     * Procedure or state step name.
     * @param stepName
     * @return The request.
     */
    @Override
    public CreateStepRequest setStepName(String stepName) {
        setParameter("stepName", stepName);
        return this;
    }

    /**
     * If present, subprocedure name.
     * @param subprocedure
     * @return The request.
     */
    @Override
    public CreateStepRequest setSubprocedure(String subprocedure) {
        // Sent independently of command. Setting both is not rejected here.
        setParameter("subprocedure", subprocedure);
        return this;
    }

    /**
     * Project name of the subprocedure.
     * @param subproject
     * @return The request.
     */
    @Override
    public CreateStepRequest setSubproject(String subproject) {
        setParameter("subproject", subproject);
        return this;
    }

    /**
     * The maximum amount of time that the step is allowed to run.
     * @param timeLimit
     * @return The request.
     */
    @Override
    public CreateStepRequest setTimeLimit(String timeLimit) {
        // The limit is a String with no unit. It is read together with setTimeLimitUnits.
        setParameter("timeLimit", timeLimit);
        return this;
    }

    /**
     * The time limit units.
     * @param timeLimitUnits
     * @return The request.
     */
    @Override
    public CreateStepRequest setTimeLimitUnits(TimeLimitUnits timeLimitUnits) {
        // Null throws NullPointerException. The constant's name() is the value sent.
        setParameter("timeLimitUnits", timeLimitUnits.name());
        return this;
    }

    /**
     * The working directory in which to execute the step.
     * @param workingDirectory
     * @return The request.
     */
    @Override
    public CreateStepRequest setWorkingDirectory(String workingDirectory) {
        setParameter("workingDirectory", workingDirectory);
        return this;
    }

    /**
     * An optional workspace name for override.
     * @param workspaceName
     * @return The request.
     */
    @Override
    public CreateStepRequest setWorkspaceName(String workspaceName) {
        setParameter("workspaceName", workspaceName);
        return this;
    }

}
