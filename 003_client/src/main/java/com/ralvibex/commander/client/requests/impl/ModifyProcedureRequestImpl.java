/*
 * Builds a "modifyProcedure" command whose fields are set through chained setters. Each setter
 * stores one value via setParameter, under a key spelled like the method name without "set", and
 * returns this. handleResponse then wraps the reply's "procedure" child in a ProcedureImpl and
 * hands it to the callback inherited from AbstractCommanderRequest.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Procedure;
import com.ralvibex.commander.client.domain.impl.ProcedureImpl;
import com.ralvibex.commander.client.requests.ModifyProcedureRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ProcedureCallback;

import org.jetbrains.annotations.NotNull;

class ModifyProcedureRequestImpl
  extends AbstractCommanderRequest<Procedure, ProcedureCallback>
  implements ModifyProcedureRequest {

  /**
   * Package-private, so instances are made only inside this package; the command name is handed to
   * the base class once here and never changed afterwards.
   */
  ModifyProcedureRequestImpl() {
    super("modifyProcedure");
  }

  @Override
  public void handleResponse(@NotNull final CommanderObject response) {
    // A reply without a "procedure" child makes the callback receive null, so callbacks must cope
    // with a missing procedure.
    if (response.getChild("procedure") != null) {
      m_callback.handleResponse(new ProcedureImpl(response.getChild("procedure")));
    } else {
      m_callback.handleResponse(null);
    }
  }

  @Override
  public ModifyProcedureRequest setCredentialName(String credentialName) {
    setParameter("credentialName", credentialName);
    return this;
  }

  @Override
  public ModifyProcedureRequest setDescription(String description) {
    setParameter("description", description);
    return this;
  }

  @Override
  public ModifyProcedureRequest setJobNameTemplate(String jobNameTemplate) {
    setParameter("jobNameTemplate", jobNameTemplate);
    return this;
  }

  @Override
  public ModifyProcedureRequest setNewName(String newName) {
    setParameter("newName", newName);
    return this;
  }

  @Override
  public ModifyProcedureRequest setProcedureName(String procedureName) {
    setParameter("procedureName", procedureName);
    return this;
  }

  @Override
  public ModifyProcedureRequest setProjectName(String projectName) {
    setParameter("projectName", projectName);
    return this;
  }

  @Override
  public ModifyProcedureRequest setResourceName(String resourceName) {
    setParameter("resourceName", resourceName);
    return this;
  }

  /**
   * Like every setter here, a null argument goes to setParameter unchanged; this class makes no
   * checks of its own.
   */
  @Override
  public ModifyProcedureRequest setWorkspaceName(String workspaceName) {
    setParameter("workspaceName", workspaceName);
    return this;
  }
}
