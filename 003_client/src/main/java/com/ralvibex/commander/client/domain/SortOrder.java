/*
 * Two direction constants with the same names as Order's; the two are distinct types.
 */
package com.ralvibex.commander.client.domain;

public enum SortOrder {
    ascending, descending
}
