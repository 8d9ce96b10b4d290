package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NonNls;

/**
 * Interface that defines generic commander request that expects simple/default response.
 */
public interface GenericCommanderRequest extends CommanderRequest<CommanderObjectCallback> {
    
    /**
     * Adds parameter object to request
     *
     * @param param parameter name
     * @param value parameter value
     */
    void addParameter(String param, CommanderRequestFragment value);
    
    /**
     * Adds parameter value to request
     *
     * @param param parameter name
     * @param value parameter value
     */
    void addParameter(String param, String value);
    
    /**
     * Removes parameter from request
     *
     * @param param parameter name
     */
    void removeParameter(String param);
    
    /**
     * Sets parameter value for the request
     *
     * @param param parameter name
     * @param value parameter value
     */
    void setParameter(String param, @NonNls String value);
    
    /**
     * Sets parameter object for the request
     *
     * @param param parameter name
     * @param value parameter object
     */
    void setParameter(String param, CommanderRequestFragment value);
}
