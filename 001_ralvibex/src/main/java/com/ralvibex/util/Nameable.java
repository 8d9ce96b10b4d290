/*
 * Exposes a name through getName, which Orderings.nameable sorts by, ignoring case.
 */
package com.ralvibex.util;

public interface Nameable {
    String getName();
}
