/*
 * Named, audited mail-server settings: sender, host, port, protocol and user, plus a description
 * and a property sheet id.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface EmailConfiguration extends Audited, Entity, Named {
    @Nullable
    @NonNls
    public String getDescription();

    @Nullable
    @NonNls
    public String getMailFrom();

    @Nullable
    @NonNls
    public String getMailHost();

    /**
     * The port is a boxed Integer and may be null, so unboxing it without a check can throw a
     * NullPointerException.
     */
    @Nullable
    public Integer getMailPort();

    @Nullable
    @NonNls
    public String getMailProtocol();

    @Nullable
    @NonNls
    public String getMailUser();

    public Long getPropertySheetId();
}
