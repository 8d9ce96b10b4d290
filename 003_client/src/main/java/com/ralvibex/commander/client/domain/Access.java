/*
 * Three-valued setting returned by each AccessPrivileges getter; names are lowercase, so valueOf
 * needs exact lowercase text.
 */
package com.ralvibex.commander.client.domain;

public enum Access {
    allow,
    deny,
    inherit
}
