/*
 * Declares chainable setters for creating a procedure step, typed by ProcedureStepCallback, and
 * extends HasActualParameters under its own type. The step, procedure and project names are all
 * marked required. The remaining setters are optional and use boxed Boolean for flags, so null is
 * accepted. Choices use the ErrorHandling, ExclusiveMode, ReleaseMode and TimeLimitUnits types,
 * and commands, conditions, paths and names use String.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.ErrorHandling;
import com.ralvibex.commander.client.domain.ExclusiveMode;
import com.ralvibex.commander.client.domain.ReleaseMode;
import com.ralvibex.commander.client.domain.TimeLimitUnits;
import com.ralvibex.commander.client.responses.ProcedureStepCallback;

public interface CreateStepRequest extends CommanderRequest<ProcedureStepCallback>, HasActualParameters<CreateStepRequest> {
    //Required
    CreateStepRequest setStepName(String stepName); //variable="/projects/$[/session/restApiProjects]/procedures/$[/session/restApiProcedures]/steps"

    CreateStepRequest setProcedureName(String procedureName); //type="text" nullable="false" variable="/session/restApiProcedures"

    CreateStepRequest setProjectName(String projectName); //type="text" nullable="false" variable="/session/restApiProjects"

    //Optional
    CreateStepRequest setAlwaysRun(Boolean alwaysRun); //type="xs:boolean"

    CreateStepRequest setBroadcast(Boolean broadcast); //type="xs:boolean"

    CreateStepRequest setCommand(String command);

    CreateStepRequest setCondition(String condition);

    CreateStepRequest setCredentialName(String credentialName); //variable="/session/restApiCredentials"

    CreateStepRequest setDescription(String description);

    CreateStepRequest setErrorHandling(ErrorHandling errorHandling);

    CreateStepRequest setExclusive(Boolean exclusive); //type="xs:boolean"

    /**
     * Takes an ExclusiveMode rather than free text, so a misspelt mode name is rejected by the
     * compiler instead of being passed through.
     */
    CreateStepRequest setExclusiveMode(ExclusiveMode exclusiveMode); //values="none,stepWithinProc,job"

    CreateStepRequest setLogFileName(String logFileName);

    CreateStepRequest setNewName(String newName);

    CreateStepRequest setParallel(Boolean parallel); //type="xs:boolean"

    CreateStepRequest setPostProcessor(String postProcessor); //nullable="true" variable="/projects/$[/session/restApiProjects]/procedures/$[/session/restApiProcedures]/steps"

    CreateStepRequest setPrecondition(String precondition);

    CreateStepRequest setReleaseExclusive(Boolean releaseExclusive); //type="xs:boolean"

    /**
     * Typed as ReleaseMode rather than String for the same reason as the exclusive mode, so only
     * values of that type can be chosen.
     */
    CreateStepRequest setReleaseMode(ReleaseMode releaseMode); //values="none,releaseWhenStepFinishes,releaseWhenJobFinishes"

    CreateStepRequest setResourceName(String resourceName); //nullable="true" variable="/session/restApiResources"

    CreateStepRequest setShell(String shell);

    CreateStepRequest setSubprocedure(String subprocedure); //nullable="true" variable="/agent/target/restApiSubprocedures"

    CreateStepRequest setSubproject(String subproject); //nullable="true" variable="/session/restApiProjects"

    /**
     * The time limit is a String while its unit comes from a separate TimeLimitUnits setter, so a
     * limit such as 30 and its unit are supplied in two calls.
     */
    CreateStepRequest setTimeLimit(String timeLimit);

    CreateStepRequest setTimeLimitUnits(TimeLimitUnits timeLimitUnits);

    CreateStepRequest setWorkingDirectory(String workingDirectory);

    CreateStepRequest setWorkspaceName(String workspaceName);
}
