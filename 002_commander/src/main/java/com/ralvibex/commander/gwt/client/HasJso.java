package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Used to denote that a Java object wraps or can be converted into a JavaScript object.
 */
public interface HasJso
{
    /**
     * GlobalEventType.castToJso calls this before an event is published to the shared bus.
     */
    JavaScriptObject getJso();
}
