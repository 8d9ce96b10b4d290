package com.ralvibex.apidoc;

/**
 * Where an API is left out of the documentation: internal APIs are for the server's own use,
 * ectool ones are not offered by the command-line tool.
 */
public enum Hidden {
    none, internal, ectool
}
