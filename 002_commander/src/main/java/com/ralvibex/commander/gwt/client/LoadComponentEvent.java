package com.ralvibex.commander.gwt.client;

/**
 * An event to indicate to load a component friend function.
 */
public interface LoadComponentEvent
{
    ComponentContext getComponentContext();
    
    String getComponentName();
    
    String getDivId();
    
    String getPluginKey();

    String getPluginVersion();

    /**
     * In LoadComponentEventImpl this returns the event itself, which forwards calls to handlers
     * set later.
     */
    HasPresenterHandlers getPresenterHandlers();

    void setPresenterHandlers(HasPresenterHandlers handlers);
}
