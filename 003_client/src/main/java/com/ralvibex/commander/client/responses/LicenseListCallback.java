/*
 * Narrows BaseCallback to a List of License values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.License;

import java.util.List;

public interface LicenseListCallback extends BaseCallback<List<License>> {}
