/*
 * Builds a "createRepository" command and passes the reply's "repository" child to the
 * RepositoryCallback as a RepositoryImpl, or null when the reply lacks that child. Each setter
 * stores one keyed value with setParameter and returns this for chaining.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Repository;
import com.ralvibex.commander.client.domain.impl.RepositoryImpl;
import com.ralvibex.commander.client.requests.CreateRepositoryRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.RepositoryCallback;

import org.jetbrains.annotations.NotNull;

class CreateRepositoryRequestImpl extends AbstractCommanderRequest<Repository, RepositoryCallback> implements CreateRepositoryRequest {
    CreateRepositoryRequestImpl() {
        super("createRepository");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // A missing "repository" child sends null to the callback rather than raising; the child
        // is fetched once for the test and again for the wrapper.
        if (response.getChild("repository") != null) {
            m_callback.handleResponse(new RepositoryImpl(response.getChild("repository")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    public CreateRepositoryRequest setDescription(String value) {
        setParameter("description", value);
        return this;
    }

    public CreateRepositoryRequest setNewName(String value) {
        setParameter("newName", value);
        return this;
    }

    /**
     * The disabled state is a boxed Boolean forwarded as is, including null.
     */
    public CreateRepositoryRequest setRepositoryDisabled(Boolean value) {
        setParameter("repositoryDisabled", value);
        return this;
    }

    public CreateRepositoryRequest setRepositoryName(String value) {
        setParameter("repositoryName", value);
        return this;
    }

    /**
     * The url string is not parsed or validated here.
     */
    public CreateRepositoryRequest setUrl(String value) {
        setParameter("url", value);
        return this;
    }

}
