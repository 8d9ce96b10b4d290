package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.CommanderRequestManager;

/**
 * Internal interface providing internal accessors to
 * get at the RequestManager methods used to maintain
 * the instance.
 */
public interface InitRequestManager extends CommanderRequestManager
{
    /**
     * Called to indicate this request manager is initialized.
     */
    void setInitComplete();

    /**
     * The provided callback is issued after initialization of
     * the request manager is complete.
     * @param zuper The callback to issue.
     */
    void setPostInitializationCallback(ChainedCallback zuper);
}
