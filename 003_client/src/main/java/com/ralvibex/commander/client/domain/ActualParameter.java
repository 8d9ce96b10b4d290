/*
 * Named, audited parameter value; only the description is marked nullable, the value carries no
 * such mark.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.Nullable;

public interface ActualParameter extends Audited, Named {
    @Nullable
    public String getDescription();

    public String getValue();
}
