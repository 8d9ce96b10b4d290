/*
 * Turns a "getRepositories" reply into a list of Repository objects and hands it to the callback.
 * The constructor passes the request name to AbstractCommanderRequest, and handleResponse wraps
 * each "repository" child of the reply in a RepositoryImpl, keeping the reply's order.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Repository;
import com.ralvibex.commander.client.domain.impl.RepositoryImpl;
import com.ralvibex.commander.client.requests.GetRepositoriesRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.RepositoryListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetRepositoriesRequestImpl extends AbstractCommanderRequest<java.util.List<Repository>, RepositoryListCallback>
    implements GetRepositoriesRequest {
    GetRepositoriesRequestImpl() {
        super("getRepositories");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response.getChildList("repository");
        // The list is sized to the child count, so it never grows while filling; a reply with no
        // children reaches the callback as an empty list rather than null.
        final List<Repository> wsList = new ArrayList<Repository>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new RepositoryImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

}
