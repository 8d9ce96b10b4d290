/*
 * Builds a getObjects search for one ObjectType. Ids and selects are added through chained calls.
 * The reply's "result" child is wrapped, together with the type given at construction, in a
 * FindObjectsResponseImpl for the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ObjectType;
import com.ralvibex.commander.client.requests.GetObjectsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.impl.FindObjectsResponseImpl;

import org.jetbrains.annotations.NotNull;

/**
 * The Implementation class for the getObjects Commander request
 */
class GetObjectsRequestImpl extends AbstractSearchRequest
        implements GetObjectsRequest
{

    // -------
    // FIELDS
    // -------
    private ObjectType m_objectType;


    // -------
    // CONSTRUCTORS
    // -------
    public GetObjectsRequestImpl(ObjectType objectType)
    {
        super ("getObjects");
        // The type is kept only to be handed to the response wrapper in handleResponse.
        m_objectType = objectType;
    }


    // -------
    // IMPLEMENTS COMMANDER REQUEST
    // -------
    @Override
    public GetObjectsRequest addObjectIds(String... objectIds) {
        // Each id is passed to addParameter on its own under the same "objectId" key; an empty
        // argument list adds nothing.
        for (String id : objectIds) {
            addParameter("objectId", id);
        }
        return this;
    }

    @Override
    public GetObjectsRequest addSelect(String propertyName, boolean recurse)
    {
        doAddSelect(propertyName, recurse);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response)
    {
        m_callback.handleResponse(new FindObjectsResponseImpl(m_objectType, response.getChild ("result")));
    }
}
