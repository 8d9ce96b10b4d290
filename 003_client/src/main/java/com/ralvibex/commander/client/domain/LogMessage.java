/*
 * One server status message: a nullable level plus location, message and timestamp strings.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.Nullable;

public interface LogMessage {
    public @Nullable LogLevel getLevel();

    public String getLocation();

    public String getMessage();

    public String getTimestamp();

}
