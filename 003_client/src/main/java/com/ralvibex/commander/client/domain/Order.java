/*
 * Two direction constants, ascending and descending, with the same names as SortOrder's.
 */
package com.ralvibex.commander.client.domain;

public enum Order {
    ascending, descending
}
