/*
 * Read-only snapshot of an agent's reported status: its state, an error code, message texts, a
 * ping token, time and version details. Most getters are nullable; getCode and getState carry no
 * nullable mark.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface AgentStatus {
    public StepErrorCode getCode();

    @Nullable
    @NonNls
    public String getDetails();

    @Nullable
    @NonNls
    public String getMessage();

    @Nullable
    public Long getPingToken();

    @Nullable
    public Integer getProtocolVersion();

    public AgentState getState();

    @Nullable
    @NonNls
    public String getTime();

    @Nullable
    @NonNls
    public String getVersion();

    /**
     * A boxed Boolean, so null is possible beside true and false, and unboxing it without a check
     * would throw.
     */
    @Nullable
    public Boolean isAlive();
}
