/*
 * Groups find, limit, property-sheet and sort arguments into one argument type that adds no
 * members of its own.
 */
package com.ralvibex.commander.api;

public interface FindPropertiesArguments extends FindArguments, LimitArguments, PropertySheetArguments, SortArguments {
}
