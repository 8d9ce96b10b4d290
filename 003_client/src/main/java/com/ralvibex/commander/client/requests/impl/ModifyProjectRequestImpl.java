/*
 * Builds a "modifyProject" command from chained setters, each of which stores one String under its
 * own key through setParameter and returns this. When the reply arrives, handleResponse wraps its
 * "project" child in a ProjectImpl and passes the result to the inherited callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.domain.impl.ProjectImpl;
import com.ralvibex.commander.client.requests.ModifyProjectRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ProjectCallback;

import org.jetbrains.annotations.NotNull;

class ModifyProjectRequestImpl
  extends AbstractCommanderRequest<Project, ProjectCallback>
  implements ModifyProjectRequest {

  /**
   * The command name is fixed by this constructor, and it is the only place in the class that
   * names the command.
   */
  ModifyProjectRequestImpl() {
    super("modifyProject");
  }

  @Override
  public void handleResponse(@NotNull final CommanderObject response) {
    // If the reply has no "project" child, the callback is still invoked, with null instead of a
    // project.
    if (response.getChild("project") != null) {
      m_callback.handleResponse(new ProjectImpl(response.getChild("project")));
    } else {
      m_callback.handleResponse(null);
    }
  }

  @Override
  public ModifyProjectRequest setCredentialName(String credentialName) {
    setParameter("credentialName", credentialName);
    return this;
  }

  @Override
  public ModifyProjectRequest setDescription(String description) {
    setParameter("description", description);
    return this;
  }

  @Override
  public ModifyProjectRequest setNewName(String newName) {
    setParameter("newName", newName);
    return this;
  }

  @Override
  public ModifyProjectRequest setProjectName(String projectName) {
    setParameter("projectName", projectName);
    return this;
  }

  @Override
  public ModifyProjectRequest setResourceName(String resourceName) {
    setParameter("resourceName", resourceName);
    return this;
  }

  /**
   * As with the other setters, the value is stored exactly as given, with no trimming or
   * validation.
   */
  @Override
  public ModifyProjectRequest setWorkspaceName(String workspaceName) {
    setParameter("workspaceName", workspaceName);
    return this;
  }
}
