/*
 * Fixes BaseCallback's type argument to a single Property.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Property;

public interface PropertyCallback extends BaseCallback<Property> {}
