/*
 * Declares chainable setters for deleting a named email notifier, answered through
 * CommanderObjectCallback. Beyond the required notifier name, the optional setters take job, job
 * step, procedure, project, state definition, state, step, workflow definition and workflow
 * values.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteEmailNotifierRequest extends CommanderRequest<CommanderObjectCallback>  {
    //Required
    DeleteEmailNotifierRequest setNotifierName(String notifierName); //variable="/props/emailNotifiers/..."

    //Optional
    DeleteEmailNotifierRequest setJobId(String jobId); //variable="/jobs"

    /**
     * The job step id is a boxed Long while the job id above is a String, so this id is passed as
     * a number and can still be left null.
     */
    DeleteEmailNotifierRequest setJobStepId(Long jobStepId);//type="xs:positiveInteger" variable="/jobSteps"

    DeleteEmailNotifierRequest setProcedureName(String procedureName); //variable="/projects/$[/session/restApiProjects]/procedures/$[/session/restApiProcedures]/..."

    DeleteEmailNotifierRequest setProjectName(String projectName); //variable="/session/restApiProjects"

    DeleteEmailNotifierRequest setStateDefinitionName(String stateDefinitionName);//variable="/projects/$[/session/restApiProjects]/workflowDefs/$[/session/restApiWorkflowDefinitions]/..."

    DeleteEmailNotifierRequest setStateName(String stateName);

    DeleteEmailNotifierRequest setStepName(String stepName); //variable="/projects/$[/session/restApiProjects]/procedures/$[/session/restApiProcedures]/steps"

    DeleteEmailNotifierRequest setWorkflowDefinitionName(String workflowDefinitionName); //variable="/session/restApiWorkflowDefinitions"

    DeleteEmailNotifierRequest setWorkflowName(String workflowName); //variable="/jobs"

}
