package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import org.jetbrains.annotations.NotNull;

/**
 * Simple event placeholder object provided as a unique (to GwtInit) type for events.
 */
public class GwtInitCompleteEventJsImpl extends JavaScriptObject implements GwtInitCompleteEvent
{
    protected GwtInitCompleteEventJsImpl()
    {
    }

    /**
     * Returns a new empty object on each call. It has no fields to read.
     */
    @NotNull
    static native GwtInitCompleteEventJsImpl createInitCompleteEvent() /*-{
        return {};
    }-*/;
}
