/*
 * Fetches one repository by name. setRepositoryName stores the "repositoryName" parameter and
 * returns this so calls can be chained, and handleResponse wraps the reply's "repository" child in
 * a RepositoryImpl.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Repository;
import com.ralvibex.commander.client.domain.impl.RepositoryImpl;
import com.ralvibex.commander.client.requests.GetRepositoryRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.RepositoryCallback;

import org.jetbrains.annotations.NotNull;

class GetRepositoryRequestImpl extends AbstractCommanderRequest<Repository, RepositoryCallback>
    implements GetRepositoryRequest {
    GetRepositoryRequestImpl() {
        super("getRepository");
    }

    @Override
    public GetRepositoryRequest setRepositoryName(final String repositoryName) {
        setParameter("repositoryName", repositoryName);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // When the reply has no "repository" child, the callback is still called, with null, so
        // callback code must handle a missing repository.
        if (response.getChild("repository") != null) {
            m_callback.handleResponse(new RepositoryImpl(response.getChild("repository")));
        }
        else {
            m_callback.handleResponse(null);
        }
    }

}
