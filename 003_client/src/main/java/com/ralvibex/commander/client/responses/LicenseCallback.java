/*
 * Narrows BaseCallback so its type argument is one License.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.License;

public interface LicenseCallback extends BaseCallback<License> {}
