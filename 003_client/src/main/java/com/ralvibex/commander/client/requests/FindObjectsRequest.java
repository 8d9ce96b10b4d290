package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.Order;
import com.ralvibex.commander.client.responses.FindObjectsResponseCallback;

import org.jetbrains.annotations.NonNls;

/**
 * Commander API interface for search operation.
 */
public interface FindObjectsRequest extends CommanderRequest<FindObjectsResponseCallback> {
    
    /**
     * List of filters for this query.
     * <p/>
     * WARNING:This parameter automatically filters On-The-Fly workflows from the view.
     * If filtering specifically for On-The-Fly workflows, include propertyName='propertysheet.ontheflyWorkflow' operand1='1' in the request body.
     *
     * @param filter filter instance
     * @return this
     */
    FindObjectsRequest addFilter(FindObjectsFilter filter);
    
    /**
     * Adds a property to the selection returned with the found objects.
     *
     * @param propertyName name of the property or include "@" followed by an xmlAttribute name
     * @param deep set to true to search "deep" returning a sortable column header,or false otherwise
     * @return this
     */
    FindObjectsRequest addSelect(String propertyName, boolean deep);
    
    /**
     * List of properties to sort by.
     *
     * @param propertyName name of the property or a list of property names separated by space.
     *                     propertyName may include "@" followed by an xmlAttribute name
     * @param order        sort order
     * @return this
     */
    FindObjectsRequest addSort(@NonNls String propertyName, Order order);
    
    /**
     * Limits the number of objectIds being returned.
     *
     * @param maxIds maximum number of found entries
     * @return this
     */
    FindObjectsRequest setMaxIds(int maxIds);
    
    /**
     * Limits the number of objects being returned.
     *
     * @param numObjects object limit
     * @return this
     */
    FindObjectsRequest setNumObjects(int numObjects);
    
}
