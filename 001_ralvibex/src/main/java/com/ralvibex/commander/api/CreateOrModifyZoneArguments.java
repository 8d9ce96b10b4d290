/*
 * Combines description, rename and zone arguments for zone create and update, adding none of its
 * own.
 */
package com.ralvibex.commander.api;

public interface CreateOrModifyZoneArguments
        extends DescriptionArguments, RenameArguments, ZoneArguments
{
}
