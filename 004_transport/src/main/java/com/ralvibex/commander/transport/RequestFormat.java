/*
 * Selects an envelope's wire format; only xml is serialized, json makes sending throw.
 */
package com.ralvibex.commander.transport;

public enum RequestFormat {
    xml, json;
}
