package com.ralvibex.commander.gwt.client;

/**
 * A special JSO defining a signal indicating GWT init is complete.
 */
public interface GwtInitCompleteEvent
{
}
