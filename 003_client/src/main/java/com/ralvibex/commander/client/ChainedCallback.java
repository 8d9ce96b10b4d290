/*
 * Single-method callback type that the multi-request CommanderRequestManager.doRequest overloads
 * accept.
 */
package com.ralvibex.commander.client;

public interface ChainedCallback {
    void onComplete();
}
