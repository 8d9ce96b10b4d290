/*
 * Base for requests whose results arrive as a FindObjectsResponse, giving subclasses one helper
 * for adding property selections.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.responses.FindObjectsResponse;
import com.ralvibex.commander.client.responses.FindObjectsResponseCallback;

/**
 * Base class for search requests.
 */
abstract class AbstractSearchRequest
    extends AbstractCommanderRequest<FindObjectsResponse, FindObjectsResponseCallback>
{
    public AbstractSearchRequest(String requestName)
    {
        super(requestName);
    }

    /**
     * Packs the property name and the recurse flag, encoded as "1" or "0", into one fragment and
     * adds it under "select" through addParameter; for example ("name", true) gives
     * propertyName=name and recurse=1.
     */
    protected void doAddSelect(String propertyName, boolean recurse)
    {
        CommanderRequestFragment selectFragment = new CommanderRequestFragment();
        selectFragment.setParameter("propertyName", propertyName);
        selectFragment.setParameter("recurse", recurse ? "1" : "0");
        addParameter("select", selectFragment);
    }
}
