/*
 * Builds a modifyStep command, the largest of these builders: each setter stores one named
 * parameter on the inherited request state and returns this so calls chain. There are three kinds
 * of value: Strings passed unchanged, boxed Booleans passed as objects, and enums (error handling,
 * exclusive mode, release mode, time-limit units) converted to their constant names.
 * addActualParameter adds a separate name/value fragment under actualParameter. handleResponse
 * turns a step child of the reply into a ProcedureStepImpl for the inherited m_callback, or hands
 * it null when no step child exists.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ErrorHandling;
import com.ralvibex.commander.client.domain.ExclusiveMode;
import com.ralvibex.commander.client.domain.ProcedureStep;
import com.ralvibex.commander.client.domain.ReleaseMode;
import com.ralvibex.commander.client.domain.TimeLimitUnits;
import com.ralvibex.commander.client.domain.impl.ProcedureStepImpl;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.ModifyStepRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ProcedureStepCallback;

import org.jetbrains.annotations.NotNull;

class ModifyStepRequestImpl extends AbstractCommanderRequest<ProcedureStep,ProcedureStepCallback> implements ModifyStepRequest {

    ModifyStepRequestImpl() {
        // The command name given here selects the server operation; each parameter key below is
        // sent under it.
        super("modifyStep");
    }

    @Override
    public ModifyStepRequest addActualParameter(String paramName, String value) {
        // Each call builds a new fragment, so each actual parameter becomes its own entry, holding
        // exactly one actualParameterName and one value. The entry is added through addParameter,
        // not setParameter.
        CommanderRequestFragment frag = new CommanderRequestFragment();

        // TODO: protect against bogus keys.
        frag.setParameter("actualParameterName", paramName);
        frag.setParameter("value", value);

        addParameter("actualParameter", frag);

        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The reply child looked up is named step, and it is wrapped as a ProcedureStepImpl. If
        // the child is absent, the callback receives null rather than an exception being thrown,
        // so the callback has to allow for null.
        if (response.getChild("step") != null) {
            m_callback.handleResponse(new ProcedureStepImpl(response.getChild("step")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyStepRequest setAlwaysRun(Boolean alwaysRun) {
        // This and the other Boolean setters pass the boxed object straight to setParameter; only
        // the enum setters do a conversion.
        setParameter("alwaysRun", alwaysRun);
        return this;
    }

    @Override
    public ModifyStepRequest setBroadcast(Boolean broadcast) {
        setParameter("broadcast", broadcast);
        return this;
    }

    @Override
    public ModifyStepRequest setClearActualParameters(Boolean clearActualParameters) {
        setParameter("clearActualParameters", clearActualParameters);
        return this;
    }

    @Override
    public ModifyStepRequest setCommand(String command) {
        // Command text, like the shell, condition and precondition strings, is sent exactly as
        // given, without any parsing here.
        setParameter("command", command);
        return this;
    }

    @Override
    public ModifyStepRequest setCondition(String condition) {
        setParameter("condition", condition);
        return this;
    }

    @Override
    public ModifyStepRequest setCredentialName(String credentialName) {
        setParameter("credentialName", credentialName);
        return this;
    }

    @Override
    public ModifyStepRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    @Override
    public ModifyStepRequest setErrorHandling(ErrorHandling errorHandling) {
        // Enum.name() yields the declared constant name, independent of toString. A null
        // errorHandling throws NullPointerException at this line, and no parameter is recorded.
        setParameter("errorHandling", errorHandling.name());
        return this;
    }

    @Override
    public ModifyStepRequest setExclusive(Boolean exclusive) {
        setParameter("exclusive", exclusive);
        return this;
    }

    @Override
    public ModifyStepRequest setExclusiveMode(ExclusiveMode exclusiveMode) {
        // This uses the same name() conversion as setErrorHandling, so a null exclusiveMode also
        // fails before anything is stored.
        setParameter("exclusiveMode", exclusiveMode.name());
        return this;
    }

    @Override
    public ModifyStepRequest setLogFileName(String logFileName) {
        setParameter("logFileName", logFileName);
        return this;
    }

    @Override
    public ModifyStepRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    @Override
    public ModifyStepRequest setParallel(Boolean parallel) {
        setParameter("parallel", parallel);
        return this;
    }

    @Override
    public ModifyStepRequest setPostProcessor(String postProcessor) {
        setParameter("postProcessor", postProcessor);
        return this;
    }

    @Override
    public ModifyStepRequest setPrecondition(String precondition) {
        setParameter("precondition", precondition);
        return this;
    }

    @Override
    public ModifyStepRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return this;
    }

    @Override
    public ModifyStepRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public ModifyStepRequest setReleaseExclusive(Boolean releaseExclusive) {
        setParameter("releaseExclusive", releaseExclusive);
        return this;
    }

    @Override
    public ModifyStepRequest setReleaseMode(ReleaseMode releaseMode) {
        // The releaseMode constant name is sent as text, and a null argument throws
        // NullPointerException from name().
        setParameter("releaseMode", releaseMode.name());
        return this;
    }

    @Override
    public ModifyStepRequest setResourceName(String resourceName) {
        setParameter("resourceName", resourceName);
        return this;
    }

    @Override
    public ModifyStepRequest setShell(String shell) {
        setParameter("shell", shell);
        return this;
    }

    @Override
    public ModifyStepRequest setStepName(String stepName) {
        setParameter("stepName", stepName);
        return this;
    }

    @Override
    public ModifyStepRequest setSubprocedure(String subprocedure) {
        setParameter("subprocedure", subprocedure);
        return this;
    }

    @Override
    public ModifyStepRequest setSubproject(String subproject) {
        setParameter("subproject", subproject);
        return this;
    }

    @Override
    public ModifyStepRequest setTimeLimit(String timeLimit) {
        // The time limit stays a String, so its number is not checked here. Its unit is sent
        // separately by setTimeLimitUnits.
        setParameter("timeLimit", timeLimit);
        return this;
    }

    @Override
    public ModifyStepRequest setTimeLimitUnits(TimeLimitUnits timeLimitUnits) {
        // The constant name of timeLimitUnits is sent as a string, and a null argument fails at
        // name() before setParameter runs.
        setParameter("timeLimitUnits", timeLimitUnits.name());
        return this;
    }

    @Override
    public ModifyStepRequest setWorkingDirectory(String workingDirectory) {
        setParameter("workingDirectory", workingDirectory);
        return this;
    }

    @Override
    public ModifyStepRequest setWorkspaceName(String workspaceName) {
        setParameter("workspaceName", workspaceName);
        return this;
    }
}
