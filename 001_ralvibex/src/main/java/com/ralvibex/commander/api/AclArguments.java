/*
 * Groups ACL-related argument sets under the property-sheet arguments without adding members of
 * its own.
 */
package com.ralvibex.commander.api;

public interface AclArguments extends PropertySheetArguments {

}
