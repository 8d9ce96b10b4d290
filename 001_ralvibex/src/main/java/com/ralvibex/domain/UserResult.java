/*
 * Adds to UserEntity the names of the user's groups, each output as groupName.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.Collection;

@InfosetType(name = "user")
public interface UserResult extends UserEntity {

    @Infoset(unwrap = true, childName = "groupName")
    Collection<String> getGroups();
}
