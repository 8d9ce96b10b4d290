package com.ralvibex.commander.gwt.client;

import org.jetbrains.annotations.Nullable;

/**
 * A simple interface for an object that has a status
 * which can get and set.
 */
public interface HasStatus
{
    void clearStatus();
    
    /**
     * May return null, so callers must check before using the text.
     */
    @Nullable
    String getStatus();
    
    void setStatus(String text);
}
