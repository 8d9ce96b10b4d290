package com.ralvibex.commander.gwt.client.ui;

/**
 * Provides a mechanism to let the hosting page know the required initialization is complete.
 *
 */
public interface HasInitCallback
{
    /**
     * Call this when you are done with initialization, passing in no arguments.
     * @deprecated
     */
    @Deprecated
    public void onInitComplete();
}
