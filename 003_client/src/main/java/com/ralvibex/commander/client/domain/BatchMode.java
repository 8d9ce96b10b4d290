/*
 * Three batch modes; the names are lowercase, so valueOf needs exact lowercase text.
 */
package com.ralvibex.commander.client.domain;

public enum BatchMode {
    serial,
    single,
    parallel
}
