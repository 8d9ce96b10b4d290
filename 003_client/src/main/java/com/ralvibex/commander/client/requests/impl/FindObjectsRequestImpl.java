/*
 * Builds a "findObjects" search over one object type. The constructor fixes that type, and the add
 * and set methods build up filters, selects, sorts and limits. handleResponse then wraps the raw
 * reply, together with the remembered type, in a FindObjectsResponseImpl for the callback. The
 * type is therefore fixed per instance and cannot be changed after construction.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ObjectType;
import com.ralvibex.commander.client.domain.Order;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.FindObjectsFilter;
import com.ralvibex.commander.client.requests.FindObjectsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.FindObjectsResponseCallback;
import com.ralvibex.commander.client.responses.impl.FindObjectsResponseImpl;

import org.jetbrains.annotations.NotNull;

/**
 * IMPLEMENTATION DETAIL. Full name: com::ralvibex::commander::client::requests::impl::FindObjectsRequestImpl.
 */
class FindObjectsRequestImpl
        extends AbstractSearchRequest
        implements FindObjectsRequest {
    /**
     * Kept only so handleResponse can pass the searched type to the response wrapper. It is
     * assigned once, in the constructor.
     */
    ObjectType m_objectType;

    public FindObjectsRequestImpl(
            ObjectType objectType
    ) {
        super("findObjects");
        // Sends the enum constant's name. A null objectType throws a NullPointerException at
        // name() before m_objectType is assigned.
        setParameter("objectType", objectType.name());
        m_objectType = objectType;
    }

    @Override
    public FindObjectsRequest addFilter(FindObjectsFilter value) {
        addParameter("filter", value);
        return this;
    }

    @Override
    public FindObjectsRequest addSelect(String select, boolean recursive) {
        doAddSelect(select, recursive);
        return this;
    }

    /**
     * Each sort becomes a nested fragment holding the property and the order's constant name. Like
     * filters, it is added through addParameter rather than setParameter. A null order throws at
     * name().
     */
    @Override
    public FindObjectsRequest addSort(String property, Order order) {
        CommanderRequestFragment sort = new CommanderRequestFragment();
        sort.setParameter("property", property);
        sort.setParameter("order", order.name());
        addParameter("sort", sort);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        m_callback.handleResponse(new FindObjectsResponseImpl(m_objectType, response));
    }

    /**
     * Both limits are sent as decimal strings, for example 50 becomes "50". The other request
     * classes pass boxed numbers to setParameter as they are.
     */
    @Override
    public FindObjectsRequest setMaxIds(int value) {
        setParameter("maxIds", Integer.toString(value));
        return this;
    }

    @Override
    public FindObjectsRequest setNumObjects(int value) {
        setParameter("numObjects", Integer.toString(value));
        return this;
    }
}
