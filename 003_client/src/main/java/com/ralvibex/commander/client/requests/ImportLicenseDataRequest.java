/*
 * Request typed to the general CommanderObjectCallback, with one setter taking the license data as
 * a String.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface ImportLicenseDataRequest extends CommanderRequest<CommanderObjectCallback> {

    ImportLicenseDataRequest setLicenseData(String licenseData);

}
