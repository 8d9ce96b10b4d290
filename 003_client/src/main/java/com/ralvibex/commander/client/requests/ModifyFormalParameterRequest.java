/*
 * Request typed to FormalParameterCallback; name, new name, default value, description and type
 * are set alongside project, procedure, state definition and workflow definition names, each
 * setter returning this interface for chaining.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.FormalParameterCallback;

public interface ModifyFormalParameterRequest extends CommanderRequest<FormalParameterCallback> {

    ModifyFormalParameterRequest setDefaultValue(String defaultValue);

    ModifyFormalParameterRequest setDescription(String description);

    /**
     * Boxed Boolean, as is setRequired, so either flag can be passed as null.
     */
    ModifyFormalParameterRequest setExpansionDeferred(Boolean expansionDeferred);

    ModifyFormalParameterRequest setFormalParameterName(String formalParameterName);

    ModifyFormalParameterRequest setNewName(String newName);

    ModifyFormalParameterRequest setProcedureName(String procedureName);

    ModifyFormalParameterRequest setProjectName(String projectName);

    ModifyFormalParameterRequest setRequired(Boolean required);

    ModifyFormalParameterRequest setStateDefinitionName(String stateDefinitionName);

    /**
     * The parameter type is passed as a plain String, not a domain enum.
     */
    ModifyFormalParameterRequest setType(String type);

    ModifyFormalParameterRequest setWorkflowDefinitionName(String workflowDefinitionName);

}
