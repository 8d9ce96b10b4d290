/*
 * Request typed to CredentialCallback; credential and project names, new name, description, user
 * name and password are each set by a setter that returns this interface, so they chain in any
 * order.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CredentialCallback;

public interface ModifyCredentialRequest extends CommanderRequest<CredentialCallback> {

    ModifyCredentialRequest setCredentialName(String credentialName);

    ModifyCredentialRequest setDescription(String description);

    ModifyCredentialRequest setNewName(String newName);

    ModifyCredentialRequest setPassword(String password);

    ModifyCredentialRequest setProjectName(String projectName);

    ModifyCredentialRequest setUserName(String userName);

}
