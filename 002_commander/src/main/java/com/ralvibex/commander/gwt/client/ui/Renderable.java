/*
 * Declares a single render step that takes no arguments and returns nothing.
 */
package com.ralvibex.commander.gwt.client.ui;

public interface Renderable
{
    public void render();
}
