/*
 * Builds a "modifyRepository" command from chained setters, each storing one value through
 * setParameter and returning this. handleResponse wraps the reply's "repository" child in a
 * RepositoryImpl and passes it to the inherited callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Repository;
import com.ralvibex.commander.client.domain.impl.RepositoryImpl;
import com.ralvibex.commander.client.requests.ModifyRepositoryRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.RepositoryCallback;

import org.jetbrains.annotations.NotNull;

class ModifyRepositoryRequestImpl
  extends AbstractCommanderRequest<Repository, RepositoryCallback>
  implements ModifyRepositoryRequest {

  ModifyRepositoryRequestImpl() {
    super("modifyRepository");
  }

  @Override
  public void handleResponse(@NotNull final CommanderObject response) {
    // A reply lacking the "repository" child still invokes the callback, with null.
    if (response.getChild("repository") != null) {
      m_callback.handleResponse(new RepositoryImpl(response.getChild("repository")));
    } else {
      m_callback.handleResponse(null);
    }
  }

  @Override
  public ModifyRepositoryRequest setDescription(String description) {
    setParameter("description", description);
    return this;
  }

  @Override
  public ModifyRepositoryRequest setNewName(String newName) {
    setParameter("newName", newName);
    return this;
  }

  /**
   * The boxed Boolean lets a caller pass null, which is stored unchanged like any other value.
   */
  @Override
  public ModifyRepositoryRequest setRepositoryDisabled(Boolean repositoryDisabled) {
    setParameter("repositoryDisabled", repositoryDisabled);
    return this;
  }

  @Override
  public ModifyRepositoryRequest setRepositoryName(String repositoryName) {
    setParameter("repositoryName", repositoryName);
    return this;
  }

  /**
   * The URL is stored as a plain String; this class neither parses nor checks it.
   */
  @Override
  public ModifyRepositoryRequest setUrl(String url) {
    setParameter("url", url);
    return this;
  }
}
