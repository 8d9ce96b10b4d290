/*
 * Declares a getter and setter for an object's string id.
 */
package com.ralvibex.commander.gwt.client.ui;

import org.jetbrains.annotations.NonNls;

public interface HasId
{
    public @NonNls String getId();
    public void setId(@NonNls String id);
}
