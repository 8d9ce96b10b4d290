/*
 * Search adds no arguments of its own; all of them come from EntityChangeArguments.
 */
package com.ralvibex.commander.api;

public interface EntityChangeSearchArguments extends EntityChangeArguments {
}
