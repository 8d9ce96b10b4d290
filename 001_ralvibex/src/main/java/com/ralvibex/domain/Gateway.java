package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pair of agents, one in each of two zones, through which the agents of either zone reach the
 * other: resource1 forwards to resource2 and back. A host name and port, when given, is where the
 * other side reaches that resource's agent.
 */
public interface Gateway extends ProtectedEntity, Named, BackgroundDeletable {
    void setName(@NotNull String name);

    void setDescription(@Nullable String description);

    boolean isDisabled();

    void setDisabled(@Nullable Boolean disabled);

    @Nullable
    Resource getResource1();

    void setResource1(@Nullable Resource resource);

    @Nullable
    Resource getResource2();

    void setResource2(@Nullable Resource resource);

    @Nullable
    String getHostName1();

    void setHostName1(@Nullable String hostName);

    @Nullable
    String getHostName2();

    void setHostName2(@Nullable String hostName);

    @Nullable
    Integer getPort1();

    void setPort1(@Nullable Integer port);

    @Nullable
    Integer getPort2();

    void setPort2(@Nullable Integer port);

    @Nullable
    Byte getDeleted();
}
