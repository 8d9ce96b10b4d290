/*
 * Specializes BaseCallback for a List of Property values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Property;

import java.util.List;

public interface PropertyListCallback extends BaseCallback<List<Property>> {}
