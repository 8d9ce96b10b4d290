package com.ralvibex.commander;

/**
 * Where the server is in its life: bootstrap while it starts or waits for a usable database, then
 * through reading its database configuration, connecting and checking the schema, to running; and
 * stopping once it shuts down. A server whose start failed, or whose full import failed, stays in
 * that state until it is restarted.
 */
public enum ServerState {
    bootstrap, databaseConfiguration, databaseConnection, databaseSchema, failed, importFailed, running, stopping;

    /**
     * True for the states the server does not leave without a restart.
     */
    public boolean isTerminal() {
        return this == failed || this == importFailed || this == stopping;
    }
}
