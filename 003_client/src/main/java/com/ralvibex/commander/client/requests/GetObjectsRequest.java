package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.FindObjectsResponseCallback;

/**
 * GetObjects request.
 */
public interface GetObjectsRequest extends CommanderRequest<FindObjectsResponseCallback> {

    /**
     * List of objectIds to return.
     * @param objectIds
     * @return this
     */
    GetObjectsRequest addObjectIds(String... objectIds);

    /**
     * Include propertyName in the result.
     * @param propertyName  name of the property or an xmlAttribute name. Must be prefixed by an "at" sign.
     * @param deep Set to true to return the sortable column form.
     * @return this
     */
    GetObjectsRequest addSelect(String propertyName, boolean deep);
}
