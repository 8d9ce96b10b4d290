/*
 * Builds a checkAccess request whose reply is turned into an AccessPrivileges result. Each of the
 * many setters records one parameter through setParameter under a key equal to its own name and
 * returns this, so a caller chains only the ones that name the object of interest. Most take
 * strings; jobStepId and propertySheetId are Long values. The raw reply is wrapped in
 * AccessPrivilegesImpl before it reaches the callback, while errors follow the inherited
 * handleError path.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.AccessPrivileges;
import com.ralvibex.commander.client.domain.impl.AccessPrivilegesImpl;
import com.ralvibex.commander.client.requests.CheckAccessRequest;
import com.ralvibex.commander.client.responses.AccessPrivilegesCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class CheckAccessRequestImpl
    extends AbstractCommanderRequest<AccessPrivileges, AccessPrivilegesCallback>
    implements CheckAccessRequest
{
    CheckAccessRequestImpl()
    {
        super("checkAccess");
    }

    /**
     * Wraps the whole reply, not a named child as the create... requests do, so
     * AccessPrivilegesImpl receives the same CommanderObject that was passed in.
     */
    public void handleResponse(@NotNull CommanderObject response)
    {
        m_callback.handleResponse(new AccessPrivilegesImpl(response));
    }

    public CheckAccessRequest setArtifactName(String artifactName)
    {
        setParameter("artifactName", artifactName);
        return this;
    }

    public CheckAccessRequest setArtifactVersionName(String artifactVersionName)
    {
        setParameter("artifactVersionName", artifactVersionName);
        return this;
    }

    public CheckAccessRequest setConfigName(String configName)
    {
        setParameter("configName", configName);
        return this;
    }

    public CheckAccessRequest setCredentialName(String credentialName)
    {
        setParameter("credentialName", credentialName);
        return this;
    }

    public CheckAccessRequest setGroupName(String groupName)
    {
        setParameter("groupName", groupName);
        return this;
    }

    /**
     * jobId is a String here while jobStepId below is a Long, so the two identifiers reach
     * setParameter with different types.
     */
    public CheckAccessRequest setJobId(String jobId)
    {
        setParameter("jobId", jobId);
        return this;
    }

    /**
     * Takes a boxed Long like setPropertySheetId; for example setJobStepId(42L) records jobStepId
     * with the value 42.
     */
    public CheckAccessRequest setJobStepId(Long jobStepId)
    {
        setParameter("jobStepId", jobStepId);
        return this;
    }

    public CheckAccessRequest setNotifierName(String notifierName)
    {
        setParameter("notifierName", notifierName);
        return this;
    }

    /**
     * Example: setObjectId("abc") records objectId=abc; the value is passed through as given with
     * no parsing.
     */
    public CheckAccessRequest setObjectId(String objectId)
    {
        setParameter("objectId", objectId);
        return this;
    }

    public CheckAccessRequest setPluginName(String pluginName)
    {
        setParameter("pluginName", pluginName);
        return this;
    }

    public CheckAccessRequest setProcedureName(String procedureName)
    {
        setParameter("procedureName", procedureName);
        return this;
    }

    public CheckAccessRequest setProjectName(String projectName)
    {
        setParameter("projectName", projectName);
        return this;
    }

    /**
     * Second Long-typed setter; its key propertySheetId matches the method name, as the key does
     * for every setter here.
     */
    public CheckAccessRequest setPropertySheetId(Long propertySheetId)
    {
        setParameter("propertySheetId", propertySheetId);
        return this;
    }

    public CheckAccessRequest setRepositoryName(String repositoryName)
    {
        setParameter("repositoryName", repositoryName);
        return this;
    }

    public CheckAccessRequest setResourceName(String resourceName)
    {
        setParameter("resourceName", resourceName);
        return this;
    }

    public CheckAccessRequest setResourcePoolName(String resourcePoolName)
    {
        setParameter("resourcePoolName", resourcePoolName);
        return this;
    }

    public CheckAccessRequest setScheduleName(String scheduleName)
    {
        setParameter("scheduleName", scheduleName);
        return this;
    }

    public CheckAccessRequest setStateDefinitionName(String stateDefinitionName)
    {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    public CheckAccessRequest setStateName(String stateName)
    {
        setParameter("stateName", stateName);
        return this;
    }

    public CheckAccessRequest setStepName(String stepName)
    {
        setParameter("stepName", stepName);
        return this;
    }

    /**
     * Example: setSystemObjectName("s") records systemObjectName=s and returns the same request,
     * so more setters can follow in one chain.
     */
    public CheckAccessRequest setSystemObjectName(String systemObjectName)
    {
        setParameter("systemObjectName", systemObjectName);
        return this;
    }

    public CheckAccessRequest setTransitionDefinitionName(String transitionDefinitionName)
    {
        setParameter("transitionDefinitionName", transitionDefinitionName);
        return this;
    }

    public CheckAccessRequest setTransitionName(String transitionName)
    {
        setParameter("transitionName", transitionName);
        return this;
    }

    /**
     * Sets userName as one more string key; chaining setUserName("u").setProjectName("p") calls
     * setParameter twice on the same request object.
     */
    public CheckAccessRequest setUserName(String userName)
    {
        setParameter("userName", userName);
        return this;
    }

    public CheckAccessRequest setWorkflowDefinitionName(String workflowDefinitionName)
    {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

    public CheckAccessRequest setWorkflowName(String workflowName)
    {
        setParameter("workflowName", workflowName);
        return this;
    }

    /**
     * Like the rest it returns this typed as CheckAccessRequest, so a chain keeps the interface
     * type rather than the implementation class.
     */
    public CheckAccessRequest setWorkspaceName(String workspaceName)
    {
        setParameter("workspaceName", workspaceName);
        return this;
    }

}
