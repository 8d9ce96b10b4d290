/*
 * Builds a "modifyGroup" command and turns its reply into a Group for the callback. Chained
 * setters record named parameters through the inherited setParameter and addParameter, and each
 * returns this so calls can be strung together. handleResponse wraps the reply's "group" child in
 * a GroupImpl and passes it on.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Group;
import com.ralvibex.commander.client.domain.impl.GroupImpl;
import com.ralvibex.commander.client.requests.ModifyGroupRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.GroupCallback;

import org.jetbrains.annotations.NotNull;

class ModifyGroupRequestImpl
  extends AbstractCommanderRequest<Group, GroupCallback>
  implements ModifyGroupRequest {

  ModifyGroupRequestImpl() {
    super("modifyGroup");
  }

  /**
   * addUserName is the only call here that goes through addParameter instead of setParameter, so
   * its values take the base class's add path under the key "userName".
   */
  @Override
  public ModifyGroupRequest addUserName(String userName) {
    addParameter("userName", userName);
    return this;
  }

  @Override
  public void handleResponse(@NotNull final CommanderObject response) {
    // A reply with no "group" child still runs the callback, which then receives null instead of
    // being skipped.
    if (response.getChild("group") != null) {
      m_callback.handleResponse(new GroupImpl(response.getChild("group")));
    } else {
      m_callback.handleResponse(null);
    }
  }

  @Override
  public ModifyGroupRequest setGroupName(String groupName) {
    setParameter("groupName", groupName);
    return this;
  }

  @Override
  public ModifyGroupRequest setMigrateSettings(String migrateSettings) {
    setParameter("migrateSettings", migrateSettings);
    return this;
  }

  @Override
  public ModifyGroupRequest setNewName(String newName) {
    setParameter("newName", newName);
    return this;
  }

  @Override
  public ModifyGroupRequest setRemoveAllUsers(Boolean removeAllUsers) {
    setParameter("removeAllUsers", removeAllUsers);
    return this;
  }
}
