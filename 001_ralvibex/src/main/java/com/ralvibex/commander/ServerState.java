package com.ralvibex.commander;

/**
 * Where the server is in its life: bootstrap while it waits for a usable database, then running.
 */
public enum ServerState {
    bootstrap, running
}
