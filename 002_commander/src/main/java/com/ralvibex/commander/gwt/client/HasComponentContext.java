package com.ralvibex.commander.gwt.client;

/**
 * A class with a component context
 */
public interface HasComponentContext
{
    ComponentContext getComponentContext();
    /**
     * Replaces the context that getComponentContext returns afterwards.
     */
    void setComponentContext(ComponentContext context);
}
