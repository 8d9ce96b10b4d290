package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Credential;

import java.util.List;

/**
 * Callback interface for commands returning List<Credential>.
 */
public interface CredentialListCallback extends BaseCallback<List<Credential>> {
}
