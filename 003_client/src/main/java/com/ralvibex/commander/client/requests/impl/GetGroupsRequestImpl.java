/*
 * Lists groups for a GroupListCallback. setFilter, setIncludeAll and setMaximum each store one
 * parameter through the inherited setParameter and return this for chaining. handleResponse wraps
 * each "group" child of the reply in GroupImpl, in order, and gives the list to the inherited
 * m_callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Group;
import com.ralvibex.commander.client.domain.impl.GroupImpl;
import com.ralvibex.commander.client.requests.GetGroupsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.GroupListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetGroupsRequestImpl
    extends AbstractCommanderRequest<List<Group>, GroupListCallback>
    implements GetGroupsRequest
{

    GetGroupsRequestImpl()
    {
        super("getGroups");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        final List<CommanderObject> responseObjs = response.getChildList("group");
        // One GroupImpl is added per child, so the list length equals the child count, and zero
        // children give an empty list.
        List<Group> wsList = new ArrayList<Group>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new GroupImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

    public GetGroupsRequest setFilter(String filter)
    {
        setParameter("filter", filter);
        return this;
    }

    public GetGroupsRequest setIncludeAll(Boolean includeAll)
    {
        setParameter("includeAll", includeAll);
        return this;
    }

    public GetGroupsRequest setMaximum(String maximum)
    {
        // maximum is taken as a String, not a number, so whatever text is given here is stored
        // unchanged.
        setParameter("maximum", maximum);
        return this;
    }
}
