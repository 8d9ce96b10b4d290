/*
 * Merges rendering, presenter handlers and the ParameterPanel contract into one type without
 * adding members.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.ralvibex.commander.gwt.client.HasPresenterHandlers;

public interface RenderableParameterPanel
    extends Renderable,
        HasPresenterHandlers,
        ParameterPanel
{

}
