package com.ralvibex.commander.client.requests;

import org.jetbrains.annotations.NonNls;

/**
 * Common interface for Commander Client requests having actual parameters.
 * <p/>
 * The main role of this interface is to provide fluent API for adding multiple
 * actual parameters.
 *
 * @param <T> class implementing request
 */
public interface HasActualParameters<T> {

    /**
     * Add actual parameter by name and value.
     *
     * @param name  actual parameter name
     * @param value actual parameter value
     * @return this object
     */
    T addActualParameter(@NonNls String name, String value);
}
