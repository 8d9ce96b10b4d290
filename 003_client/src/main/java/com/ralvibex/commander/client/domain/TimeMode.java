/*
 * Two time-mode constants, server and local.
 */
package com.ralvibex.commander.client.domain;

public enum TimeMode {
    server, local
}
