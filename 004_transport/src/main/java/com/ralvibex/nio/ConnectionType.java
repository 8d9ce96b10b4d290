package com.ralvibex.nio;

/**
 * The scheme a peer is reached by.
 */
public enum ConnectionType {
    http, https
}
