package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.AccessPrivileges;

/**
 * Callback interface for commands returning AccessPrivileges.
 */
public interface AccessPrivilegesCallback extends BaseCallback<AccessPrivileges> {
}
