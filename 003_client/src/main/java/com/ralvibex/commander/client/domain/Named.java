/*
 * Single getter for a name, mixed into entity interfaces such as Project and Resource.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;

public interface Named {
    public @NonNls String getName();

}
