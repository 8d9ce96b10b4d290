/*
 * Builds a "modifyProperty" command. Unlike the other modify requests, handleResponse does not
 * look up a named child; it takes the first entry of the response's custom-property map and hands
 * it to the callback, or null when that map is empty. The setters each store one parameter through
 * setParameter and return this. Most take a String and a few take Boolean or Long, while
 * setPropertyType converts its enum to the constant's name before storing it.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.PropertyType;
import com.ralvibex.commander.client.requests.ModifyPropertyRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.PropertyCallback;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

class ModifyPropertyRequestImpl
  extends AbstractCommanderRequest<Property, PropertyCallback>
  implements ModifyPropertyRequest {

  /**
   * The fixed string "modifyProperty" handed to the base class is the only command name this class
   * uses.
   */
  ModifyPropertyRequestImpl() {
    super("modifyProperty");
  }

  /**
   * The Property passed on is taken directly from the response's map, so no wrapper object is
   * built here as in the other modify requests.
   */
  @Override
  public void handleResponse(@NotNull final CommanderObject response) {
    // The response's property element, which the object keeps under the property's name.
    Iterator<Property> property = response.getCustomProperties().values().iterator();
    // Only the first value the iterator yields reaches the callback. With zero entries hasNext is
    // false and the callback gets null, and any further entries are ignored.
    m_callback.handleResponse(property.hasNext() ? property.next() : null);
  }

  /**
   * Each setter below writes a separate key, and nothing here checks which combination is set, so
   * a request may carry any number of them.
   */
  @Override
  public ModifyPropertyRequest setArtifactName(String artifactName) {
    setParameter("artifactName", artifactName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setArtifactVersionName(String artifactVersionName) {
    setParameter("artifactVersionName", artifactVersionName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setConfigName(String configName) {
    setParameter("configName", configName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setCredentialName(String credentialName) {
    setParameter("credentialName", credentialName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setDescription(String description) {
    setParameter("description", description);
    return this;
  }

  /**
   * The flag is a boxed Boolean, so null can be passed and is stored unchanged.
   */
  @Override
  public ModifyPropertyRequest setExpandable(Boolean expandable) {
    setParameter("expandable", expandable);
    return this;
  }

  @Override
  public ModifyPropertyRequest setGroupName(String groupName) {
    setParameter("groupName", groupName);
    return this;
  }

  /**
   * jobId is a String here, while jobStepId and propertySheetId are Long; each is stored with the
   * type it was given.
   */
  @Override
  public ModifyPropertyRequest setJobId(String jobId) {
    setParameter("jobId", jobId);
    return this;
  }

  @Override
  public ModifyPropertyRequest setJobStepId(Long jobStepId) {
    setParameter("jobStepId", jobStepId);
    return this;
  }

  /**
   * newName is stored as its own key alongside propertyName, and neither setter reads or compares
   * the other.
   */
  @Override
  public ModifyPropertyRequest setNewName(String newName) {
    setParameter("newName", newName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setNotifierName(String notifierName) {
    setParameter("notifierName", notifierName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setObjectId(String objectId) {
    setParameter("objectId", objectId);
    return this;
  }

  @Override
  public ModifyPropertyRequest setPluginName(String pluginName) {
    setParameter("pluginName", pluginName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setProcedureName(String procedureName) {
    setParameter("procedureName", procedureName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setProjectName(String projectName) {
    setParameter("projectName", projectName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setPropertyName(String propertyName) {
    setParameter("propertyName", propertyName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setPropertySheetId(Long propertySheetId) {
    setParameter("propertySheetId", propertySheetId);
    return this;
  }

  /**
   * name() yields the enum constant's declared name, so the stored value is that text rather than
   * the enum object. A null propertyType throws NullPointerException here before anything is
   * stored.
   */
  @Override
  public ModifyPropertyRequest setPropertyType(PropertyType propertyType) {
    setParameter("propertyType", propertyType.name());
    return this;
  }

  @Override
  public ModifyPropertyRequest setRepositoryName(String repositoryName) {
    setParameter("repositoryName", repositoryName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setResourceName(String resourceName) {
    setParameter("resourceName", resourceName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setResourcePoolName(String resourcePoolName) {
    setParameter("resourcePoolName", resourcePoolName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setScheduleName(String scheduleName) {
    setParameter("scheduleName", scheduleName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setStateDefinitionName(String stateDefinitionName) {
    setParameter("stateDefinitionName", stateDefinitionName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setStateName(String stateName) {
    setParameter("stateName", stateName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setStepName(String stepName) {
    setParameter("stepName", stepName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setSystemObjectName(String systemObjectName) {
    setParameter("systemObjectName", systemObjectName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setTransitionDefinitionName(String transitionDefinitionName) {
    setParameter("transitionDefinitionName", transitionDefinitionName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setTransitionName(String transitionName) {
    setParameter("transitionName", transitionName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setUserName(String userName) {
    setParameter("userName", userName);
    return this;
  }

  /**
   * setValue takes only a String, so a non-text value must be converted by the caller before it is
   * set.
   */
  @Override
  public ModifyPropertyRequest setValue(String value) {
    setParameter("value", value);
    return this;
  }

  @Override
  public ModifyPropertyRequest setWorkflowDefinitionName(String workflowDefinitionName) {
    setParameter("workflowDefinitionName", workflowDefinitionName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setWorkflowName(String workflowName) {
    setParameter("workflowName", workflowName);
    return this;
  }

  @Override
  public ModifyPropertyRequest setWorkspaceName(String workspaceName) {
    setParameter("workspaceName", workspaceName);
    return this;
  }
}
