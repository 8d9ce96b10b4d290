/*
 * Identity shared by domain entities: a numeric id and a string object id, both nullable.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Entity {
    @Nullable
    public Long getId();

    @Nullable
    @NonNls
    public String getObjectId();
}
