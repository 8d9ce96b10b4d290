/*
 * Shared base for the request classes in this package: the constructor hands the request name to
 * CommanderRequestImpl, and subclasses add parameters and a handleResponse that converts the reply
 * into R.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.protocol.CommanderRequestCallback;
import com.ralvibex.commander.client.protocol.CommanderRequestImpl;
import com.ralvibex.commander.client.responses.BaseCallback;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.impl.CommanderErrorImpl;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

abstract class AbstractCommanderRequest<R, C extends BaseCallback<R>>
    extends CommanderRequestImpl<R, C>
    implements CommanderRequestCallback
{
    protected AbstractCommanderRequest(@NonNls @NotNull String requestName)
    {
        super(requestName);
    }

    /**
     * Wraps the raw error in CommanderErrorImpl before passing it to m_callback, so callbacks
     * receive the wrapper rather than a CommanderObject.
     */
    public void handleError(@NotNull CommanderObject error)
    {
        m_callback.handleError(new CommanderErrorImpl(error));
    }
}
